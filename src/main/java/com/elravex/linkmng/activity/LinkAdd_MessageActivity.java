/*
 * Builds a message or email link and returns it to the caller as a nested ACTION_SENDTO intent.
 * The mode comes from the "linkadd.type" extra and decides two things: whether contact suggestions
 * and the contact picker use phone numbers or email addresses, and whether saving builds an smsto:
 * or a mailto: URI. Recipients are entered as "Name(address), " tokens, either by autocompletion
 * through ContactListAdapter or by picking a contact. getNumberString later cuts these tokens down
 * to "address;" pieces. A text watcher keeps the recipient field to at most 20 commas. Saving
 * wraps the send intent under LinkAddFragment.EXTRA_DATA_INTENT in an ACTION_MAIN result and
 * finishes.
 */
package com.elravex.linkmng.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.elravex.linkmng.R;
import com.elravex.linkmng.util.TDebug;

public class LinkAdd_MessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key the caller sets to choose between MODE_MESSAGE and MODE_MAIL.
     */
    public static final String EXTRA_DATA_TYPE = "linkadd.type";
    /**
     * Recipient separator. It matches the comma that CommaTokenizer and the contact picker put
     * after each token.
     */
    public static final String RECEIVER_SPLIT = ",";

    public static final int MODE_MESSAGE = 0;
    public static final int MODE_MAIL = 1;

    private MultiAutoCompleteTextView textView;
    private EditText edtTitle;
    private EditText edtContent;
    private static final int REQUEST_PHONEBOOK_NUMBER = 0;
    private static final int REQUEST_PHONEBOOK_MAIL = 1;
    private int mMode = MODE_MESSAGE;
    private Button btnaddperson;
    private static final String[] PROJECTION_MAIL = {
        ContactsContract.CommonDataKinds.Email._ID,
        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Email.DATA,
    };
    private static final String[] PROJECTION_PHONENUMBER = {
        ContactsContract.CommonDataKinds.Phone._ID,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER,
    };

    /**
     * Column positions shared by both projections: 1 is the display name and 2 is the phone number
     * or email address. The same code can therefore read either cursor.
     */
    private static final int COLUMN_DISPLAY_NAME = 1;
    private static final int COLUMN_DISPLAY_NUMBER = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.linkadd_txt_message_action));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_message);
        // initData has to run first, because initView chooses its contacts query from mMode.
        initData();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menulinksave, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        // The up arrow finishes without calling setResult, so the caller receives RESULT_CANCELED.
        case android.R.id.home:
            finish();
            break;
        case R.id.action_menu_save:
            {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // Recipients become a semicolon list, for example "Ann(010), Bob(020), " becomes
                // "010;020;".
                String szToString = getNumberString(textView.getText().toString());
                String szTitle = edtTitle.getText().toString();
                String szContent ;
                // An empty title adds nothing. Otherwise it is wrapped, so "Hi" becomes "[Hi]\n".
                if(TextUtils.isEmpty(szTitle))
                    szTitle = "";
                else
                    szTitle = "[" + szTitle + "]\n";
                szContent = edtContent.getText().toString();

                if(mMode == MODE_MESSAGE) {
                    Intent in = new Intent();
                    in.setAction(Intent.ACTION_SENDTO);
                    String stringnum = "smsto:" + szToString;
                    TDebug.d("szToString:"+stringnum);
                    Uri uri = Uri.parse(stringnum);
                    in.setData(uri);
                    // The SMS body is the bracketed title followed by the content, for example
                    // "[Hi]\nSee you".
                    String szBody = szTitle + szContent;
                    in.putExtra("sms_body", szBody);
                    in.putExtra(Intent.EXTRA_SUBJECT, szTitle);
                    // The send intent travels as a Parcelable extra inside the ACTION_MAIN result
                    // intent.
                    intent.putExtra(LinkAddFragment.EXTRA_DATA_INTENT, in);
                } else {
                    Intent in = new Intent();
                    in.setAction(Intent.ACTION_SENDTO);
                    String stringnum = "mailto:" + szToString;
                    Uri uri = Uri.parse(stringnum);
                    in.setData(uri);
                    // For mail, the body holds only the content, and the bracketed title goes in
                    // the subject.
                    in.putExtra(Intent.EXTRA_TEXT, szContent);
                    in.putExtra(Intent.EXTRA_SUBJECT, szTitle);
                    intent.putExtra(LinkAddFragment.EXTRA_DATA_INTENT, in);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Closes the suggestions' cursor and drops its content observer.
        ((CursorAdapter) textView.getAdapter()).changeCursor(null);
        super.onDestroy();
    }

    // Turns "name(address), name(address)" into "address;address;"
    private String getNumberString(String szText) {
        // Trace: "Ann(010), Bob(020), " splits into "Ann(010)", " Bob(020)" and " ". The lone
        // space is skipped, which gives "010;020;".
        String[] arrAddress = szText.split(RECEIVER_SPLIT);
        String szResult = "";
        for(int nLoop = 0; nLoop < arrAddress.length; nLoop++) {
            String szPerson = arrAddress[nLoop];
            if(TextUtils.isEmpty(szPerson) || szPerson.equals(" "))
                continue;

            // Without "(", nStart is -1 and the substring starts at 0. Without ")", it runs to the
            // end. So " 555" yields " 555", leading space included.
            int nStart = szPerson.indexOf("(");
            int nEnd = szPerson.indexOf(")");
            if(nEnd == -1)
                nEnd = szPerson.length();
            String szNumber = szPerson.substring(nStart+1, nEnd);

            arrAddress[nLoop] = szNumber;
            szResult += (arrAddress[nLoop] + ";");
        }
        return szResult;
    }

    private void initData() {
        // The mode defaults to MODE_MESSAGE when the caller sets no extra.
        mMode = getIntent().getIntExtra(EXTRA_DATA_TYPE, MODE_MESSAGE);
    }

    private void initView() {
        textView = (MultiAutoCompleteTextView)findViewById(R.id.edtreciever);

        edtTitle = (EditText)findViewById(R.id.edtTitle);
        edtContent = (EditText)findViewById(R.id.edtContent);
        btnaddperson = (Button)findViewById(R.id.btnaddperson);
        btnaddperson.setOnClickListener(this);

        ContentResolver content = getContentResolver();
        Cursor cursor;
        if(mMode == MODE_MESSAGE) {
            // Message mode suggests only phone rows whose contact has a phone number. Mail mode
            // below queries every email row.
            cursor = content.query(Phone.CONTENT_URI,
                    PROJECTION_PHONENUMBER, "has_phone_number=1",
                    null, null);
        } else {
            cursor = content.query(Email.CONTENT_URI,
                    PROJECTION_MAIL, null,
                    null, null);
        }

        // The adapter starts with the unfiltered cursor. Typing then replaces it through
        // runQueryOnBackgroundThread.
        ContactListAdapter adapter = new ContactListAdapter(this, cursor);
        textView.setAdapter(adapter);
        // CommaTokenizer ends each completed suggestion with ", ", which builds the
        // comma-separated format getNumberString parses.
        textView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                TDebug.d("devlog before text:"+s);
            }
            // Cuts the text after the 20th comma, limiting the number of receivers
            @Override
            public void afterTextChanged(Editable editable) {
                String szText = editable.toString();
                int nfindcnt = 0;
                int nLimitcommaPosition = 0;
                TDebug.d("devlog onTextChanged Start szText.length():"+szText.length());
                // Steps from comma to comma, counting them, and records the index just after the
                // 20th comma.
                for(int nloop = 0; nloop < szText.length();) {
                    TDebug.d("devlog nloop:"+nloop);
                    int nf = szText.indexOf(',', nloop);
                    TDebug.d("devlog nf:"+nf);
                    if(nf == -1) {
                        TDebug.d("devlog break");
                        break;
                    } else {
                        nloop = nf + 1;
                        nfindcnt++;
                        TDebug.d("devlog find nfindcnt:"+nfindcnt+"/nloop:"+nloop);
                        if(nfindcnt == 20)
                            nLimitcommaPosition = nloop;
                        // Stops when the comma just found is the last character, so indexOf is not
                        // called past the end.
                        if(nloop >= szText.length()) {
                            TDebug.d("devlog nloop:"+nloop+"/szText.length():"+szText.length());
                            break;
                        }
                   }
                }

                // delete calls this watcher again. On that pass the count is still 20, but the
                // length now equals nLimitcommaPosition, so nothing more is deleted and the
                // recursion stops.
                if(nfindcnt >= 20 && editable.toString().length() > nLimitcommaPosition) {
                    TDebug.d("devlog nfindcnt>= 20");
                    editable.delete(nLimitcommaPosition, editable.toString().length());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnaddperson) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            if(mMode == MODE_MESSAGE) {
                // ACTION_PICK on the phone or email data URI returns a URI for the single row the
                // user chose.
                intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, REQUEST_PHONEBOOK_NUMBER);
            } else {
                intent.setData(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
                startActivityForResult(intent, REQUEST_PHONEBOOK_MAIL);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( (requestCode == REQUEST_PHONEBOOK_NUMBER || requestCode == REQUEST_PHONEBOOK_MAIL)
                && resultCode == RESULT_OK && data != null ) {
            Uri uri = data.getData();
            if (uri != null) {
                Cursor cursor = null;
                try {
                    if(requestCode == REQUEST_PHONEBOOK_NUMBER) {
                        // The picked row is read with the same projection, so COLUMN_DISPLAY_NAME
                        // and COLUMN_DISPLAY_NUMBER still apply.
                        cursor = getContentResolver().query(uri, PROJECTION_PHONENUMBER,
                                    null, null, null);
                    } else {
                        cursor = getContentResolver().query(uri, PROJECTION_MAIL,
                                null, null, null);
                    }

                    if (cursor != null && cursor.moveToFirst()) {
                        // Appends "Name(address), ", the same format as the suggestions, for
                        // example "Ann(010), ".
                        String szPerson = cursor.getString(COLUMN_DISPLAY_NAME) + "("
                                + cursor.getString(COLUMN_DISPLAY_NUMBER) + "), ";
                        textView.append(szPerson);
                    }
                } finally {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Inner class, because its filter query depends on the activity's mMode.
     */
    public class ContactListAdapter extends CursorAdapter implements Filterable {
        private ContentResolver mContent;
        public ContactListAdapter(Context context, Cursor c) {
            // true asks CursorAdapter to requery automatically when the cursor's content changes.
            super(context, c, true);
            mContent = context.getContentResolver();
        }
        class ViewHolder {
            TextView tv;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();
            TextView view = (TextView)LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            viewHolder.tv = view;
            // The holder is kept in the view's tag, and bindView reads it back to set the text.
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewholder = (ViewHolder)view.getTag();
            viewholder.tv.setText(cursor.getString(COLUMN_DISPLAY_NAME) + "(" + cursor.getString(COLUMN_DISPLAY_NUMBER) + ")");
        }

        @Override
        public String convertToString(Cursor cursor) {
            return cursor.getString(COLUMN_DISPLAY_NAME) + "(" + cursor.getString(COLUMN_DISPLAY_NUMBER) + ")";
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            Uri uri;
            Cursor cursor;
            // An installed FilterQueryProvider takes priority. Otherwise the typed text filters
            // the contacts through the provider's filter URI.
            FilterQueryProvider filter = getFilterQueryProvider();
            if (filter != null) {
                cursor = filter.runQuery(constraint);
            } else {
                if(mMode == MODE_MESSAGE) {
                    // The typed text is escaped and appended as one path segment, so spaces or
                    // slashes in it cannot change the URI's structure.
                    uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(constraint.toString()));
                    cursor = mContent.query(uri,
                            PROJECTION_PHONENUMBER, "has_phone_number=1",
                            null, null);
                } else {
                    uri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(constraint.toString()));
                    cursor = mContent.query(uri,
                            PROJECTION_MAIL, null,
                            null, null);
                }
            }
            return cursor;
        }
    }
}

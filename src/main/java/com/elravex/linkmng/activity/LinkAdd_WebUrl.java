package com.elravex.linkmng.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elravex.linkmng.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lets the user browse to a page and returns that page's title, final URL and icon to the caller
 * as result extras.
 */
public class LinkAdd_WebUrl extends BaseActivity {

	private WebView webview;
    private EditText edtWeburl;
    private Button btnUrlGo;
    
    private Pattern _urlPattern = Pattern.compile(
            "[a-z]*://\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}:\\d{1,4}",
            Pattern.CASE_INSENSITIVE);

    
    /**
     * These three stay null until the WebView reports a title, a finished page or an icon. The
     * save action sends whatever they hold at that moment.
     */
    private String szUrlTitle;
    private String szPageUrl;
    private Bitmap bmpIcon;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_weburl);
		// Show the Up button in the action bar.
		this.initView();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menulinksave, menu);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
				
	        case R.id.action_menu_save:
	        {
	            // The launching intent is reused as the result, so any extras the caller put in
	            // come back along with these.
	            Intent intent = getIntent();
	            intent.putExtra( "intent_name", szUrlTitle ); 
	            intent.putExtra( "intent_url", szPageUrl );
	            intent.putExtra( Intent.EXTRA_SHORTCUT_ICON, bmpIcon );
	            
	            setResult(RESULT_OK, intent);
	            finish();				
	            break;
	        }
			default:
				bResult     = super.onOptionsItemSelected(item);
				break;
		}
		
		return bResult;		
	}	
	
	private void initView() {
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        edtWeburl = (EditText)findViewById(R.id.edtWeburl);
        // Capture button clicks
        btnUrlGo = (Button)findViewById(R.id.btnUrlGo);
        
        // The handler reads webview, which is assigned further down in initView. Clicks can only
        // arrive after initView returns, so it is set by then.
        btnUrlGo.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get the URL from the UI's text field
                String url = edtWeburl.getText().toString();
                // Inputs shorter than 3 characters are rejected before any pattern check.
                if( url.length() < 3 )  {
                    Toast.makeText( LinkAdd_WebUrl.this, getString( R.string.text_format_error ), Toast.LENGTH_SHORT ).show();
                } else {
                    
                    Matcher matcher = _urlPattern.matcher( url );
                    
                    if( matcher.matches() == false && URLUtil.isNetworkUrl( url ) == false ) {
                        
                        if( url.contains( "http" ) ) {
                            Toast.makeText( LinkAdd_WebUrl.this, getString( R.string.text_format_error ), Toast.LENGTH_SHORT ).show();
                            return;
                        }
                        
                        url = "http://" + url;
                    }
                    
                    // Load the url into the webView
                    webview.loadUrl(url);
                }
            }
        });
        
        // Create a WebView object that specifies the ID attribute in
        // the XML file. This creates an instance of the
        // WebView class which can be referenced in the code.
        webview = (WebView)findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();

        // No passwords are saved.
        webSettings.setSavePassword(false);
        // No data is saved.
        webSettings.setSaveFormData(false);

        // Alerts raised by page scripts are confirmed silently in MyWebChromeClient.onJsAlert.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        
        // Load the URL into webview
        webview.loadUrl("http://www.google.com"); 
        
        webview.setWebChromeClient(new MyWebChromeClient());
        final Activity activity = this;
        
        // A WebViewClient allows you to control the
        // rendering of the content that is specified in the url.
        // The webview will load pages in our application frame rather than
        // launching a browser.
        webview.setWebViewClient( new WebViewClient() {
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, getString( R.string.loading_error ) + description, Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // The page is loaded above, so the WebView is told not to load it again.
                return true;
            }
            
            @Override
            public void onPageFinished( WebView view, String url ) {
                 super.onPageFinished(view, url);
                 // Records the URL after any redirects. This, not the typed text, is what the save
                 // action returns.
                 szPageUrl = url;
            }
        });
        
	}
	
	
    final class MyWebChromeClient extends WebChromeClient {
    	
		/**
		 * WebView reports progress as 0-100 and the activity bar takes 0-10000, so 50 becomes
		 * 5000.
		 */
		@Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Activities and WebViews measure progress with different scales.
            // The progress meter will automatically disappear when we reach 100%
        	LinkAdd_WebUrl.this.setProgress(newProgress * 100);
        }
    
        @Override
        public void onReceivedTitle(WebView view, String title) {
        	super.onReceivedTitle(view, title);
        	// Each new title overwrites the previous one. It is returned as "intent_name".
        	LinkAdd_WebUrl.this.szUrlTitle = title;
        }		
        
		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
			LinkAdd_WebUrl.this.bmpIcon = icon;
		}	
		
        
        @Override 
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Confirming at once and returning true means no dialog is shown and the page script
            // resumes immediately.
            result.confirm();
            return true;
        }        
        
    }	
}

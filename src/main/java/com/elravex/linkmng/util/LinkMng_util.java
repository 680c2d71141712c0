/*
 * Static helpers for checking network connectivity and for converting between Bitmap objects and
 * encoded image bytes. The byte conversion writes JPEG and reads any format BitmapFactory can
 * decode, so a round trip through these two methods gives a JPEG-encoded image.
 */
package com.elravex.linkmng.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;

public class LinkMng_util {
	/**
	  * @brief : Network 상태 Check
	 * @param mContext
	 * @return true if mobile, WiMAX or Wi-Fi is connected
	 */
	
	public static boolean isConneced(Context mContext ){
		ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);

		// getNetworkInfo returns null for a network type the device does not have, so each result
		// is null-checked before isConnected is called.
		NetworkInfo b3Gvalid = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo b4Gvalid = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		NetworkInfo bWifivalid = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean blte4guse = false;
		if(b4Gvalid != null)	blte4guse = b4Gvalid.isConnected();
		// True if any one of mobile, WiMAX or Wi-Fi is connected. All three must be absent or
		// disconnected for false.
		if((b3Gvalid != null && b3Gvalid.isConnected()) || (bWifivalid != null && bWifivalid.isConnected()) || blte4guse == true) {
	
			return true;
		}else{
			return false;
		}
	}
	public static byte[] bitmapToByteArray( Bitmap bmpImg ) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
		// JPEG at quality 100 is still lossy and drops any alpha channel, so transparent pixels do
		// not survive the round trip.
		bmpImg.compress( Bitmap.CompressFormat.JPEG, 100, stream) ; 
		byte[] byteArray = stream.toByteArray() ;
		return byteArray ;
	}
	public static Bitmap byteArrayToBitmap( byte[] bArray ) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// BitmapFactory returns null when the bytes cannot be decoded, and callers receive that
		// null unchanged.
		Bitmap bitmap = BitmapFactory.decodeByteArray( bArray, 0, bArray.length, op);
		return bitmap ;
	}
}

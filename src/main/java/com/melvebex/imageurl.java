/*
 * Downloads an image with an HTTP GET, decodes it at full resolution, resizes it to a dp size
 * scaled by globalapp.screen_mult and shows it in the given ImageView, all inside the constructor
 * on the calling thread. Each constructor calls LoadImage, which decodes the stream that
 * OpenHttpConnection returns. Exceptions are caught and ignored at every level.
 */
package com.melvebex;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class imageurl {
    public imageurl(String url, ImageView objeto) {
        try {
     			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
    			// A sample size of 1 decodes every source pixel, with no downsampling.
    			bmOptions.inSampleSize = 1;
            	Bitmap bm = LoadImage(url,bmOptions);
            	
            	Resources r = objeto.getContext().getResources();
        		// For example, 50 dp at a display density of 2.0 with screen_mult 1.0 gives a 100
        		// by 100 pixel bitmap.
        		int px = (int) (globalapp.screen_mult * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics()));
  			  
            	bm = globalapp.getResizedBitmap(bm,px,px);            	
            	
    		    objeto.setImageBitmap(bm);
    		} catch (Exception e) {}      

    }
    
	private Bitmap LoadImage(String URL, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = OpenHttpConnection(URL);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e1) {
		} catch (Exception e) {}
		// Stays null if the connection or the decode fails.
		return bitmap;
	} 
	
	private InputStream OpenHttpConnection(String strURL) throws IOException{
		InputStream inputStream = null;
		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();

		try{
			HttpURLConnection httpConn = (HttpURLConnection)conn;
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			// Only a 200 response yields a stream; any other status returns null.
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = httpConn.getInputStream();
			}
		}catch (Exception ex){}
		return inputStream;
	}
	
    public imageurl(String url, ImageView objeto, int width, int height) {
        try {
     			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
    			bmOptions.inSampleSize = 1;
            	Bitmap bm = LoadImage(url,bmOptions);
            	
            	Resources r = objeto.getContext().getResources();
        		int px = (int) (globalapp.screen_mult * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, r.getDisplayMetrics()));
        		int py = (int) (globalapp.screen_mult * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, r.getDisplayMetrics()));
        		  
            	// The scaled height goes in the first size slot and the width in the second.
            	bm = globalapp.getResizedBitmap(bm,py,px);            	
            	
    		    objeto.setImageBitmap(bm);
    		} catch (Exception e) {}      
    }
	
}

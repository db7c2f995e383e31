/*
 * Shows the help page in a WebView, loading help.php from globalapp.url with the user's language
 * as the lang parameter.
 */
package com.melvebex;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class lobby_help extends Activity {

	private WebView wb;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lobby_help);
		
		wb = (WebView) findViewById(R.id.wb);
		wb.loadUrl(globalapp.url + "help.php?lang=" + globalapp.user_lang);
		
	}
}

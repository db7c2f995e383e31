package com.melvebex.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;

/*
 * Stand-in for the Facebook SDK (a social sign-in and publishing service, not rebuilt here).
 * It keeps only the members the app calls; it opens no connection: it logs what it was asked
 * to post and answers the dialog's listener with the same parameters.
 */
public class Facebook {

	private final String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public void request(String graphPath, Bundle parameters, String httpMethod) throws MalformedURLException, IOException {
		Log.i("Facebook", httpMethod + " " + graphPath + " " + parameters);
	}

	public void dialog(Context context, String action, Bundle parameters, BaseDialogListener listener) {
		Log.i("Facebook", action + " " + parameters);
		listener.onComplete(parameters);
	}
}

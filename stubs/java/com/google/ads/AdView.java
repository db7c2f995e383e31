package com.google.ads;

import android.app.Activity;
import android.view.View;

/*
 * Stand-in for the ad SDK's banner view (an ad service, not rebuilt here): an empty view that
 * shows no ads.
 */
public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}

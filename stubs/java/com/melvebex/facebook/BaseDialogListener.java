package com.melvebex.facebook;

import android.os.Bundle;

/*
 * Stand-in for the Facebook SDK's dialog listener (see Facebook.java): the app only overrides
 * onComplete.
 */
public abstract class BaseDialogListener {

	public abstract void onComplete(Bundle values);
}

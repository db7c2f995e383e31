/*
 * Dialog button handler that closes the dialog it belongs to and does nothing else.
 */
package com.melvebex;

import android.content.DialogInterface;

class HistoryCancelClickListener implements DialogInterface.OnClickListener {
	public void onClick(final DialogInterface dialog, int whichButton) {
		dialog.cancel();
	}
}

package com.melvebex;

import android.content.DialogInterface;

class HistoryCancelClickListener implements DialogInterface.OnClickListener {
	final HistoryHandler outer;

	HistoryCancelClickListener(HistoryHandler outerInstance) {
		this.outer = outerInstance;
	}

	public void onClick(final DialogInterface dialog, int whichButton) {
		dialog.cancel();
	}
}

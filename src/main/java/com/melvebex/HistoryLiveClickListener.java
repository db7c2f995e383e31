package com.melvebex;

import android.content.DialogInterface;

class HistoryLiveClickListener implements DialogInterface.OnClickListener {
	final HistoryHandler outer;
	private final int game_id;
	HistoryLiveClickListener(HistoryHandler outerInstance, int game_id) {
		this.outer = outerInstance;
		this.game_id = game_id;
	}

	public void onClick(final DialogInterface dialog, int whichButton) {
		globalapp.live_id = game_id;
		dialog.cancel();

	}
}

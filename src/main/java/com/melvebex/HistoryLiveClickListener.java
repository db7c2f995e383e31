/*
 * Dialog button that stores its game id in globalapp.live_id and then cancels the dialog.
 */
package com.melvebex;

import android.content.DialogInterface;

class HistoryLiveClickListener implements DialogInterface.OnClickListener {
	private final int game_id;
	HistoryLiveClickListener(int game_id) {
		this.game_id = game_id;
	}

	public void onClick(final DialogInterface dialog, int whichButton) {
		globalapp.live_id = game_id;
		dialog.cancel();

	}
}

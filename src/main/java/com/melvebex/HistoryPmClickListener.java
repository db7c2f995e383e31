/*
 * Private-message button of the history dialog. It closes the dialog first. It then opens the
 * composer through globalapp.send_pm when globalapp.paid is set, and otherwise shows the
 * paid-feature offer tagged sendpm.
 */
package com.melvebex;

import android.content.Context;
import android.content.DialogInterface;

class HistoryPmClickListener implements DialogInterface.OnClickListener {
	private final String user2_id;
	private final String user2_name;
	private final Context ctx;

	HistoryPmClickListener(String user2_id, String user2_name, Context ctx) {
		this.user2_id = user2_id;
		this.user2_name = user2_name;
		this.ctx = ctx;
	}

	public void onClick(final DialogInterface dialog, int whichButton) {
		dialog.cancel();

		if(globalapp.paid) {

			globalapp.send_pm(user2_id, user2_name, ctx);

		} else {

			globalapp.show_paid(ctx,"sendpm");

		}




	}
}

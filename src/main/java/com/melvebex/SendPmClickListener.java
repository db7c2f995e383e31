/*
 * Send button of the private-message dialog. It reads the typed text and escapes it. If anything
 * is left, it starts a GET to the send-message endpoint with the recipient and text, and the reply
 * goes to SendPmHandler. The dialog is closed in every case.
 */
package com.melvebex;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import com.melvebex.connection.HttpConnection;

class SendPmClickListener implements DialogInterface.OnClickListener {

	private final EditText input;
	private final String user_to;
	SendPmClickListener(EditText input, String user_to) {
		this.input = input;
		this.user_to = user_to;
	}

	public void onClick(final DialogInterface dialog, int whichButton) {
		String value = input.getText().toString().trim();

		// The text is trimmed before escaping, so input made only of whitespace becomes empty and
		// sends nothing.
		value = Uri.encode(TextUtils.htmlEncode(value));

		if(!value.equals("")) {

			HttpConnection httpconn;
			Handler handler = new SendPmHandler();
			httpconn = new HttpConnection(handler);
			//**************************************
			//ASYNC HTTP REQUEST
			httpconn.get(globalapp.url+"php/android_send_pm.php?user_to="+user_to+"&msg="+value.toString());
		}

		dialog.cancel();
	}
}

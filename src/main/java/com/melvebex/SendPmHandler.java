/*
 * Receives the send-message reply. It ignores what 1 and any reply without a leading ok field, and
 * it never shows an outcome to the user.
 */
package com.melvebex;

import android.os.Handler;
import android.os.Message;

class SendPmHandler extends Handler {
	 public void handleMessage(Message msg) {
		 switch (msg.what) {
		 	case 1:
		 		break;
			 case 2:
				 String response = (String) msg.obj;

				 if (globalapp.response_ok(response)) {
					 String op = response.split("[|]")[1];
					 // the result of the check is not used
					 op.equals("ok");
				 }


			 default:
				break;
		 }
	 }
}

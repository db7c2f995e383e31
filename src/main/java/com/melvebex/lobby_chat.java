/*
 * Runs the lobby chat screen: it polls the server on a timer, shows each received message as a row
 * at the top of a table capped at a message limit, and sends what the user types. The mUpdateChat
 * loop is queued from onCreate, onRestart and onResume and removed in onPause and onStop; each
 * tick calls get_chat and refreshes the private-message counter from globalapp. get_chat keeps the
 * last id in ultimo_id, and later polls and sends pass it as desde. clickPM loads the private
 * message list into three parallel static lists, shows it as a dialog, and opens a chosen message
 * with reply, close and delete buttons. A screen wake lock is held from onResume to onPause.
 */
package com.melvebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.melvebex.connection.HttpConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class lobby_chat extends Activity {

	private AdView adView;
	private LinearLayout layout_admob;
	private TextView textNumPM;
	private Button buttonPM;
	private EditText editMensaje;
	private Button buttonEnviar;
	private TableLayout tableChat;
	/**
	 * Number of rows added to tableChat, counted up until it reaches limite_mensajes and then left
	 * there.
	 */
	private int n_rowChat = 0;
	private ProgressDialog mSpinner;
	/**
	 * Copied from globalapp.limite_mensajes_chat in onCreate; it caps how many chat rows stay on
	 * screen.
	 */
	private int limite_mensajes = 0;
	/**
	 * Last message id from the most recent poll response; 0 until the first one arrives.
	 */
	private int ultimo_id = 0;
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	
	private Handler mHandler = new Handler();
	
	/**
	 * Removing its own callbacks first means only this one run stays queued before it posts itself
	 * again, so the loop runs every globalapp.delay_chat milliseconds until onPause or onStop
	 * removes it.
	 */
	private Runnable mUpdateChat = new Runnable() {
	public void run() {
	mHandler.removeCallbacks(mUpdateChat);
	get_chat();
	textNumPM.setText(String.valueOf(globalapp.user_num_pm));
	// A count of 0 disables the counter view, and any other count enables it.
	if(globalapp.user_num_pm == 0) { textNumPM.setEnabled(false); } else { textNumPM.setEnabled(true); }
	mHandler.postDelayed(this, globalapp.delay_chat);
	}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lobby_chat);
		
		layout_admob = (LinearLayout) findViewById(R.id.layout_admob);
		textNumPM = (TextView)findViewById(R.id.textNumPM);
		buttonPM = (Button)findViewById(R.id.buttonPM);
		buttonPM.setText(globalapp.get_lang(169));
		limite_mensajes = globalapp.limite_mensajes_chat;
		textNumPM.setText(String.valueOf(globalapp.user_num_pm));
		if(globalapp.user_num_pm == 0) { textNumPM.setEnabled(false); } else { textNumPM.setEnabled(true); }
		
		//   Barra de progreso
		mSpinner = new ProgressDialog(lobby_chat.this);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		editMensaje = (EditText) findViewById(R.id.editMensaje);
		buttonEnviar = (Button) findViewById(R.id.buttonEnviar);
		buttonEnviar.setText(globalapp.get_lang(67));
		tableChat = (TableLayout) findViewById(R.id.tableChat);
    	tableChat.setPadding(3, 3, 3, 3);
    	editMensaje.setClickable(true);
		buttonEnviar.setClickable(true);
		editMensaje.setText("");
		
		// The first poll runs after 500 ms, and the spinner shown below stays up until get_chat's
		// first reply cancels it.
		mHandler.postDelayed(mUpdateChat, 500);
		mSpinner.setMessage(globalapp.get_lang(64) + "...");
        mSpinner.show();
        
        //admob
        adView = new AdView(this, com.google.ads.AdSize.BANNER, globalapp.admob_id);
        // The ad view is always built but is only added to the layout and loaded when
        // show_admob_chat is 1.
        if(globalapp.show_admob_chat == 1) { layout_admob.addView(adView); adView.loadAd(new AdRequest()); }
        
    	//pantalla encendida
    	pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on; it is acquired in onResume and released in
		// onPause, so it is held only while the screen is in front.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
	}
	
	public void onStop() {
		// Also closes the loading dialog if no poll reply has closed it yet.
		mSpinner.cancel();
		mHandler.removeCallbacks(mUpdateChat);
		super.onStop();
	}
	
	public void onPause() {
		wl.release();
		mHandler.removeCallbacks(mUpdateChat);
		super.onPause();
	}
	
	@Override
	public void onRestart() {
		// onResume follows onRestart and removes the callbacks before posting again, so only one
		// poll stays queued.
		mHandler.postDelayed(mUpdateChat, 500);
		super.onRestart();
	}
	
	@Override
	public void onResume() {
		wl.acquire(); //pantalla sin bloquear
		// onPause removed the polling, so it starts again here, once.
		mHandler.removeCallbacks(mUpdateChat);
		mHandler.postDelayed(mUpdateChat, 500);
		super.onResume();
    }
	
	public void onDestroy() {
        try { adView.destroy(); super.onDestroy(); } catch(Exception e) { }
    }
	
	public void clickPM(View view) {
		// This local spinner hides the field, and the nested handlers below reuse it for the
		// message and delete requests.
		final ProgressDialog mSpinner = new ProgressDialog(lobby_chat.this);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(globalapp.get_lang(167) + "...");
        mSpinner.show();
        Handler handler = new Handler() {
    		public void handleMessage(Message message) {
    			switch (message.what){
        		case 1:
        			// what 1 only closes the spinner; what 2 carries the response text in obj.
        			if(mSpinner.isShowing()){ mSpinner.cancel(); }
        			break;
        		case 2:
        			if(mSpinner.isShowing()){ mSpinner.cancel(); }
        			String response = (String)message.obj;
        			if(globalapp.response_ok(response)){
        				String[] arr = response.split("[|]");
        				// A reply of "error" shows nothing, and the spinner is already closed.
        				if(arr[1].equals("error")){ }
        				else {
        					// arr[1] is the message count, and each message takes four fields from
        					// index 2: sender, text, a flag, id; with a count of 2 the groups are
        					// arr[2..5] and arr[6..9].
        					final int cant = Integer.parseInt(arr[1]);
        					// All three lists are cleared and refilled together, so the dialog
        					// position which matches the same index in each.
        					msg_desc.clear();
        					msg_id.clear();
        					msg_from.clear();
        					for(int n=0; n<cant; n++) {
        						int index = n*4+2;
        						// When the flag field is "0", the text gets the bracketed
        						// get_lang(168) label in front.
        						if(arr[index+2].equals("0")) { msg_desc.add("[" + globalapp.get_lang(168) + "] "+arr[index+1]); } else { msg_desc.add(arr[index+1]); }
        						msg_id.add(arr[index+3]);
        						msg_from.add(arr[index+0]);
        					}
        					adapter = new ArrayAdapter<String>(lobby_chat.this, android.R.layout.select_dialog_item, msg_desc);
        		            new AlertDialog.Builder(lobby_chat.this).setTitle(globalapp.get_lang(169)).setAdapter(adapter, new DialogInterface.OnClickListener() {
        		                        public void onClick(final DialogInterface dialog, final int which) {
        		                        mSpinner.setMessage(globalapp.get_lang(170) + "...");
        		        				mSpinner.show();
        		                        // Handler messages are delivered on this thread's looper
        		                        // after this onClick returns, so the buttons added below
        		                        // are on the builder before handleMessage calls show.
        		                        final AlertDialog.Builder alert_msg = new AlertDialog.Builder(lobby_chat.this);
		                                Handler handler = new Handler() {
		                            		public void handleMessage(Message message) {
		                            			switch (message.what){
		                                		case 1:
		                                			if(mSpinner.isShowing()){ mSpinner.cancel(); }
		                                			break;
		                                		case 2:
		                                			if(mSpinner.isShowing()){ mSpinner.cancel(); }
		                                			String response = (String)message.obj;
		                                			if(globalapp.response_ok(response)){
		                                				String[] arr = response.split("[|]");
		                                				if(arr[1].equals("error")){ }
		                                				else {
		                                					LinearLayout layout_message = new LinearLayout(lobby_chat.this);
		                                                    layout_message.setOrientation(LinearLayout.VERTICAL);
		                                                    layout_message.setGravity(Gravity.LEFT);
		                                                    TextView text_from = new TextView(lobby_chat.this);
		                                                    TextView text_hora = new TextView(lobby_chat.this);
		                                                    TextView text_msg = new TextView(lobby_chat.this);
		                                					// In this reply arr[1] is the text, arr[2] the
		                                					// sender, arr[3] a flag, arr[4] the time text and
		                                					// arr[5] the picture.
		                                					ImageView profile_pic = globalapp.image_array(arr[5], lobby_chat.this);
		                                					text_from.setTextSize(14f * globalapp.screen_mult);
		                                                    text_from.setTextColor(Color.parseColor("#D0D0D0"));
		                                                    text_hora.setTextSize(14f * globalapp.screen_mult);
		                                                    text_hora.setTextColor(Color.parseColor("#D0D0D0"));
		                                                    text_msg.setTextSize(15f * globalapp.screen_mult);
		                                                    text_msg.setTextColor(Color.parseColor("#FFFFFF"));
		                                                    text_msg.setPadding(0, 15, 0, 5);
		                                                    text_msg.setText(arr[1]);
		                                                    text_from.setText(globalapp.get_lang(183) + ": " + arr[2]);
		                                                    // The time line stays empty when the flag is "0".
		                                                    if(!arr[3].equals("0")) { text_hora.setText(globalapp.get_lang(184) + ": " + arr[4]); }
		                                                    layout_message.addView(profile_pic);
		                                                    layout_message.addView(text_from);
		                                                    layout_message.addView(text_hora);
		                                                    layout_message.addView(text_msg);
		                                                    layout_message.setPadding(5, 5, 5, 5);
		                                                    alert_msg.setView(layout_message);
		                                                    alert_msg.show();
		                                				}
		                                			}
		                                			break;
		                                		}
		                            		}
		                                };
		                                // Loads the full message for the row the user chose, by
		                                // its id.
		                                new HttpConnection(handler).get(globalapp.url + "php/android_get_pm.php?msg_id=" + msg_id.get(which));
		                                alert_msg.setPositiveButton(globalapp.get_lang(171),
										new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.cancel();
											// Paid users reply to the sender with the message
											// text; others get globalapp.show_paid instead.
											if(globalapp.paid) { globalapp.send_pm(msg_from.get(which), msg_desc.get(which), lobby_chat.this); } else { globalapp.show_paid(lobby_chat.this, "sendpm"); }
										}});
		                                alert_msg.setNeutralButton(globalapp.get_lang(172),
										new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.cancel();
										}});
										// Asks the server to delete the chosen message by its id.
										alert_msg.setNegativeButton(globalapp.get_lang(173),
										new DialogInterface.OnClickListener() {
										public void onClick(final DialogInterface dialog, int whichButton) {
											mSpinner.setMessage(globalapp.get_lang(172) + "...");
			        		                Handler handler = new Handler() {
		    		                    		public void handleMessage(Message message) {
		    		                    			switch (message.what){
		    		                        		case 1:
		    		                        			if(mSpinner.isShowing()){ mSpinner.cancel(); }
		    		                        			break;
		    		                        		case 2:
		    		                        			if(mSpinner.isShowing()){ mSpinner.cancel(); }
		    		                        			String response = (String)message.obj;
		    		                        			if(globalapp.response_ok(response)){
		    		                        				// dialog is the message dialog captured by this
		    		                        				// listener; it is closed once the server confirms
		    		                        				// the delete.
		    		                        				dialog.cancel();
		    		                        			}
		    		                        			break;
														}
			                                		}
		        		                        };
													new HttpConnection(handler).get(globalapp.url + "php/android_delete_pm.php?msg_id=" + msg_id.get(which));
												}
											});
		        		            // Closes the list as soon as a message is chosen; the message
		        		            // opens as its own dialog.
		        		            dialog.dismiss();
		        		        }
		        		    }).create().show();
        			}
        			}
        		}
    		}
        };
        new HttpConnection(handler).get(globalapp.url + "php/android_get_pmlist.php");
	}
	
	/**
	 * Builds one chat row (picture, then message bubble) and puts it at the top of tableChat,
	 * dropping the bottom row once the limit is reached.
	 */
	private void add_chat(final String user_id, final String nombre, String imagen, String mensaje, Boolean mensaje_propio, final String game_id) {
		
    	TableRow newRow = new TableRow(this);
		final TableRow rowChat = new TableRow(this);
		rowChat.setGravity(Gravity.CENTER_VERTICAL);
		rowChat.setPadding(0, 2, 0, 2);
		rowChat.setWeightSum(100);
		
    	TableRow.LayoutParams paramCol1 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	paramCol1.weight = 1;
    	paramCol1.setMargins(0, 0, 3, 0);
    	paramCol1.gravity = Gravity.LEFT;
    	
    	final Display display = getWindowManager().getDefaultDisplay(); 
        int width = display.getWidth();
        // The text column gets the screen width minus 85 times screen_mult; for example, a width
        // of 480 with a multiplier of 1.0 gives 480 - 50 - 35 = 395 pixels.
        int reducir_col2 = (int) (width-50*globalapp.screen_mult-35*globalapp.screen_mult);
        TableRow.LayoutParams paramCol2 = new TableRow.LayoutParams(reducir_col2, LayoutParams.WRAP_CONTENT);
    	paramCol2.weight = 1;
    	paramCol2.setMargins(0, 0, 0, 0);
    	paramCol2.gravity = Gravity.LEFT;
    	
		ImageView imagen1 = globalapp.image_array(imagen, this);
		// The multiplier is cast to int before doubling, so 1.5 gives 1 * 2 = 2 pixels of padding.
		imagen1.setPadding((int)globalapp.screen_mult*2, (int)globalapp.screen_mult*2, (int)globalapp.screen_mult*2, (int)globalapp.screen_mult*2);
		imagen1.setBackgroundResource(R.drawable.shape2);
		rowChat.addView(imagen1, paramCol1);
		imagen1.setClickable(true);
		imagen1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Tapping the picture opens the history for that user through
						// globalapp.mostrar_historial.
						globalapp.mostrar_historial(lobby_chat.this, user_id, nombre);
					}});
		
		final TextView texto = new TextView(this);
		// The text is rendered as HTML, which is why send_chat HTML-encodes outgoing text.
		texto.setText(Html.fromHtml(mensaje));
		texto.setPadding(10, 5, 10, 5);
		texto.setTextSize(13 * globalapp.screen_mult);
		if(mensaje_propio) { texto.setBackgroundResource(R.drawable.globo_green); } else { texto.setBackgroundResource(R.drawable.globo_white); }
		texto.setTextColor(Color.rgb(30, 30, 30));
		// Only a game_id that is neither "0" nor empty makes the bubble tappable; a tap stores it
		// in globalapp.live_id.
		if(!game_id.equals("0") && !game_id.equals("")) {
			texto.setClickable(true);
			texto.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						globalapp.live_id = Integer.parseInt(game_id.toString());
					}});
		}
		rowChat.addView(texto, paramCol2);
		
		// Rows are inserted at index 0, so the newest is on top; with a limit of 30, the 31st row
		// removes the row at index 29 before inserting, so 30 rows remain.
		if(n_rowChat <= limite_mensajes-1) { tableChat.addView(rowChat, 0); n_rowChat++; }
		else {
			tableChat.removeViewsInLayout(globalapp.limite_mensajes_chat-1, 1);
			tableChat.addView(rowChat, 0);
		}
	}
	
	/**
	 * Static parallel lists for the private message list: the description shown, the message id
	 * and the sender, all at the same index.
	 */
	private static ArrayList<String> msg_desc = new ArrayList<String>();
	private static ArrayList<String> msg_id = new ArrayList<String>();
	private static ArrayList<String> msg_from = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	
	public void clickEnviar(View view) {
		// Empty text is not sent, and the field is cleared only after a send.
		if(!editMensaje.getText().toString().equals("")) {
			String mensaje = editMensaje.getText().toString();
			send_chat(mensaje);
			editMensaje.setText("");
		}
	}
	
	/**
	 * Requests the messages after ultimo_id and hands each complete record to add_chat, marking it
	 * as the user's own when its user_id equals globalapp.user_uid.
	 */
	private void get_chat() {
    	Handler handler = new Handler() {
    		public void handleMessage(Message message) {
    			switch (message.what){
        		case 2:
        			// Only what 2 is handled here, and its first arrival closes the initial
        			// loading spinner.
        			mSpinner.cancel();
        			String response = (String)message.obj;
        			if(globalapp.response_ok(response)){
        				String[] datos = response.split("[|]");
        				if(datos.length > 1){
        					// datos[1] is the newest id, which the next poll sends as desde.
        					ultimo_id = Integer.valueOf(datos[1]);
	            			String user_id, imagen, mensaje, nombre, game_id;
	            			// Records are five fields each from index 2; with 12 fields the
	            			// records are datos[2..6] and datos[7..11], and i = 12 stops the loop
	            			// because 16 is not below 12, so an incomplete record at the end is
	            			// skipped.
	            			for(int i = 2 ; (i + 4) < datos.length ; i += 5) {
	            				user_id = datos[i + 0];
	            				imagen  = datos[i + 1];
	            				mensaje = datos[i + 2];
	            				nombre = datos[i + 3];
	            				game_id = datos[i + 4];
	            				if(user_id.equals(globalapp.user_uid.toString())){ add_chat(user_id, nombre, imagen.toString(), mensaje.toString(), true, game_id.toString()); }
	            				else { add_chat(user_id, nombre, imagen.toString(), mensaje.toString(), false, game_id.toString()); }
	            			}
	            		}
        			}
        			break;
        		}
    		}
        };
        // The poll sends an empty mensaje together with desde, so it only fetches new messages.
        new HttpConnection(handler).get(globalapp.url + "php/android_send_chatglobal_v34.php?mensaje=&desde=" + ultimo_id);
	}

	
	private void send_chat(String mensaje) {
		// HTML-encode first, then URL-encode. This way the & and ; of the entities are escaped in
		// the query too. For example, "a&b" becomes "a&amp;b" and then "a%26amp%3Bb".
		mensaje = TextUtils.htmlEncode(mensaje);
		try {
			mensaje = URLEncoder.encode(mensaje, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Without UTF-8 encoding, only spaces are escaped.
			mensaje = mensaje.replace(" ", "%20");
		}
		// The reply is ignored; the sent message appears when the next poll fetches it.
		Handler handler = new Handler() {
    		@SuppressWarnings("unused")
			public void handleMessage(Message message) {
    			switch (message.what){
        		}
    		}
        };
        // Includes desde=ultimo_id in the same way as a poll.
        new HttpConnection(handler).get(globalapp.url + "php/android_send_chatglobal.php?mensaje=" + mensaje + "&desde=" + ultimo_id);
	}
}

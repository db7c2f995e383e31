/*
 * Runs the screen for one online two-player card match whose state comes entirely from a server.
 * It polls php/api.php, splits each pipe-separated reply into a shared datagame, and redraws
 * cards, points, turn, clock and button states from it. Player taps send accion_v34.php?action=N,
 * and their replies go through the same api_game_procesa, so both paths update the screen the same
 * way. Main-thread Handler loops run the poll, the chat poll, the turn clock, the click lockout
 * and the abandon retries. Each loop is gated by data.getJugando() and cancelled in quit(), which
 * is the only path that closes the activity because finish() is overridden.
 */
package com.melvebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.melvebex.connection.HttpConnection;

/**
 * Every Handler here is built with the no-argument constructor while the activity is constructed
 * or run on the main thread, so all Runnables and HTTP reply callbacks run on the UI thread and
 * touch views directly without locking.
 */
public class game extends Activity {

	/**
	 * Only imgP1C1..imgP1C3 get their clickable flag from data.allow_carta1..3 and feed
	 * clickCarta1..3. onCreate shows c000 in all nine card slots until the first game reply lets
	 * data.updateCards draw them.
	 */
	private ImageView imgPlayer1, imgPlayer2,
					imgP1C1, imgP1C2, imgP1C3,
					imgP2C1, imgP2C2, imgP2C3,
					imgP1C1_2, imgP1C2_2, imgP1C3_2,
					imgTurnoP1, imgTurnoP2, imgPuntosP1, imgPuntosP2;
	
	/**
	 * txtAccionP1/P2 and their shapeAccion rows show the last actions from reply fields 31 and 32,
	 * and txtPuntosSi/No are filled by data.setPAcum from fields 28 and 29.
	 */
	private TextView txtNombreP1, txtNombreP2, txtAccionP1, txtAccionP2, txtPuntosSi, txtPuntosNo;
	
	private TextView textTurno, textTiempo,
					txtPuntosP1, txtPuntosP2;
	
	private TableRow shapeAccionP1, shapeAccionP2;
	/**
	 * Each action button starts disabled in onCreate and is re-enabled only from its data.allow_*
	 * result after a game reply.
	 */
	private Button buttonMazo, buttonQuiero, buttonNoQuiero,
					buttonEnvido, buttonRealEnvido, buttonFaltaEnvido,
					buttonTruco, buttonReTruco, buttonVale4;

	/**
	 * buttonMessage turns green when the chat poll receives a message and back to black when
	 * clickMessage opens the chat dialog, so its colour marks unread chat.
	 */
	private ImageButton buttonSound, buttonMessage;
	
	/**
	 * The wake lock is created in onCreate, acquired in onResume and released in onPause, so
	 * acquire and release stay paired across the lifecycle.
	 */
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	
	/**
	 * True until the first "game" reply, which is the only one that sets the rival id, the two
	 * names and the two avatars.
	 */
	private boolean primera_carga = true;
	
	/**
	 * One Handler per loop, so quit() and the loops can cancel one kind of posted Runnable with
	 * removeCallbacks without touching the others.
	 */
	private Handler 	mHandlerApi = new Handler(),
						mHandlerClick = new Handler(),
						mHandlerQuit = new Handler(),
						mHandlerTime = new Handler(),
						mHandlerMessage = new Handler(),
						mHandlerAbandonar = new Handler();
	
	/**
	 * Single holder of match state shared by every loop and click handler; its jugando flag
	 * decides whether polls keep running and whether replies are applied.
	 */
	private datagame data = new datagame();
	
	/**
	 * Sound setting saved by onPause so onResume can restore it after muting.
	 */
	private String sound_state_prev = "on";
	
	/**
	 * intentos_abandonar counts failed abandon requests and is never reset. reintentos counts
	 * consecutive "end" replies and is cleared by every "game" reply.
	 */
	private int intentos_abandonar = 0, reintentos = 0;
	
	/**
	 * Sends one abandon request per run. Success quits, and a failure reposts this Runnable 500 ms
	 * later.
	 */
	private Runnable mAbandonar = new Runnable() {
		public void run() {
		 	Handler hHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					    case 1:
					    	// A type 1 message counts as a failed attempt. Example: attempts one
					    	// and two fail and are retried after 500 ms each; the third failure
					    	// reaches 3 and calls quit() anyway, so at most three requests are
					    	// sent.
					    	intentos_abandonar = intentos_abandonar + 1;
							if (intentos_abandonar >= 3) {
								quit();
							} else {
								mHandlerAbandonar.postDelayed(mAbandonar, 500);
							}
					        break;
					    case 2:
					    	String sData = (String)msg.obj;
					    	// A reply passing response_ok ends the match screen at once. Any other
					    	// reply counts as a failed attempt, just as in case 1.
					    	if (globalapp.response_ok(sData)) {
					    		quit();
					    	} else {
					    		intentos_abandonar = intentos_abandonar + 1;
								if (intentos_abandonar >= 3) {
									quit();
								} else {
									mHandlerAbandonar.postDelayed(mAbandonar, 500);
								}
					    	}
					        break;
					    default:
					        break;
					}
				}
		 	};
		 	
			HttpConnection mhttp = new HttpConnection(hHandler);
			mhttp.get(globalapp.url + "php/android_abandon_game.php");
		}
	};
				
	
	/**
	 * Posted with a 1500 ms delay after the third consecutive "end" reply, so the toast can be
	 * seen before the screen closes.
	 */
	private Runnable mQuit = new Runnable() {
		public void run() {
			quit();
		}
	};
	
	/**
	 * Ticks every 750 ms. TiempoRestante counts elapsed ticks upward, and the label shows
	 * limite_tiempo_jugar minus that count. Values outside 0..limite, such as the -1 set by every
	 * click, blank the clock.
	 */
	private Runnable mUpdateTime = new Runnable() {
	    public void run() {
	       // Shown value comes before the increment. Example with limite 30: elapsed 21 shows 9
	       // and becomes 22; at 30 the tick shows 0 and becomes 31; the next tick is out of range
	       // and blanks.
	       if (data.getTiempoRestante()>=0 && data.getTiempoRestante()<=globalapp.limite_tiempo_jugar) {
	    	    textTiempo.setText(String.valueOf(globalapp.limite_tiempo_jugar-data.getTiempoRestante()));
	    	    data.setTiempoRestante(data.getTiempoRestante()+1);
		    	
	    	    if (data.getTurno()==1) {
	    	    	// Highlight test uses the incremented count. With limite 30, it switches on
	    	    	// once elapsed reaches 22 and beeps on every 750 ms tick while data.getTurno()
	    	    	// is 1.
	    	    	if (data.getTiempoRestante()>=(globalapp.limite_tiempo_jugar-8)) { // cerca del limite: resalta el reloj y suena el beep
	    	    		textTiempo.setTextColor(Color.parseColor("#FFFFFF"));
						textTiempo.setBackgroundColor(Color.parseColor("#A0FF0000")); // brilla
						playBeep_Time();
					} else {
						textTiempo.setTextColor(Color.parseColor("#FFFFFF"));
						textTiempo.setBackgroundColor(Color.parseColor("#00000000")); // sin brillo
					}	    	    	
	    	    } else {
					// On any other turn value the clock stays visible but dimmed, and no beep
					// plays.
					textTiempo.setTextColor(Color.parseColor("#80FFFFFF"));
				}
	       	} else {
	       		// Out of range: clears the text and removes the highlight so a stale red clock
	       		// does not remain.
	       		textTiempo.setText("");
				textTiempo.setTextColor(Color.parseColor("#FFFFFF"));
				textTiempo.setBackgroundColor(Color.parseColor("#00000000")); // sin brillo
	       	}
	       	
	       // Reposts itself on every path, so only removeCallbacks stops it. This is why
	       // api_game_procesa removes it before posting again; otherwise two loops would tick.
	       mHandlerTime.postDelayed(mUpdateTime, 750);
	   }
	};
	
	
	/**
	 * Chat poll loop that runs only while jugando. Each request's reply schedules the next run
	 * after delay_chat.
	 */
	private Runnable mUpdateMessage = new Runnable() {
		public void run() {
			// Drops any pending copy so a doubled post collapses into a single loop.
			mHandlerMessage.removeCallbacks(mUpdateMessage);
			
			// When jugando is false, nothing is requested or reposted, so the loop ends here. A
			// reply that arrives after quit() reposts once, and that run stops.
			if (data.getJugando()) {
				Handler hHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						    case 1:
						    	// Type 1 is treated as a failed request: wait delay_chat and ask
						    	// again.
						    	mHandlerMessage.postDelayed(mUpdateMessage,globalapp.delay_chat);
						        break;
						    case 2:
						    	String sData = (String)msg.obj;
						    	
						    	if (globalapp.response_ok(sData)) {
						    		// Field 1 "ok" means field 2 holds a new HTML message. The
						    		// toast shows it decoded to plain text, while the chat log
						    		// keeps the raw HTML that clickMessage later renders with
						    		// Html.fromHtml.
						    		String[] arreglo = sData.split("[|]");
						    		if (arreglo[1].equals("ok")) {
						    			String mensaje = Html.fromHtml(arreglo[2]).toString();
						    			Toast.makeText( getApplicationContext(), globalapp.player2_name + " " + globalapp.get_lang(159) + ": " + mensaje.toString(), Toast.LENGTH_LONG).show();
						    			data.addMsgChat(globalapp.player2_name + " " + globalapp.get_lang(159) + ": " + arreglo[2]);
						    			buttonMessage.setBackgroundResource(R.drawable.button_green_2);
						    		}
						    	}
						    	
						    	// Reposts whatever the reply contained, including replies that
						    	// fail response_ok.
						    	mHandlerMessage.postDelayed(mUpdateMessage,globalapp.delay_chat);
						        break;
						    default:
						        break;
						}
					}
			 	};
			 	
				HttpConnection mhttp = new HttpConnection(hHandler);
				mhttp.get(globalapp.url + "php/android_get_chatgame.php");
			}	
		}
		
	};

	
	/**
	 * Ends the 800 ms click lockout started by each click handler, whether or not the server has
	 * answered yet.
	 */
	private Runnable mHabilitarClick = new Runnable() {
		public void run() {
			data.setClickHabilitado(true);
		}
	};		
	
	
	/**
	 * One poll step. reload=true makes api_game_procesa schedule the next step after delay_game,
	 * and that is what turns single calls into a loop.
	 */
	private Runnable mUpdateApi = new Runnable() {
		public void run() {
			mHandlerApi.removeCallbacks(mUpdateApi);
			if (data.getJugando()) {
				api_game(true);
			}
		}
	};
	
	
	/**
	 * Binds views, shows an empty table with zero points and no turn, and then starts the poll and
	 * chat loops. The clock loop starts only when the first game reply arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		
		// Clears the shared torneo_esperando flag when the match screen opens.
		globalapp.torneo_esperando = false;
		
		// views:
		
		imgPlayer1 = (ImageView)findViewById(R.id.imgPlayer1);
		imgPlayer2 = (ImageView)findViewById(R.id.imgPlayer2);
		
		imgP1C1 = (ImageView)findViewById(R.id.imgP1C1);
		imgP1C2 = (ImageView)findViewById(R.id.imgP1C2);
		imgP1C3 = (ImageView)findViewById(R.id.imgP1C3);
		
		imgP2C1 = (ImageView)findViewById(R.id.imgP2C1);
		imgP2C2 = (ImageView)findViewById(R.id.imgP2C2);
		imgP2C3 = (ImageView)findViewById(R.id.imgP2C3);
		
		imgP1C1_2 = (ImageView)findViewById(R.id.imgP1C1_2);
		imgP1C2_2 = (ImageView)findViewById(R.id.imgP1C2_2);
		imgP1C3_2 = (ImageView)findViewById(R.id.imgP1C3_2);
		
		imgTurnoP1 = (ImageView)findViewById(R.id.imgTurnoP1);
		imgTurnoP2 = (ImageView)findViewById(R.id.imgTurnoP2);
		
		imgPuntosP1 = (ImageView)findViewById(R.id.imgPuntosP1);
		imgPuntosP2 = (ImageView)findViewById(R.id.imgPuntosP2);
		
		txtNombreP1 = (TextView)findViewById(R.id.txtNombreP1);
		txtNombreP2 = (TextView)findViewById(R.id.txtNombreP2);
		txtAccionP1 = (TextView)findViewById(R.id.txtAccionP1);
		txtAccionP2 = (TextView)findViewById(R.id.txtAccionP2);
		
		txtPuntosSi = (TextView)findViewById(R.id.txtPuntosSi);
		txtPuntosNo = (TextView)findViewById(R.id.txtPuntosNo);
		
		textTurno = (TextView)findViewById(R.id.textTurno);
		textTiempo = (TextView)findViewById(R.id.textTiempo);
		
		txtPuntosP1 = (TextView)findViewById(R.id.txtPuntosP1);
		txtPuntosP2 = (TextView)findViewById(R.id.txtPuntosP2);
		
		shapeAccionP1 = (TableRow)findViewById(R.id.shapeAccionP1);
		shapeAccionP2 = (TableRow)findViewById(R.id.shapeAccionP2);
		
		buttonMazo = (Button)findViewById(R.id.buttonMazo);
		buttonQuiero = (Button)findViewById(R.id.buttonQuiero);
		buttonNoQuiero = (Button)findViewById(R.id.buttonNoQuiero);
		buttonEnvido = (Button)findViewById(R.id.buttonEnvido);
		buttonRealEnvido = (Button)findViewById(R.id.buttonRealEnvido);
		buttonFaltaEnvido = (Button)findViewById(R.id.buttonFaltaEnvido);
		buttonTruco = (Button)findViewById(R.id.buttonTruco);
		buttonReTruco = (Button)findViewById(R.id.buttonReTruco);
		buttonVale4 = (Button)findViewById(R.id.buttonVale4);
		
		buttonSound = (ImageButton)findViewById(R.id.buttonSound);
		buttonMessage = (ImageButton)findViewById(R.id.buttonMessage);
		
		// c000 is the face shown in every slot until a game reply gives real cards.
		imgP1C1.setImageResource(R.drawable.c000);
		imgP1C2.setImageResource(R.drawable.c000);
		imgP1C3.setImageResource(R.drawable.c000);
		imgP2C1.setImageResource(R.drawable.c000);
		imgP2C2.setImageResource(R.drawable.c000);
		imgP2C3.setImageResource(R.drawable.c000);
		
		imgP1C1_2.setImageResource(R.drawable.c000);
		imgP1C2_2.setImageResource(R.drawable.c000);
		imgP1C3_2.setImageResource(R.drawable.c000);
		
		// Must be set before the first poll, because mUpdateApi, mUpdateMessage and
		// api_game_procesa all do nothing while jugando is false.
		data.setJugando(true);
		
		data.setPuntos(0,0,imgPuntosP1,imgPuntosP2,txtPuntosP1,txtPuntosP2);
		
		data.setAccion(0,0,shapeAccionP1,shapeAccionP2,txtAccionP1,txtAccionP2,this);
		
		// No turn for either side and beep=false, so the initial state plays no turn sound.
		data.setTurno(false,false,imgTurnoP1,imgTurnoP2,textTurno,imgPlayer1,imgPlayer2,this,false);
		
		buttonMazo.setEnabled(false);
		buttonQuiero.setEnabled(false);
		buttonNoQuiero.setEnabled(false);
		buttonEnvido.setEnabled(false);
		buttonRealEnvido.setEnabled(false);
		buttonFaltaEnvido.setEnabled(false);
		buttonTruco.setEnabled(false);
		buttonReTruco.setEnabled(false);
		buttonVale4.setEnabled(false);
		
		// Card clickability comes from datagame's state before any reply.
		imgP1C1.setClickable(data.allow_carta1());
		imgP1C2.setClickable(data.allow_carta2());
		imgP1C3.setClickable(data.allow_carta3());

		if (globalapp.sound_state.equals("off")) {
			buttonSound.setImageResource(R.drawable.sound_off);
		} else {
			buttonSound.setImageResource(R.drawable.sound_on);
		}
        
        // Only created here; onResume, which always follows onCreate, acquires it.
        pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        
		// The first poll runs after one second, and the chat poll after delay_chat. Each then
		// keeps itself going.
		mHandlerApi.postDelayed(mUpdateApi,1000); // retrasado en 1 seg
		mHandlerMessage.postDelayed(mUpdateMessage,globalapp.delay_chat);
	}
	
	
	/**
	 * Because this is a no-op, every call to finish() has no effect, and the screen stays open
	 * until quit() stops the loops and calls super.finish().
	 */
	@Override
	public void finish() {
		// no cierra la actividad; para salir se usa quit()
	}
	
	
	/**
	 * Removes pending Runnables from all six handlers and clears jugando before closing. HTTP
	 * replies still in flight then find jugando false, so api_game and api_game_procesa ignore
	 * them.
	 */
	public void quit() {
		mHandlerApi.removeCallbacks(mUpdateApi);
		mHandlerClick.removeCallbacks(mHabilitarClick);
		mHandlerTime.removeCallbacks(mUpdateTime);
		mHandlerQuit.removeCallbacks(mQuit);
		mHandlerMessage.removeCallbacks(mUpdateMessage);
		mHandlerAbandonar.removeCallbacks(mAbandonar);
		data.setJugando(false);
		
		super.finish();
	}
	
	
	
	/**
	 * The polling and clock loops are not stopped here and keep running while paused. Forcing
	 * sound off keeps their beeps and deal sounds silent until onResume.
	 */
	@Override
	public void onPause() {
		// Balances the acquire in onResume; the lock is reference counted, so each release needs a
		// matching earlier acquire.
		wl.release();
		
		// sound
		
		sound_state_prev = globalapp.sound_state.toString();
		
		globalapp.sound_state = "off";
		buttonSound.setImageResource(R.drawable.sound_off);
		
		super.onPause();
	}
	
	
    /**
     * Re-acquires the screen wake lock, writes the saved setting back into the global sound state,
     * and redraws the sound icon to match.
     */
    @Override
    public void onResume() {
    	wl.acquire();
    	
		// sound
    	
    	globalapp.sound_state = sound_state_prev.toString();
    	
		if (globalapp.sound_state.equals("off")) {
			buttonSound.setImageResource(R.drawable.sound_off);
		} else {
			buttonSound.setImageResource(R.drawable.sound_on);
		}
		
        super.onResume();
    }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.game_menu, menu);
		return true;
	}
	
	
	/**
	 * Handles score, help and exit. Unknown items go to the superclass, whose result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno = true;
		
		switch (item.getItemId()) {
	    	case R.id.gamemenu_score:
	    		click_score();
	    		break;
			case R.id.gamemenu_help:
	    		// Help is an online page, help.php with the user's language, shown in a WebView
	    		// inside a plain dialog.
	    		AlertDialog.Builder alert = new AlertDialog.Builder(this); 
			
				LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT , android.view.ViewGroup.LayoutParams.FILL_PARENT );
					
		        //Definimos la tabla contenido
				LinearLayout layout_contenido = new LinearLayout(this);
				layout_contenido.setOrientation(LinearLayout.VERTICAL);
				
				final WebView wb = new WebView(this); 
				wb.loadUrl(globalapp.url + "help.php?lang=" + globalapp.user_lang); 
				
				layout_contenido.addView(wb, parametros);
				
				alert.setView(layout_contenido);
				
				// The single button only closes the dialog.
				alert.setNeutralButton(globalapp.get_lang(179), new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 
					dialog.cancel(); 
				}
				}); 
				
				alert.show();
	    		break;
			case R.id.gamemenu_exit:
				// abandona el partido:
				Toast.makeText( getApplicationContext(), "Terminando partido...", Toast.LENGTH_LONG).show();
				// Abandon starts 200 ms after the toast. The other loops keep running until
				// mAbandonar reaches quit().
				mHandlerAbandonar.postDelayed(mAbandonar,200);
	    		break;
	    	default:
	    		retorno = super.onOptionsItemSelected(item);
	    		break;
    	}

    	return retorno;
	}

	
	/**
	 * Creates a new MediaPlayer on every call, released when it finishes. Any exception, including
	 * the one from a null create() when the sound cannot load, is swallowed so a sound failure never
	 * breaks the clock tick.
	 */
	private void playBeep_Time() {
		try {
		    if (globalapp.sound_state.equals("on")) {
	           MediaPlayer mMediaPlayer = MediaPlayer.create(this, R.raw.beep_time);
	           mMediaPlayer.setLooping(false);
	           mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
	           mMediaPlayer.start();
		    }
	    } catch (Exception e) {
		}
	}
	
	
	/**
	 * Same one-shot player and silent exception handling as playBeep_Time, for the deal sound
	 * played when the round number changes.
	 */
	private void playSound_reparte() {
		try {
		    if (globalapp.sound_state.equals("on")) {
	           MediaPlayer mMediaPlayer = MediaPlayer.create(this, R.raw.sound_reparte);
	           mMediaPlayer.setLooping(false);
	           mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
	           mMediaPlayer.start();
		    }
	    } catch (Exception e) {
		}
	}

			
	
	/**
	 * Any value other than "on" is treated as off, so the toggle turns it to "on".
	 */
	public void clickSound(View view) {
		if (globalapp.sound_state.equals("on")) {
			globalapp.sound_state = "off";
			buttonSound.setImageResource(R.drawable.sound_off);
		} else {
			globalapp.sound_state = "on";
			buttonSound.setImageResource(R.drawable.sound_on);
		}
	}
	

	/**
	 * Builds the score dialog in code: a close button, the two names, a rule line and one line per
	 * score pair taken from data.getScore().
	 */
	private void click_score() {
		LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT , android.view.ViewGroup.LayoutParams.WRAP_CONTENT );
		LinearLayout.LayoutParams parametros2 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT , android.view.ViewGroup.LayoutParams.FILL_PARENT );
		LinearLayout.LayoutParams parametros3 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT , android.view.ViewGroup.LayoutParams.WRAP_CONTENT );
		// Top margin only for the close button.
		parametros3.setMargins(0, 10, 0, 0);

		//Creamos el dialogo:			
		final Dialog alert = new Dialog(this,android.R.style.Theme_Dialog);

		//Definimos la tabla contenido
		LinearLayout layout_principal = new LinearLayout(this);
		layout_principal.setOrientation(LinearLayout.VERTICAL);
		
		ScrollView scroll = new ScrollView(this);
		layout_principal.addView(scroll,parametros2);
		
		LinearLayout tabla = new LinearLayout(this);
		tabla.setOrientation(LinearLayout.VERTICAL);
		tabla.setGravity(Gravity.CENTER_HORIZONTAL);
		tabla.setBackgroundColor(Color.parseColor("#33000000"));
		
		scroll.addView(tabla,parametros2);
		
		Button continuar = new Button(this);
		continuar.setText(globalapp.get_lang(4)); 
		continuar.setBackgroundResource(R.drawable.button_black);
		continuar.setTextColor(Color.WHITE);
		continuar.setOnClickListener( new OnClickListener() {
		@Override
		public void onClick(final View v) {
		   alert.cancel();
		}
		});
		tabla.addView(continuar,parametros3);
		
		TextView linea2 = new TextView(this);
		linea2.setText(" ");
		linea2.setPadding(0,5,0,5);
		linea2.setTextColor(Color.parseColor("#FFFFFF"));
		linea2.setTextSize(15);
		linea2.setGravity(Gravity.CENTER_HORIZONTAL);
		tabla.addView(linea2,parametros);
		
		TextView nombres = new TextView(this);
		
		// When data.getPlayer() is 1 the user's name goes on the left, otherwise the rival's,
		// using the player number from reply field 16.
		if (data.getPlayer()==1) {
			nombres.setText(globalapp.user_firstname + "   |   " + globalapp.player2_name);
		} else {
			nombres.setText(globalapp.player2_name + "   |   " + globalapp.user_firstname);
		}
		nombres.setTextColor(Color.WHITE);
		nombres.setTextSize(15);
		nombres.setGravity(Gravity.CENTER_HORIZONTAL);
		
		tabla.addView(nombres,parametros);
		
		TextView linea = new TextView(this);
		linea.setText("_________________________");
		linea.setPadding(0,2,0,6);
		linea.setTextColor(Color.parseColor("#FFFFFF"));
		linea.setTextSize(15);
		linea.setGravity(Gravity.CENTER_HORIZONTAL);
		tabla.addView(linea,parametros);
		
		// Score is "_"-separated values read two at a time. Example: "15_12_30_28" gives "15 - 12"
		// and "30 - 28". The (n+1)<length test drops an odd leftover value, and an empty score
		// gives no lines.
		String[] score = data.getScore().split("[_]");
		
		if (score!=null) {
			for (int n=0;(n+1)<score.length;n=n+2) {
				TextView texto = new TextView(this);
				
				texto.setText(score[n+0] + " - " + score[n+1]);
				
				texto.setTextColor(Color.parseColor("#CCCCCC"));
				texto.setTextSize(13);
				texto.setGravity(Gravity.CENTER_HORIZONTAL);
				tabla.addView(texto,parametros);
			}		
		}
		
		tabla.setPadding(20,20,20,20);

		// The dialog title is language string 181.
		alert.setTitle(globalapp.get_lang(181));
		alert.setContentView(layout_principal,parametros2);
		alert.show();
	}
	
	
	/**
	 * Opens a dialog showing the chat history with an input box. Sending is fire-and-forget, and
	 * only failures produce a toast.
	 */
	public void clickMessage(View view) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);  
		
		final EditText input = new EditText(this);
		
		final TextView mensajes = new TextView(this);
		mensajes.setTextColor(Color.WHITE);
		mensajes.setPadding(10,10,10,10);
		
		LinearLayout layout_contenido = new LinearLayout(this);
		layout_contenido.setOrientation(LinearLayout.VERTICAL);
		layout_contenido.addView(mensajes);
		layout_contenido.addView(input);

		// The history is kept as HTML, so it is rendered rather than shown raw.
		mensajes.setText(Html.fromHtml(data.getMsgChat()));
		
		alert.setView(layout_contenido);
		
		alert.setPositiveButton(globalapp.get_lang(67), new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int whichButton) { 
			String value = input.getText().toString().trim();
			// HTML-escaped first, then URL-encoded for the query string. Example: "a&b" becomes
			// "a&amp;b" and then "a%26amp%3Bb".
			value = Uri.encode(TextUtils.htmlEncode(value)); // se codifica para enviarlo en la url
			
			// Blank or whitespace-only input sends nothing, because trim() leaves an empty string.
			if (!value.equals("")) {
			
			 	Handler hHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						    case 1:
						    	// A failed request shows language string 160. Case 2 shows the
						    	// same toast when field 1 is not "ok".
						    	Toast.makeText( getApplicationContext(), globalapp.get_lang(160) , Toast.LENGTH_SHORT).show();  
						        break;
						    case 2:
						    	String sData = (String)msg.obj;
						    	
						    	if (globalapp.response_ok(sData)) {
						    		String[] arreglo = sData.split("[|]");

						    		if (!arreglo[1].equals("ok")) {
						    			Toast.makeText( getApplicationContext(), globalapp.get_lang(160) , Toast.LENGTH_SHORT).show();
						    		}
						    	}
					    		
						        break;
						    default:
						        break;
						}
					}
			 	};
		 	
				HttpConnection mhttp = new HttpConnection(hHandler);
				mhttp.get(globalapp.url + "php/android_send_chatgame.php" + "?msg=" + value.toString());
		 	}
		 	
		 	// The dialog closes right away, without waiting for the server's reply.
		 	dialog.cancel(); 
			}
		});
			
		alert.setNegativeButton(globalapp.get_lang(13), new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int whichButton) { 
			dialog.cancel(); 
		}
		}); 
		
		alert.show();
		
		// Opening the dialog marks chat as read by resetting the button from green to black.
		buttonMessage.setBackgroundResource(R.drawable.button_black);
	}
	
	
	/**
	 * Sends action 1, the deck (mazo) action. Every click handler below follows this same pattern:
	 * check and start the click lockout, blank the clock, send the action, and apply the reply.
	 */
	public void clickMazo(View v) {
		if (data.getClickHabilitado()) {
			// Blocks further clicks on any action until mHabilitarClick runs 800 ms later; the
			// earlier pending re-enable is removed so the window restarts from this click.
			data.setClickHabilitado(false);
			mHandlerClick.removeCallbacks(mHabilitarClick);
			mHandlerClick.postDelayed(mHabilitarClick,800);
			
			// Blanks the clock from its next tick until the reply's field 13 sets a new time.
			data.setTiempoRestante(-1); // resetea el reloj
			
		 	Handler hHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					    case 1:
			    			// A failed request shows language string 133 followed by "...".
			    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					        break;
					    case 2:
					    	String sData = (String)msg.obj;
					    	
					    	if (globalapp.response_ok(sData)) {
					    		String[] arreglo = sData.split("[|]");

					    		// A reply with field 1 "error" leaves the screen unchanged. Others
					    		// are applied with reload=false, so no second poll loop is
					    		// started; the existing one continues.
					    		if (arreglo[1].equals("error")) {
					    			// ante un error no se cambia nada
					    		} else {
					    			api_game_procesa(sData.toString(),false);
					    		}
					    	} else {
				    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					    	}
					    	
					        break;
					    default:
					        break;
					}
				}
		 	};
		 	
			HttpConnection mhttp = new HttpConnection(hHandler);
			mhttp.get(globalapp.url + "php/accion_v34.php?action=1");
		}
	}
	
	
	/**
	 * Quiero sends action 2, with the same lockout, clock reset and reply handling as clickMazo.
	 */
	public void clickQuiero(View v) {
		if (data.getClickHabilitado()) {
			data.setClickHabilitado(false);
			mHandlerClick.removeCallbacks(mHabilitarClick);
			mHandlerClick.postDelayed(mHabilitarClick,800);
			
			data.setTiempoRestante(-1); // resetea el reloj
			
		 	Handler hHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					    case 1:
			    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					        break;
					    case 2:
					    	String sData = (String)msg.obj;
					    	
					    	if (globalapp.response_ok(sData)) {
					    		String[] arreglo = sData.split("[|]");

					    		if (arreglo[1].equals("error")) {
					    			// ante un error no se cambia nada
					    		} else {
					    			api_game_procesa(sData.toString(),false);
					    		}
					    	} else {
				    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					    	}
					    	
					        break;
					    default:
					        break;
					}
				}
		 	};
		 	
			HttpConnection mhttp = new HttpConnection(hHandler);
			mhttp.get(globalapp.url + "php/accion_v34.php?action=2");
		}
	}
	
	
	/**
	 * No quiero sends action 3, with the same flow as clickMazo.
	 */
	public void clickNoQuiero(View v) {
		if (data.getClickHabilitado()) {
			data.setClickHabilitado(false);
			mHandlerClick.removeCallbacks(mHabilitarClick);
			mHandlerClick.postDelayed(mHabilitarClick,800);
			
			data.setTiempoRestante(-1); // resetea el reloj
			
		 	Handler hHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					    case 1:
			    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					        break;
					    case 2:
					    	String sData = (String)msg.obj;
					    	
					    	if (globalapp.response_ok(sData)) {
					    		String[] arreglo = sData.split("[|]");

					    		if (arreglo[1].equals("error")) {
					    			// ante un error no se cambia nada
					    		} else {
					    			api_game_procesa(sData.toString(),false);
					    		}
					    	} else {
				    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					    	}
					    	
					        break;
					    default:
					        break;
					}
				}
		 	};
		 	
			HttpConnection mhttp = new HttpConnection(hHandler);
			mhttp.get(globalapp.url + "php/accion_v34.php?action=3");
		}
	}
	
	
	/**
	 * Envido sends action 4, with the same flow as clickMazo.
	 */
	public void clickEnvido(View v) {
		if (data.getClickHabilitado()) {
			data.setClickHabilitado(false);
			mHandlerClick.removeCallbacks(mHabilitarClick);
			mHandlerClick.postDelayed(mHabilitarClick,800);
			
			data.setTiempoRestante(-1); // resetea el reloj
			
		 	Handler hHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					    case 1:
			    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					        break;
					    case 2:
					    	String sData = (String)msg.obj;
					    	
					    	if (globalapp.response_ok(sData)) {
					    		String[] arreglo = sData.split("[|]");

					    		if (arreglo[1].equals("error")) {
					    			// ante un error no se cambia nada
					    		} else {
					    			api_game_procesa(sData.toString(),false);
					    		}
					    	} else {
				    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					    	}
					    	
					        break;
					    default:
					        break;
					}
				}
		 	};
		 	
			HttpConnection mhttp = new HttpConnection(hHandler);
			mhttp.get(globalapp.url + "php/accion_v34.php?action=4");
		}
	}
	
	
	/**
	 * Real envido sends action 5, with the same flow as clickMazo.
	 */
	public void clickRealEnvido(View v) {
		if (data.getClickHabilitado()) {
			data.setClickHabilitado(false);
			mHandlerClick.removeCallbacks(mHabilitarClick);
			mHandlerClick.postDelayed(mHabilitarClick,800);
			
			data.setTiempoRestante(-1); // resetea el reloj
			
		 	Handler hHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					    case 1:
			    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					        break;
					    case 2:
					    	String sData = (String)msg.obj;
					    	
					    	if (globalapp.response_ok(sData)) {
					    		String[] arreglo = sData.split("[|]");

					    		if (arreglo[1].equals("error")) {
					    			// ante un error no se cambia nada
					    		} else {
					    			api_game_procesa(sData.toString(),false);
					    		}
					    	} else {
				    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					    	}
					    	
					        break;
					    default:
					        break;
					}
				}
		 	};
		 	
			HttpConnection mhttp = new HttpConnection(hHandler);
			mhttp.get(globalapp.url + "php/accion_v34.php?action=5");
		}
	}
	
	
	/**
	 * Falta envido sends action 6, with the same flow as clickMazo.
	 */
	public void clickFaltaEnvido(View v) {
		if (data.getClickHabilitado()) {
			data.setClickHabilitado(false);
			mHandlerClick.removeCallbacks(mHabilitarClick);
			mHandlerClick.postDelayed(mHabilitarClick,800);
			
			data.setTiempoRestante(-1); // resetea el reloj
			
		 	Handler hHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					    case 1:
			    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					        break;
					    case 2:
					    	String sData = (String)msg.obj;
					    	
					    	if (globalapp.response_ok(sData)) {
					    		String[] arreglo = sData.split("[|]");

					    		if (arreglo[1].equals("error")) {
					    			// ante un error no se cambia nada
					    		} else {
					    			api_game_procesa(sData.toString(),false);
					    		}
					    	} else {
				    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					    	}
					    	
					        break;
					    default:
					        break;
					}
				}
		 	};
		 	
			HttpConnection mhttp = new HttpConnection(hHandler);
			mhttp.get(globalapp.url + "php/accion_v34.php?action=6");
		}
	}
	
	
	/**
	 * Truco sends action 7, with the same flow as clickMazo.
	 */
	public void clickTruco(View v) {
		if (data.getClickHabilitado()) {
			data.setClickHabilitado(false);
			mHandlerClick.removeCallbacks(mHabilitarClick);
			mHandlerClick.postDelayed(mHabilitarClick,800);
			
			data.setTiempoRestante(-1); // resetea el reloj
			
		 	Handler hHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					    case 1:
			    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					        break;
					    case 2:
					    	String sData = (String)msg.obj;
					    	
					    	if (globalapp.response_ok(sData)) {
					    		String[] arreglo = sData.split("[|]");

					    		if (arreglo[1].equals("error")) {
					    			// ante un error no se cambia nada
					    		} else {
					    			api_game_procesa(sData.toString(),false);
					    		}
					    	} else {
				    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					    	}
					    	
					        break;
					    default:
					        break;
					}
				}
		 	};
		 	
			HttpConnection mhttp = new HttpConnection(hHandler);
			mhttp.get(globalapp.url + "php/accion_v34.php?action=7");
		}	
	}
	
	
	/**
	 * Re-truco sends action 8, with the same flow as clickMazo.
	 */
	public void clickReTruco(View v) {
		if (data.getClickHabilitado()) {
			data.setClickHabilitado(false);
			mHandlerClick.removeCallbacks(mHabilitarClick);
			mHandlerClick.postDelayed(mHabilitarClick,800);
			
			data.setTiempoRestante(-1); // resetea el reloj
			
		 	Handler hHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					    case 1:
			    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					        break;
					    case 2:
					    	String sData = (String)msg.obj;
					    	
					    	if (globalapp.response_ok(sData)) {
					    		String[] arreglo = sData.split("[|]");

					    		if (arreglo[1].equals("error")) {
					    			// ante un error no se cambia nada
					    		} else {
					    			api_game_procesa(sData.toString(),false);
					    		}
					    	} else {
				    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					    	}
					    	
					        break;
					    default:
					        break;
					}
				}
		 	};
		 	
			HttpConnection mhttp = new HttpConnection(hHandler);
			mhttp.get(globalapp.url + "php/accion_v34.php?action=8");
		}
	}
	
	
	/**
	 * Vale 4 sends action 9, with the same flow as clickMazo.
	 */
	public void clickVale4(View v) {
		if (data.getClickHabilitado()) {
			data.setClickHabilitado(false);
			mHandlerClick.removeCallbacks(mHabilitarClick);
			mHandlerClick.postDelayed(mHabilitarClick,800);
			
			data.setTiempoRestante(-1); // resetea el reloj
			
		 	Handler hHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					    case 1:
			    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					        break;
					    case 2:
					    	String sData = (String)msg.obj;
					    	
					    	if (globalapp.response_ok(sData)) {
					    		String[] arreglo = sData.split("[|]");

					    		if (arreglo[1].equals("error")) {
					    			// ante un error no se cambia nada
					    		} else {
					    			api_game_procesa(sData.toString(),false);
					    		}
					    	} else {
				    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					    	}
					    	
					        break;
					    default:
					        break;
					}
				}
		 	};
		 	
			HttpConnection mhttp = new HttpConnection(hHandler);
			mhttp.get(globalapp.url + "php/accion_v34.php?action=9");
		}
	}
	

	/**
	 * Plays the first card with action 11. The card actions are numbered 11 to 13, apart from the
	 * button actions.
	 */
	public void clickCarta1(View v) {
		if (data.getClickHabilitado()) {
			data.setClickHabilitado(false);
			mHandlerClick.removeCallbacks(mHabilitarClick);
			mHandlerClick.postDelayed(mHabilitarClick,800);
			
			data.setTiempoRestante(-1); // resetea el reloj
			
		 	Handler hHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					    case 1:
			    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					        break;
					    case 2:
					    	String sData = (String)msg.obj;
					    	
					    	if (globalapp.response_ok(sData)) {
					    		String[] arreglo = sData.split("[|]");

					    		if (arreglo[1].equals("error")) {
					    			// ante un error no se cambia nada
					    		} else {
					    			api_game_procesa(sData.toString(),false);
					    		}
					    	} else {
				    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					    	}
					    	
					        break;
					    default:
					        break;
					}
				}
		 	};
		 	
			HttpConnection mhttp = new HttpConnection(hHandler);
			mhttp.get(globalapp.url + "php/accion_v34.php?action=11");
		}
	}	
			

	/**
	 * Plays the second card with action 12, with the same flow as clickMazo.
	 */
	public void clickCarta2(View v) {
		if (data.getClickHabilitado()) {
			data.setClickHabilitado(false);
			mHandlerClick.removeCallbacks(mHabilitarClick);
			mHandlerClick.postDelayed(mHabilitarClick,800);
			
			data.setTiempoRestante(-1); // resetea el reloj
			
		 	Handler hHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					    case 1:
			    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					        break;
					    case 2:
					    	String sData = (String)msg.obj;
					    	
					    	if (globalapp.response_ok(sData)) {
					    		String[] arreglo = sData.split("[|]");

					    		if (arreglo[1].equals("error")) {
					    			// ante un error no se cambia nada
					    		} else {
					    			api_game_procesa(sData.toString(),false);
					    		}
					    	} else {
				    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					    	}
					    	
					        break;
					    default:
					        break;
					}
				}
		 	};
		 	
			HttpConnection mhttp = new HttpConnection(hHandler);
			mhttp.get(globalapp.url + "php/accion_v34.php?action=12");
		}
	}
	
	
	/**
	 * Plays the third card with action 13, with the same flow as clickMazo.
	 */
	public void clickCarta3(View v) {
		if (data.getClickHabilitado()) {
			data.setClickHabilitado(false);
			mHandlerClick.removeCallbacks(mHabilitarClick);
			mHandlerClick.postDelayed(mHabilitarClick,800);
			
			data.setTiempoRestante(-1); // resetea el reloj
			
		 	Handler hHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					    case 1:
			    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					        break;
					    case 2:
					    	String sData = (String)msg.obj;
					    	
					    	if (globalapp.response_ok(sData)) {
					    		String[] arreglo = sData.split("[|]");

					    		if (arreglo[1].equals("error")) {
					    			// ante un error no se cambia nada
					    		} else {
					    			api_game_procesa(sData.toString(),false);
					    		}
					    	} else {
				    			Toast.makeText( getApplicationContext(), globalapp.get_lang(133) + "..." , Toast.LENGTH_SHORT).show();
					    	}
					    	
					        break;
					    default:
					        break;
					}
				}
		 	};
		 	
			HttpConnection mhttp = new HttpConnection(hHandler);
			mhttp.get(globalapp.url + "php/accion_v34.php?action=13");
		}
	}

	
	/**
	 * Applies one server reply. Field 1 chooses the case: "game" updates the whole table, "finish"
	 * shows the result, and "end" counts toward closing. When reload is true it then schedules the
	 * next poll.
	 */
	public void api_game_procesa(String salida, boolean reload) {
		
		if (data.getJugando()) {
			String[] arreglo = salida.split("[|]");
			
			String accion = arreglo[1];
 			
			if (accion.equals("game")) {
				// Any game reply resets the end counter, so only three "end" replies in a row
				// close the screen.
				reintentos = 0;
				
				if (primera_carga) {
					primera_carga = false;

					globalapp.player2_id = arreglo[4]; // id del rival
					
					txtNombreP1.setText(arreglo[5]);
					txtNombreP2.setText(arreglo[6]);
					
					// Avatar URLs from fields 7 and 8 go to imageurl with a 50 by 50 size, once
					// per match.
					new imageurl(arreglo[7],imgPlayer1,50,50);
					new imageurl(arreglo[8],imgPlayer2,50,50);	
				}
				
				// Remaining field layout: 9 and 10 points, 11 own cards, 13 time, 15 score, 16
				// player, 19 and 20 played cards, 22 to 27 cantado values, 28 and 29 accumulated
				// points, 30 round, 31 and 32 last actions, 33 truco turn.
				boolean beep = true;
				
				// Example: stored round 3 and field 30 "4" plays the deal sound, stores 4 and sets
				// beep false, so this reply's turn change is silent.
				if (data.getNumRonda()!=Integer.parseInt(arreglo[30])) { // nueva ronda
					playSound_reparte();
					data.setNumRonda(Integer.parseInt(arreglo[30]));
					beep = false; // reparto, evita el beep
				}
				
				// Puntos:
				
				data.setPuntos(Integer.parseInt(arreglo[9]),Integer.parseInt(arreglo[10]),imgPuntosP1,imgPuntosP2,txtPuntosP1,txtPuntosP2);
				
				// Cartas:
				
				data.setP1Cards(arreglo[11]);
				
				data.setP1CardsJugadas(arreglo[19],this);
				data.setP2CardsJugadas(arreglo[20],this);
				
				// Field 12 "1" gives the turn to the first side; any other value gives it to the
				// second.
				if (arreglo[12].equals("1")) {
					data.setTurno(true,false,imgTurnoP1,imgTurnoP2,textTurno,imgPlayer1,imgPlayer2,this,beep);
				} else {
					data.setTurno(false,true,imgTurnoP1,imgTurnoP2,textTurno,imgPlayer1,imgPlayer2,this,beep);
				}
				
				// Score:
				
				data.setScore(arreglo[15]);
				
				// Player:
				
				data.setPlayer(Integer.parseInt(arreglo[16]));
				
				// Truco:
				
				data.setTurnoTruco(Integer.parseInt(arreglo[33]));
				
				// Cantado:
				
				data.setCantado(Integer.parseInt(arreglo[22]),Integer.parseInt(arreglo[23]),
								Integer.parseInt(arreglo[24]),Integer.parseInt(arreglo[25]),
								Integer.parseInt(arreglo[26]),Integer.parseInt(arreglo[27]));
				
				// Puntos Acumulados:
				
				data.setPAcum(Integer.parseInt(arreglo[28]),Integer.parseInt(arreglo[29]),txtPuntosSi,txtPuntosNo);
				
				// Tiempo:
				
				data.setTiempoRestante(Integer.parseInt(arreglo[13]));
				
				// Ultima Accion:
				
				data.setAccion(Integer.parseInt(arreglo[31]),Integer.parseInt(arreglo[32]),shapeAccionP1,shapeAccionP2,txtAccionP1,txtAccionP2,this);
				
				// The time from field 13 is already stored, so the clock restarts 650 ms after
				// every reply. Removing first keeps a single tick loop.
				mHandlerTime.removeCallbacks(mUpdateTime);
				mHandlerTime.postDelayed(mUpdateTime,650);
				
				data.updateCards(imgP1C1,imgP1C2,imgP1C3,imgP1C1_2,imgP1C2_2,imgP1C3_2,imgP2C1,imgP2C2,imgP2C3);
				 
				// Buttons and card clickability are read after every datagame setter above has
				// run, so they reflect this reply.
				buttonMazo.setEnabled(data.allow_mazo());
				buttonQuiero.setEnabled(data.allow_quiero());
				buttonNoQuiero.setEnabled(data.allow_noquiero());
				buttonEnvido.setEnabled(data.allow_envido());
				buttonRealEnvido.setEnabled(data.allow_realenvido());
				buttonFaltaEnvido.setEnabled(data.allow_faltaenvido());
				buttonTruco.setEnabled(data.allow_truco());
				buttonReTruco.setEnabled(data.allow_retruco());
				buttonVale4.setEnabled(data.allow_vale4());
				
				imgP1C1.setClickable(data.allow_carta1());
				imgP1C2.setClickable(data.allow_carta2());
				imgP1C3.setClickable(data.allow_carta3());
			} else {
				// Clears jugando first, so the poll, chat and clock loops stop before the result
				// dialog appears.
				if (accion.equals("finish")) {
					data.setJugando(false);
					
					final LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT , android.view.ViewGroup.LayoutParams.WRAP_CONTENT );
					final LinearLayout.LayoutParams parametros2 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT , android.view.ViewGroup.LayoutParams.FILL_PARENT );
					
					final Dialog alert = new Dialog(this,android.R.style.Theme_Dialog);
					
					LinearLayout layout_principal = new LinearLayout(this);
					layout_principal.setOrientation(LinearLayout.VERTICAL);
					layout_principal.setGravity(Gravity.CENTER_HORIZONTAL);
					layout_principal.setPadding(10,10,10,10);

					TextView mensaje = new TextView(this);
		
					// Fields 2 and 3 are the two final scores, compared as ints. If either is 999
					// the message reports a win or loss by abandonment. A tie takes the losing
					// branch.
					if (Integer.parseInt(arreglo[2]) > Integer.parseInt(arreglo[3])) {
						if ((Integer.parseInt(arreglo[2]) != 999) && (Integer.parseInt(arreglo[3]) != 999)) {
							mensaje.setText("Ganaste " + arreglo[2] + " a " + arreglo[3] + " !");
						} else {
							mensaje.setText("Ganaste por abandono!");
						}
					} else {
						if ((Integer.parseInt(arreglo[2]) != 999) && (Integer.parseInt(arreglo[3]) != 999)) {
							mensaje.setText("Perdiste " + arreglo[3] + " a " + arreglo[2]);
						} else {
							mensaje.setText("Perdiste por abandono!");
						}
					}
					
					mensaje.setGravity(Gravity.CENTER_HORIZONTAL);
					mensaje.setTextSize(15);
					mensaje.setTextColor(Color.parseColor("#FFFFFF"));
					layout_principal.addView(mensaje,parametros);
		
		    		TextView linea2 = new TextView(this);
		    		linea2.setText(" ");
		    		linea2.setPadding(0,5,0,5);
		    		linea2.setTextSize(15);
		    		layout_principal.addView(linea2,parametros);
		    		
		    		LinearLayout layout_botones = new LinearLayout(this);
		    		layout_botones.setOrientation(LinearLayout.HORIZONTAL);
		    		layout_botones.setGravity(Gravity.CENTER_HORIZONTAL);
					
					Button continuar2 = new Button(this);
					continuar2.setText("Salir");
					continuar2.setBackgroundResource(R.drawable.button_black);
					continuar2.setTextColor(Color.WHITE);
					continuar2.setPadding(15,15,15,15);
					continuar2.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(final View v) {
						alert.cancel();

						quit();
					}
					});
					layout_botones.addView(continuar2,parametros);
					
					layout_principal.addView(layout_botones,parametros);
					
			    	alert.setTitle("Resultado final"); 
			    	alert.setContentView(layout_principal,parametros2);
			    	// The dialog cannot be cancelled, so "Salir", which calls quit(), is the only
			    	// way out.
			    	alert.setCancelable(false);
			      	
			    	// Any exception from show() is ignored; jugando is already false at that
			    	// point.
			    	try {
			    		alert.show();	
			    	} catch (Exception e) {
			    		
			    	}
					
				} else if(accion.equals("end")) {
					// Example: three consecutive "end" replies with no "game" between them reach
					// 3, stop play and post mQuit 1500 ms later.
					reintentos = reintentos + 1;
					if (reintentos == 3) { // 3 veces seguidas
						data.setJugando(false);
						Toast.makeText( getApplicationContext(), "El partido termino, o abandono uno de los jugadores" , Toast.LENGTH_LONG).show();
						mHandlerQuit.postDelayed(mQuit,1500); // cierra la partida
					}
				}
			}
			
	        // Only polls pass reload=true. Click replies pass false, so they never add a second
	        // poll loop.
	        if (reload) {
	        	if (data.getJugando()) {
	        		mHandlerApi.postDelayed(mUpdateApi,globalapp.delay_game);
	        	}
	        }
		}
	}
	

	/**
	 * Issues one poll of php/api.php. A valid reply goes to api_game_procesa, and failures retry
	 * at once while jugando.
	 */
	public void api_game(boolean reload) {
	 	Handler hHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				    case 1:
				        // A type 1 message retries immediately, with no delay or retry limit, as
				        // long as jugando is true.
				        if (data.getJugando()) {
				        	api_game(reload);
				        }
				        break;
				    case 2:
				    	String sData = (String)msg.obj;
				    	
				        if (data.getJugando()) {
					    	if (globalapp.response_ok(sData)) {
					    		api_game_procesa(sData,reload);
					    	} else {
					    		// A reply that fails response_ok is retried immediately, in the
					    		// same way.
					    		api_game(reload);
					    	}
				        }
				        break;
				    default:
				        break;
				}
				
			}
	 	};
	 	
	    HttpConnection mhttp = new HttpConnection(hHandler);
	    mhttp.get(globalapp.url + "php/api.php");
	}
	
}

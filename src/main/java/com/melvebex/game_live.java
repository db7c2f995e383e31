/*
 * Shows a live two-player card match as a read-only spectator screen by polling the server for the
 * state of the game whose id arrives in the launching Intent. The poll runs on the main looper:
 * mUpdateApi calls api_game, api_game's handler passes an accepted response to api_game_procesa,
 * and api_game_procesa schedules the next mUpdateApi while jugando stays true. Each response is a
 * pipe-separated record whose fields set the names, avatars, action banners, turn markers, score
 * images, cards and stage label. Short sounds play when an action or hand changes since the
 * previous poll. A finished game stops the loop and ends with either a result dialog or a toast
 * followed by a delayed quit.
 */
package com.melvebex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvebex.connection.HttpConnection;

/**
 * The Activity keeps the last seen actions and card strings so each poll can tell what changed and
 * play a sound only on that change.
 */
public class game_live extends Activity {
	
	/**
	 * Runs the polling Runnable; the first poll is posted from onCreate and later ones from
	 * api_game_procesa.
	 */
	private Handler mHandlerApi = new Handler();
	/**
	 * Runs the delayed mQuit after an "end" response, so a Toast can show before the Activity
	 * finishes.
	 */
	private Handler mHandlerQuit = new Handler();
	/**
	 * Master switch for polling: once false, mUpdateApi, api_game's retries and api_game_procesa
	 * all stop doing work.
	 */
	private boolean jugando = true;

	/**
	 * Set from the Intent extra; with the default 0, mUpdateApi never sends a request.
	 */
	private int game_id = 0;
	/**
	 * Lets avatar images be requested on the first "game" response only, not on every poll.
	 */
	private boolean load_images = true;
	/**
	 * Raw action codes from the previous poll, compared with the new codes so a sound plays only
	 * when a player's action changes.
	 */
	private String p1_accion_anterior = "";
	private String p2_accion_anterior = "";
	/**
	 * Raw "_"-joined card fields from the previous poll, used to pick a deal or card sound when a
	 * hand changes.
	 */
	private String p1_cartas = "";
	private String p2_cartas = "";

	private ImageButton buttonSound;
	private TextView txtNombreP1;
	private TextView txtNombreP2;
	private ImageView imgPlayer1;
	private ImageView imgPlayer2;
	private ImageView imgP1C1;
	private ImageView imgP1C2;
	private ImageView imgP1C3;
	private ImageView imgP2C1;
	private ImageView imgP2C2;
	private ImageView imgP2C3;
	private ImageView imgPuntosP1;
	private ImageView imgPuntosP2;
	private ImageView imgTurnoP1;
	private ImageView imgTurnoP2;
	private TextView txtAccionP1;
	private TextView txtAccionP2;
	private TextView txtEtapa;
	private TextView txtLive;

    /**
     * The wake lock keeps the screen bright while the match is watched; it is acquired in onResume
     * and released in onPause.
     */
    private PowerManager pm;
    private PowerManager.WakeLock wl;
	
	/**
	 * Binds every view, sets blank cards, zero scores, both turn markers off and empty labels so
	 * the screen looks neutral until the first response, then schedules the first poll one second
	 * later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_live);
		
		imgTurnoP1 = (ImageView) findViewById(R.id.imgTurnoP1);
		imgTurnoP2 = (ImageView) findViewById(R.id.imgTurnoP2);
		imgPlayer1 = (ImageView) findViewById(R.id.imgPlayer1);
		imgPlayer2 = (ImageView) findViewById(R.id.imgPlayer2);
		txtNombreP1 = (TextView) findViewById(R.id.txtNombreP1);
		txtNombreP2 = (TextView) findViewById(R.id.txtNombreP2);
		txtAccionP1 = (TextView) findViewById(R.id.txtAccionP1);
		txtAccionP2 = (TextView) findViewById(R.id.txtAccionP2);
		txtEtapa = (TextView) findViewById(R.id.txtEtapa);
		txtLive = (TextView) findViewById(R.id.txtLive);
		imgP1C1 = (ImageView) findViewById(R.id.imgP1C1);
		imgP1C2 = (ImageView) findViewById(R.id.imgP1C2);
		imgP1C3 = (ImageView) findViewById(R.id.imgP1C3);
		imgP2C1 = (ImageView) findViewById(R.id.imgP2C1);
		imgP2C2 = (ImageView) findViewById(R.id.imgP2C2);
		imgP2C3 = (ImageView) findViewById(R.id.imgP2C3);
		imgPuntosP1 = (ImageView) findViewById(R.id.imgPuntosP1);
		imgPuntosP2 = (ImageView) findViewById(R.id.imgPuntosP2);
		buttonSound = (ImageButton) findViewById(R.id.buttonSound);

		// The sound icon follows the shared globalapp.sound_state string; any value other than
		// "off" shows the "on" icon.
		if(globalapp.sound_state.equals("off")) {
			buttonSound.setImageResource(R.drawable.sound_off);
		}else{
			buttonSound.setImageResource(R.drawable.sound_on);
		}
		imgP1C1.setImageResource(R.drawable.c000);
		imgP1C2.setImageResource(R.drawable.c000);
		imgP1C3.setImageResource(R.drawable.c000);
		imgP2C1.setImageResource(R.drawable.c000);
		imgP2C2.setImageResource(R.drawable.c000);
		imgP2C3.setImageResource(R.drawable.c000);
		imgPuntosP1.setImageResource(R.drawable.puntos_0);
		imgPuntosP2.setImageResource(R.drawable.puntos_0);
		imgTurnoP1.setImageResource(R.drawable.turno_off);
		imgTurnoP2.setImageResource(R.drawable.turno_off);

		txtNombreP1.setText("");
		txtNombreP2.setText("");
		txtAccionP1.setText("");
		txtAccionP2.setText("");
		txtEtapa.setText("");
		// The live strip starts at #A00000 and is switched to #00A000 only after a response
		// reports the game as still running.
		txtLive.setBackgroundColor(Color.parseColor("#A00000"));
		txtAccionP1.setBackgroundColor(Color.parseColor("#00000000"));
		txtAccionP2.setBackgroundColor(Color.parseColor("#00000000"));
		
		// Falls back to 0 when the extra is absent, which keeps the polling loop from ever
		// requesting data.
		game_id = getIntent().getIntExtra("game_id",0);

        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is only created here; holding it waits for onResume, which runs after
        // onCreate.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");

        // Starts the poll cycle; later polls use globalapp.delay_game instead of this fixed
        // second.
        mHandlerApi.postDelayed(mUpdateApi, 1000);
	}
	
	/**
	 * Each run clears any queued copy of itself first, so at most one poll is waiting on
	 * mHandlerApi at a time.
	 */
	private Runnable mUpdateApi = new Runnable(){
		public void run() {
			mHandlerApi.removeCallbacks(mUpdateApi);
			// Polls with reload true so a processed "game" response schedules the following poll.
			if(jugando == true && game_id > 0) {
				api_game(true);
			}
		}
	};

	/**
	 * Releases the lock taken in onResume; the two calls must stay paired or release finds nothing
	 * held.
	 */
	@Override
	public void onPause() {
		wl.release();
		super.onPause();
	}
	@Override
	public void onResume() {
		wl.acquire();
		super.onResume();
	}
	
	/**
	 * Leaving the screen stops the whole poll cycle and finishes the Activity, so returning to it
	 * starts a fresh screen rather than resuming.
	 */
	@Override
	public void onStop() {
		// Cleared before the callbacks are removed so any HTTP response still in flight is ignored
		// by api_game's handler.
		jugando = false;
		mHandlerApi.removeCallbacks(mUpdateApi);
		mHandlerQuit.removeCallbacks(mQuit);
		super.finish();
		super.onStop();
	}
	
	/**
	 * Same teardown as onStop without the lifecycle call; used by the result dialog's button and
	 * by the delayed mQuit.
	 */
	public void quit() {
		jugando = false;
		mHandlerApi.removeCallbacks(mUpdateApi);
		mHandlerQuit.removeCallbacks(mQuit);
		super.finish();
	}
	
	private Runnable mQuit = new Runnable() {
		public void run() {
			quit();
		}
	};

	/**
	 * Each playSound helper checks the shared sound setting, creates a fresh MediaPlayer for one
	 * raw clip, releases it on completion and swallows any exception, so a failed sound never
	 * interrupts the update of the screen.
	 */
	private void playSound_mazo(Context ctx) {
		try{
			if(globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_mazo);
				mMediaPlayer.setLooping(false);
				// Releasing on completion lets each clip free its player without the Activity
				// keeping a reference, so overlapping clips each own their own player.
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		}catch(Exception ex){}
	}
	private void playSound_quiero(Context ctx) {
		try{
			if(globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_quiero);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		}catch(Exception ex){}
	}
	private void playSound_noquiero(Context ctx) {
		try{
			if(globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_noquiero);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		}catch(Exception ex){}
	}
	private void playSound_envido(Context ctx) {
		try{
			if(globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_envido);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		}catch(Exception ex){}
	}
	private void playSound_realenvido(Context ctx) {
		try{
			if(globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_realenvido);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		}catch(Exception ex){}
	}
	private void playSound_faltaenvido(Context ctx) {
		try{
			if(globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_faltaenvido);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		}catch(Exception ex){}
	}
	private void playSound_truco(Context ctx) {
		try{
			if(globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_truco);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		}catch(Exception ex){}
	}
	private void playSound_retruco(Context ctx) {
		try{
			if(globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_retruco);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		}catch(Exception ex){}
	}
	private void playSound_vale4(Context ctx) {
		try{
			if(globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_vale4);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		}catch(Exception ex){}
	}
	private void playSound_carta(Context ctx) {
		try{
			if(globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_carta);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		}catch(Exception ex){}
	}
	/**
	 * Unlike the other helpers it uses the Activity itself as the Context instead of taking a
	 * parameter.
	 */
	private void playSound_reparte() {
		try{
			if(globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(this, R.raw.sound_reparte);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Toggles the shared setting, so the change also affects every later sound check; any value
	 * other than "on" is treated as off and becomes "on".
	 */
	public void clickSound(View v) {
		if(globalapp.sound_state.equals("on")) {
			globalapp.sound_state = "off";
			buttonSound.setImageResource(R.drawable.sound_off);
		}else{
			globalapp.sound_state = "on";
			buttonSound.setImageResource(R.drawable.sound_on);
		}
	}

	/**
	 * Maps a card id from 0 to 40 to the drawable c0 to c40; any other id leaves the result at 0.
	 */
	public int get_imagename(int id) {
		int salida = 0;
		if(id==0) { salida = R.drawable.c0; }
		if(id==1) { salida = R.drawable.c1; }
		if(id==2) { salida = R.drawable.c2; }
		if(id==3) { salida = R.drawable.c3; }
		if(id==4) { salida = R.drawable.c4; }
		if(id==5) { salida = R.drawable.c5; }
		if(id==6) { salida = R.drawable.c6; }
		if(id==7) { salida = R.drawable.c7; }
		if(id==8) { salida = R.drawable.c8; }
		if(id==9) { salida = R.drawable.c9; }
		if(id==10) { salida = R.drawable.c10; }
		if(id==11) { salida = R.drawable.c11; }
		if(id==12) { salida = R.drawable.c12; }
		if(id==13) { salida = R.drawable.c13; }
		if(id==14) { salida = R.drawable.c14; }
		if(id==15) { salida = R.drawable.c15; }
		if(id==16) { salida = R.drawable.c16; }
		if(id==17) { salida = R.drawable.c17; }
		if(id==18) { salida = R.drawable.c18; }
		if(id==19) { salida = R.drawable.c19; }
		if(id==20) { salida = R.drawable.c20; }
		if(id==21) { salida = R.drawable.c21; }
		if(id==22) { salida = R.drawable.c22; }
		if(id==23) { salida = R.drawable.c23; }
		if(id==24) { salida = R.drawable.c24; }
		if(id==25) { salida = R.drawable.c25; }
		if(id==26) { salida = R.drawable.c26; }
		if(id==27) { salida = R.drawable.c27; }
		if(id==28) { salida = R.drawable.c28; }
		if(id==29) { salida = R.drawable.c29; }
		if(id==30) { salida = R.drawable.c30; }
		if(id==31) { salida = R.drawable.c31; }
		if(id==32) { salida = R.drawable.c32; }
		if(id==33) { salida = R.drawable.c33; }
		if(id==34) { salida = R.drawable.c34; }
		if(id==35) { salida = R.drawable.c35; }
		if(id==36) { salida = R.drawable.c36; }
		if(id==37) { salida = R.drawable.c37; }
		if(id==38) { salida = R.drawable.c38; }
		if(id==39) { salida = R.drawable.c39; }
		if(id==40) { salida = R.drawable.c40; }
		return salida;
	}

	
	/**
	 * Applies one server response to the screen: a "game" record updates every widget and may end
	 * the match with a dialog, an "end" record stops polling and quits after 1.5 seconds; any
	 * other action changes nothing but still lets the poll be rescheduled.
	 */
	public void api_game_procesa(String salida, boolean reload) {
		if(jugando == true) {
				// The pipe is wrapped in a character class because split takes a regex; element 0
				// is not read, and element 1 selects the branch.
				String[] arreglo = salida.split("[|]");
				String accion = arreglo[1];		
				if(accion.equals("game")) {
					//1: accion, 2: live, 3: username1, 4: username2, 5:picture1, 6:picture2, 7:action1, 8:action2, 9:turno0/1, 10:puntos 1, 11:puntos 2,
					//12:cartas1(0_0_0), 13:cartas2, 14: truco, 15: re truco, 16: vale 4

					txtNombreP1.setText(arreglo[3]);
					txtNombreP2.setText(arreglo[4]);

					// The flag is cleared before the requests start, so avatars are fetched once
					// per Activity even if later responses carry other URLs.
					if(load_images==true) {
						load_images = false;
						new imageurl(arreglo[5], imgPlayer1, 50, 50);
						new imageurl(arreglo[6], imgPlayer2, 50, 50);
					}

					// Action codes 1 to 9 and 99 each set a fixed label, color and sound, 0 clears
					// the banner, and each sound fires only if the code differs from the previous
					// poll's, so a repeated code stays silent.
					if(arreglo[7].equals("0")) { txtAccionP1.setText(""); txtAccionP1.setBackgroundColor(Color.TRANSPARENT); }
					if(arreglo[7].equals("1")) { txtAccionP1.setText("Mazo"); txtAccionP1.setBackgroundColor(Color.parseColor("#000000")); if(!p1_accion_anterior.equals(arreglo[7])) { playSound_mazo(this); } }
					if(arreglo[7].equals("2")) { txtAccionP1.setText("Quiero"); txtAccionP1.setBackgroundColor(Color.parseColor("#163c89")); if(!p1_accion_anterior.equals(arreglo[7])) { playSound_quiero(this); } }
					if(arreglo[7].equals("3")) { txtAccionP1.setText("No Quiero"); txtAccionP1.setBackgroundColor(Color.parseColor("#b01717")); if(!p1_accion_anterior.equals(arreglo[7])) { playSound_noquiero(this); } }
					if(arreglo[7].equals("4")) { txtAccionP1.setText("Envido"); txtAccionP1.setBackgroundColor(Color.parseColor("#163c89")); if(!p1_accion_anterior.equals(arreglo[7])) { playSound_envido(this); } }
					if(arreglo[7].equals("5")) { txtAccionP1.setText("Real Envido"); txtAccionP1.setBackgroundColor(Color.parseColor("#aaa21f")); if(!p1_accion_anterior.equals(arreglo[7])) { playSound_realenvido(this); } }
					if(arreglo[7].equals("6")) { txtAccionP1.setText("Falta Envido"); txtAccionP1.setBackgroundColor(Color.parseColor("#b01717")); if(!p1_accion_anterior.equals(arreglo[7])) { playSound_faltaenvido(this); } }
					if(arreglo[7].equals("7")) { txtAccionP1.setText("Truco"); txtAccionP1.setBackgroundColor(Color.parseColor("#163c89")); if(!p1_accion_anterior.equals(arreglo[7])) { playSound_truco(this); } }
					if(arreglo[7].equals("8")) { txtAccionP1.setText("Re Truco"); txtAccionP1.setBackgroundColor(Color.parseColor("#aaa21f")); if(!p1_accion_anterior.equals(arreglo[7])) { playSound_retruco(this); } }
					if(arreglo[7].equals("9")) { txtAccionP1.setText("Vale 4"); txtAccionP1.setBackgroundColor(Color.parseColor("#b01717")); if(!p1_accion_anterior.equals(arreglo[7])) { playSound_vale4(this); } }
					if(arreglo[7].equals("99")) { txtAccionP1.setText("Son buenas"); txtAccionP1.setBackgroundColor(Color.parseColor("#000000")); if(!p1_accion_anterior.equals(arreglo[7])) { playSound_quiero(this); } }
					// Every action field must be an integer for this parse; codes above 99 carry a
					// point value, e.g. 105 shows "   5 puntos   " with the "quiero" sound, while
					// 99 is not above 99 and keeps the "Son buenas" label.
					int puntos = Integer.parseInt(arreglo[7]);
					if(puntos>99) { txtAccionP1.setText("   "+(puntos-100)+" puntos   "); txtAccionP1.setBackgroundColor(Color.parseColor("#163c89")); if(!p1_accion_anterior.equals(arreglo[7])) { playSound_quiero(this); } }

					if(arreglo[8].equals("0")) { txtAccionP2.setText(""); txtAccionP2.setBackgroundColor(Color.TRANSPARENT); }
					if(arreglo[8].equals("1")) { txtAccionP2.setText("Mazo"); txtAccionP2.setBackgroundColor(Color.parseColor("#000000")); if(!p2_accion_anterior.equals(arreglo[8])) { playSound_mazo(this); } }
					if(arreglo[8].equals("2")) { txtAccionP2.setText("Quiero"); txtAccionP2.setBackgroundColor(Color.parseColor("#163c89")); if(!p2_accion_anterior.equals(arreglo[8])) { playSound_quiero(this); } }
					if(arreglo[8].equals("3")) { txtAccionP2.setText("No Quiero"); txtAccionP2.setBackgroundColor(Color.parseColor("#b01717")); if(!p2_accion_anterior.equals(arreglo[8])) { playSound_noquiero(this); } }
					if(arreglo[8].equals("4")) { txtAccionP2.setText("Envido"); txtAccionP2.setBackgroundColor(Color.parseColor("#163c89")); if(!p2_accion_anterior.equals(arreglo[8])) { playSound_envido(this); } }
					if(arreglo[8].equals("5")) { txtAccionP2.setText("Real Envido"); txtAccionP2.setBackgroundColor(Color.parseColor("#aaa21f")); if(!p2_accion_anterior.equals(arreglo[8])) { playSound_realenvido(this); } }
					if(arreglo[8].equals("6")) { txtAccionP2.setText("Falta Envido"); txtAccionP2.setBackgroundColor(Color.parseColor("#b01717")); if(!p2_accion_anterior.equals(arreglo[8])) { playSound_faltaenvido(this); } }
					if(arreglo[8].equals("7")) { txtAccionP2.setText("Truco"); txtAccionP2.setBackgroundColor(Color.parseColor("#163c89")); if(!p2_accion_anterior.equals(arreglo[8])) { playSound_truco(this); } }
					if(arreglo[8].equals("8")) { txtAccionP2.setText("Re Truco"); txtAccionP2.setBackgroundColor(Color.parseColor("#aaa21f")); if(!p2_accion_anterior.equals(arreglo[8])) { playSound_retruco(this); } }
					if(arreglo[8].equals("9")) { txtAccionP2.setText("Vale 4"); txtAccionP2.setBackgroundColor(Color.parseColor("#b01717")); if(!p2_accion_anterior.equals(arreglo[8])) { playSound_vale4(this); } }
					if(arreglo[8].equals("99")) { txtAccionP2.setText("Son buenas"); txtAccionP2.setBackgroundColor(Color.parseColor("#000000")); if(!p2_accion_anterior.equals(arreglo[8])) { playSound_quiero(this); } }
					puntos = Integer.parseInt(arreglo[8]);
					if(puntos>99) { txtAccionP2.setText("   "+(puntos-100)+" puntos   "); txtAccionP2.setBackgroundColor(Color.parseColor("#163c89")); if(!p2_accion_anterior.equals(arreglo[8])) { playSound_quiero(this); } }

					// Stored after both players are handled so the next poll compares against this
					// poll's codes.
					p1_accion_anterior = arreglo[7].toString();
					p2_accion_anterior = arreglo[8].toString();
					
					// "0" marks player one's turn, "1" player two's, and any other value turns
					// both markers off.
					if(arreglo[9].equals("0")) { imgTurnoP1.setImageResource(R.drawable.turno_on); imgTurnoP2.setImageResource(R.drawable.turno_off); }
					else if(arreglo[9].equals("1")) { imgTurnoP1.setImageResource(R.drawable.turno_off); imgTurnoP2.setImageResource(R.drawable.turno_on); }
					else { imgTurnoP1.setImageResource(R.drawable.turno_off); imgTurnoP2.setImageResource(R.drawable.turno_off); }
					
					// Scores pick a fixed image: 0 to 14 map one to one, 15 and above all show
					// puntos_15, e.g. 22 shows puntos_15; a negative score leaves the previous
					// image.
					int p1_puntos = Integer.parseInt(arreglo[10]);
					int p2_puntos = Integer.parseInt(arreglo[11]);
					if(p1_puntos==0) { imgPuntosP1.setImageResource(R.drawable.puntos_0); }
					if(p1_puntos==1) { imgPuntosP1.setImageResource(R.drawable.puntos_1); }
					if(p1_puntos==2) { imgPuntosP1.setImageResource(R.drawable.puntos_2); }
					if(p1_puntos==3) { imgPuntosP1.setImageResource(R.drawable.puntos_3); }
					if(p1_puntos==4) { imgPuntosP1.setImageResource(R.drawable.puntos_4); }
					if(p1_puntos==5) { imgPuntosP1.setImageResource(R.drawable.puntos_5); }
					if(p1_puntos==6) { imgPuntosP1.setImageResource(R.drawable.puntos_6); }
					if(p1_puntos==7) { imgPuntosP1.setImageResource(R.drawable.puntos_7); }
					if(p1_puntos==8) { imgPuntosP1.setImageResource(R.drawable.puntos_8); }
					if(p1_puntos==9) { imgPuntosP1.setImageResource(R.drawable.puntos_9); }
					if(p1_puntos==10) { imgPuntosP1.setImageResource(R.drawable.puntos_10); }
					if(p1_puntos==11) { imgPuntosP1.setImageResource(R.drawable.puntos_11); }
					if(p1_puntos==12) { imgPuntosP1.setImageResource(R.drawable.puntos_12); }
					if(p1_puntos==13) { imgPuntosP1.setImageResource(R.drawable.puntos_13); }
					if(p1_puntos==14) { imgPuntosP1.setImageResource(R.drawable.puntos_14); }
					if(p1_puntos>=15) { imgPuntosP1.setImageResource(R.drawable.puntos_15); }
					if(p2_puntos==0) { imgPuntosP2.setImageResource(R.drawable.puntos_0); }
					if(p2_puntos==1) { imgPuntosP2.setImageResource(R.drawable.puntos_1); }
					if(p2_puntos==2) { imgPuntosP2.setImageResource(R.drawable.puntos_2); }
					if(p2_puntos==3) { imgPuntosP2.setImageResource(R.drawable.puntos_3); }
					if(p2_puntos==4) { imgPuntosP2.setImageResource(R.drawable.puntos_4); }
					if(p2_puntos==5) { imgPuntosP2.setImageResource(R.drawable.puntos_5); }
					if(p2_puntos==6) { imgPuntosP2.setImageResource(R.drawable.puntos_6); }
					if(p2_puntos==7) { imgPuntosP2.setImageResource(R.drawable.puntos_7); }
					if(p2_puntos==8) { imgPuntosP2.setImageResource(R.drawable.puntos_8); }
					if(p2_puntos==9) { imgPuntosP2.setImageResource(R.drawable.puntos_9); }
					if(p2_puntos==10) { imgPuntosP2.setImageResource(R.drawable.puntos_10); }
					if(p2_puntos==11) { imgPuntosP2.setImageResource(R.drawable.puntos_11); }
					if(p2_puntos==12) { imgPuntosP2.setImageResource(R.drawable.puntos_12); }
					if(p2_puntos==13) { imgPuntosP2.setImageResource(R.drawable.puntos_13); }
					if(p2_puntos==14) { imgPuntosP2.setImageResource(R.drawable.puntos_14); }
					if(p2_puntos>=15) { imgPuntosP2.setImageResource(R.drawable.puntos_15); }

					// Each card field must hold at least three "_"-separated ids; "0_0_0_" splits
					// into three "0"s because split drops the trailing empty string.
					String[] p1_cartas_arr = arreglo[12].split("[_]");
					String[] p2_cartas_arr = arreglo[13].split("[_]");
					imgP1C1.setImageResource(get_imagename(Integer.parseInt(p1_cartas_arr[0])));
					imgP1C2.setImageResource(get_imagename(Integer.parseInt(p1_cartas_arr[1])));
					imgP1C3.setImageResource(get_imagename(Integer.parseInt(p1_cartas_arr[2])));
					imgP2C1.setImageResource(get_imagename(Integer.parseInt(p2_cartas_arr[0])));
					imgP2C2.setImageResource(get_imagename(Integer.parseInt(p2_cartas_arr[1])));
					imgP2C3.setImageResource(get_imagename(Integer.parseInt(p2_cartas_arr[2])));
					// Only one sound plays per poll: player two's hand is checked only when player
					// one's is unchanged, and a change to "0_0_0_" plays the deal sound instead of
					// the card sound.
					if(!p1_cartas.equals(arreglo[12])) {
						if(arreglo[12].equals("0_0_0_")) {
							playSound_reparte();
						}else{
							playSound_carta(this);
						}
					}else{
						if(!p2_cartas.equals(arreglo[13])) {
							if(arreglo[13].equals("0_0_0_")) {
								playSound_reparte();
							}else{
								playSound_carta(this);
							}
						}
					}
					// Saved after the comparison so the next poll detects the next change.
					p1_cartas = arreglo[12].toString();
					p2_cartas = arreglo[13].toString();

					// The highest raise whose field is "2" wins, so a "2" in field 16 shows the
					// vale 4 stage even if fields 14 and 15 are also "2".
					if(arreglo[16].equals("2")) {
						txtEtapa.setText("Jugando Vale 4");
					}else if(arreglo[15].equals("2")) {
						txtEtapa.setText("Jugando Re Truco");
					}else if(arreglo[14].equals("2")) {
						txtEtapa.setText("Jugando Truco");
					}else{
						txtEtapa.setText("");
					}

					// Live state "2" means the match is over; any other value marks it live and
					// leaves polling running.
					if(arreglo[2].equals("2")) {

						// Cleared before the dialog is built so the reschedule check at the end of
						// this method stops the poll cycle.
						jugando = false;

						txtLive.setBackgroundColor(Color.parseColor("#A00000"));


						LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
						LinearLayout.LayoutParams parametros2 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );

						// The dialog is built in code with a message, a blank spacer line and a
						// single "Salir" button.
						final Dialog alert = new Dialog(this, android.R.style.Theme_Dialog);

						LinearLayout layout_principal = new LinearLayout(this);
						layout_principal.setOrientation(LinearLayout.VERTICAL);
						layout_principal.setGravity(Gravity.CENTER_HORIZONTAL);
						layout_principal.setPadding(10,10,10,10);

						TextView mensaje = new TextView(this);
						// The player with the higher score is named winner, and a tie falls to
						// player two; a score of 999 on either side replaces the score line with a
						// win by abandonment, e.g. 999 against 4 names player one.
						if(Integer.parseInt(arreglo[10])>Integer.parseInt(arreglo[11])) { 
							if ( Integer.parseInt(arreglo[10]) != 999 && Integer.parseInt(arreglo[11]) != 999 ) {
								mensaje.setText(arreglo[3]+" gano "+arreglo[10]+" a "+arreglo[11]);
							} else {
								mensaje.setText(arreglo[3]+" gano por abandono");
							}
						} else { 
							if ( Integer.parseInt(arreglo[10]) != 999 && Integer.parseInt(arreglo[11]) != 999 ) {
								mensaje.setText(arreglo[4]+" gano "+arreglo[11]+" a "+arreglo[10]);
							} else {
								mensaje.setText(arreglo[4]+" gano por abandono");
							}
						}
						mensaje.setGravity(Gravity.CENTER_HORIZONTAL);
						mensaje.setTextSize(15);
						mensaje.setTextColor(Color.parseColor("#FFFFFF"));
						layout_principal.addView(mensaje,parametros);

						TextView linea2 = new TextView(this);
						linea2.setText(" ");
						linea2.setPadding(0, 5, 0, 5);
						linea2.setTextSize(15);
						layout_principal.addView(linea2,parametros);

						LinearLayout layout_botones = new LinearLayout(this);
						layout_botones.setOrientation(LinearLayout.HORIZONTAL);
						layout_botones.setGravity(Gravity.CENTER_HORIZONTAL);

						Button continuar2 = new Button(this);
						continuar2.setText("Salir");
						continuar2.setBackgroundResource(R.drawable.button_black);
						continuar2.setTextColor(Color.WHITE);
						continuar2.setPadding(15, 15, 15, 15);
						// Dismisses the dialog and runs quit, which finishes the Activity.
						continuar2.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								alert.cancel();
								quit();
							}
						});
						layout_botones.addView(continuar2,parametros);

						layout_principal.addView(layout_botones,parametros);

						alert.setTitle("Resultado final");
						alert.setContentView(layout_principal,parametros2);
						// Not cancelable, so the only way out is the "Salir" button.
						alert.setCancelable(false);
						alert.show();
					}else{
						txtLive.setBackgroundColor(Color.parseColor("#00A000"));
					}
					
				}else if(accion.equals("end")) {
					// An "end" record stops polling, shows a toast, and lets mQuit finish the
					// screen 1.5 seconds later so the toast has time to appear.
					jugando = false;
					txtLive.setBackgroundColor(Color.parseColor("#A00000"));
					Toast.makeText(getApplicationContext(), "El partido ha finalizado", Toast.LENGTH_LONG).show();
					mHandlerQuit.postDelayed(mQuit, 1500);
				}

			// Only a reload call while the match is still running queues the next poll, after
			// globalapp.delay_game milliseconds.
			if(reload == true && jugando == true) {
				mHandlerApi.postDelayed(mUpdateApi, globalapp.delay_game);
			}
		}
	}

	/**
	 * Sends one GET for the current game id and handles the reply on a Handler created on the
	 * calling thread; failed or rejected replies start a new request at once, with no delay, for
	 * as long as jugando is true.
	 */
	public 	void api_game(final boolean reload) {
		@SuppressLint("HandlerLeak") Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 1: // request failed
					if (jugando) {
						// A failure retries straight away and keeps the same reload flag, so the
						// retry still reschedules polling once it succeeds.
						api_game(reload);
					}
					break;
				case 2: // request succeeded
					String response = (String) message.obj;
					if (jugando) {
						// Only responses accepted by globalapp.response_ok reach the parser; any
						// other response is requested again.
						if (globalapp.response_ok(response)) {
							api_game_procesa(response, reload);
						} else {
							api_game(reload);
						}
					}
					break;
				}
			}
		};
		// The connection reports back through the handler above; the game id is appended as the
		// only query parameter.
		HttpConnection connection = new HttpConnection(handler);
		connection.get(globalapp.url + "php/api_live.php?game_id="+game_id);
	}

}

/*
 * Runs the players' waiting room as a tab screen, where each tab opens another lobby activity,
 * while a set of Handler timers polls the server. Each timer calls HttpConnection with a Handler
 * that gets what 2 with the reply text in obj, or what 1, and the pipe-separated reply is parsed
 * into static fields of globalapp that this screen and the others share. One timer opens a live
 * game when globalapp.live_id is set, one offers to resume or abandon a game in progress, and
 * others refresh user stats, server settings and a tournament reminder. The timers are cancelled
 * in onDestroy and in quit(), and quit() is the only path that really closes the lobby, because
 * finish() is overridden to do nothing.
 */
package com.melvebex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.melvebex.connection.HttpConnection;
import com.melvebex.facebook.BaseDialogListener;
import com.melvebex.facebook.Facebook;

/*
 * Class Descripcion
 * Sección de la sala de espera de los jugadores
 */
public class lobby extends TabActivity {
    /**
     * Promo page shown by mAlertBox; it is only created in onCreate when the alert box is due, and
     * stays null otherwise.
     */
    private WebView wb;
	private TabHost tabHost;

	//inicializacion de los handlers que se van a utilizar para las acciones intermedias
	private Handler mHandlerCheckServer = new Handler(); //Handler que chequea el servidor
	/**
	 * Each timer has its own Handler, so removeCallbacks on one never cancels another.
	 */
	private Handler mHandlerGetUser = new Handler(); //Handler que va a obtener los datos del usuario
	private Handler mHandlerReloadGame = new Handler();//Handler que recupera una partida en curso
	private Handler mHandlerAbandonar = new Handler();
	private Handler mHandlerAlertBox = new Handler();
	private Handler mHandlerTorneo = new Handler();
	private Handler mHandlerLive = new Handler();
	/**
	 * Used only for the optional publish dialog at the end of onCreate.
	 */
	private Facebook mFacebook;
	/**
	 * Text for the post's description, read from the "publicar" extra; getStringExtra gives null
	 * when the extra is missing.
	 */
	private String publicar="";
	/**
	 * False only between choosing info or help in the menu and the next onStop, which sets it back
	 * to true.
	 */
	private boolean finalizar = true;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();

        setContentView(R.layout.lobby);

		//elimino si hay handlers corriendo
		mHandlerCheckServer.removeCallbacks(mCheckServer);
		// Together with the line above, these drop any queued runs before the timers are posted
		// further down, so each runnable is queued only once.
		mHandlerGetUser.removeCallbacks(mGetUser);
		mHandlerReloadGame.removeCallbacks(mReloadGame);
		mHandlerAbandonar.removeCallbacks(mAbandonar);
		mHandlerTorneo.removeCallbacks(mTorneo);
		mHandlerLive.removeCallbacks(mLive);

		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");

        Intent intentTab1 = new Intent().setClass(this, lobby_online.class);
        Intent intentTab2 = new Intent().setClass(this, lobby_ranking.class);
        Intent intentTab3 = new Intent().setClass(this, lobby_profile.class);
        Intent intentTab4 = new Intent().setClass(this, lobby_tables.class);
        Intent intentTab6 = new Intent().setClass(this, lobby_chat.class);
		Intent intentTab7 = new Intent().setClass(this, lobby_torneo.class);

		tabHost = (TabHost)findViewById(android.R.id.tabhost);
        TabHost.TabSpec TabSpec1 = tabHost.newTabSpec("tid1");
        TabHost.TabSpec TabSpec2 = tabHost.newTabSpec("tid2");
        TabHost.TabSpec TabSpec3 = tabHost.newTabSpec("tid3");
        TabHost.TabSpec TabSpec4 = tabHost.newTabSpec("tid4");
        TabHost.TabSpec TabSpec6 = tabHost.newTabSpec("tid6");
		TabHost.TabSpec TabSpec7 = tabHost.newTabSpec("tid7");


		// Tab labels come from globalapp.get_lang by index, so they follow the user's language.
		TabSpec1.setIndicator(globalapp.get_lang(56),res.getDrawable(R.drawable.users32)).setContent(intentTab1);
        TabSpec2.setIndicator(globalapp.get_lang(57),res.getDrawable(R.drawable.linedpaper32)).setContent(intentTab2);
        TabSpec3.setIndicator(globalapp.get_lang(65),res.getDrawable(R.drawable.contactcard32)).setContent(intentTab3);
        TabSpec4.setIndicator(globalapp.get_lang(94),res.getDrawable(R.drawable.check32_2)).setContent(intentTab4);
		TabSpec6.setIndicator(globalapp.get_lang(66),res.getDrawable(R.drawable.chat32)).setContent(intentTab6);
		TabSpec7.setIndicator(globalapp.get_lang(164),res.getDrawable(R.drawable.torneo32)).setContent(intentTab7);

        // Tabs are added in the order 1, 2, 3, 6, 4, 7, so the index in the tab widget differs
        // from the number in the tag from the fourth tab on.
        tabHost.addTab(TabSpec1);
        tabHost.addTab(TabSpec2);
        tabHost.addTab(TabSpec3);
		tabHost.addTab(TabSpec6);
		tabHost.addTab(TabSpec4);
		// show_tournament is read only here, so a new value from mCheckServer takes effect on the
		// next onCreate.
		if (globalapp.show_tournament == 1)
			tabHost.addTab(TabSpec7);

		// All tabs get translucent white with grey text, and then the current one is set to a more
		// opaque white with black text; the listener below does the same on every change.
		for(int i=0;i<tabHost.getTabWidget().getTabCount();i++)
		{
			tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#33FFFFFF"));
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(Color.parseColor("#333333"));
		}

		TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
		tv.setTextColor(Color.parseColor("#000000"));

		tabHost.getCurrentTabView().setBackgroundColor(Color.parseColor("#88FFFFFF"));

		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				for(int i=0;i<tabHost.getTabWidget().getTabCount();i++)
				{
					tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#33FFFFFF"));
					TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
					tv.setTextColor(Color.parseColor("#333333"));
				}

				TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
				tv.setTextColor(Color.parseColor("#000000"));

				tabHost.getCurrentTabView().setBackgroundColor(Color.parseColor("#88FFFFFF"));
			}
		});


		// The default index 4 is the fifth tab added, the tables screen (tid4), because tid6 was
		// added before it. An index outside the range is handled by TabHost itself.
		int tab_select = getIntent().getIntExtra("tab_select", 4);
		int publicar_st = getIntent().getIntExtra("publicar_st", 0);
		publicar = getIntent().getStringExtra("publicar");
		tabHost.setCurrentTab(tab_select);



		// Start times: live-game poll after 0.5 s, user data after 0.5 s, game reload after 1 s,
		// server check after 60 s. Each runnable then decides for itself whether to post again.
		mHandlerLive.postDelayed(mLive, 500);
        mHandlerCheckServer.postDelayed(mCheckServer, 60000); // Launch periodic timer
        mHandlerGetUser.postDelayed(mGetUser, 500); // Launch periodic timer
        mHandlerReloadGame.postDelayed(mReloadGame, 1000); // Launch periodic timer


        // showed_lobby_alertbox is static in globalapp, so the promo is shown at most once per
        // process even if the lobby is created again.
        if (globalapp.show_lobby_alertbox == 1 && globalapp.showed_lobby_alertbox==false)
        {
        	globalapp.showed_lobby_alertbox = true;
            mHandlerAlertBox.postDelayed(mAlertBox, 2500);
            wb = new WebView(this);
            // Loading starts now, so the page has 2.5 s to load before mAlertBox puts this view
            // into the dialog.
            wb.loadUrl(globalapp.url+ "php/android_lobby_promo.php?lang="+globalapp.user_lang+"&user_id="+globalapp.user_uid+"&shop="+globalapp.shop);
		}

		// Posting is only asked for when the caller sets publicar_st to 1. The link depends on
		// globalapp.shop, and any other shop value sends no link.
		if (publicar_st == 1)
		{
			Bundle parameters = new Bundle();
		    parameters.putString("app_id", "YOUR_FACEBOOK_APP_ID");
			parameters.putString("picture", globalapp.url+ "images/logo_fb.jpg");

			if (globalapp.shop.equals("android"))
				parameters.putString("link", "https://market.android.com/details?id=com.games.rummyfull");
			else if (globalapp.shop.equals("amazon"))
				parameters.putString("link", globalapp.url_app_paid_amazon);

			// The caption is the user's first name followed by a localized text.
			parameters.putString("name", globalapp.get_lang(142));
			parameters.putString("description", publicar);
			parameters.putString("caption", globalapp.user_firstname + " " + globalapp.get_lang(163));
			mFacebook.dialog(this, "stream.publish", parameters, new SampleDialogListener());
		}

		// Clears the tournament wait flags, so the mTorneo reminder stays silent until
		// globalapp.torneo_esperando is set again.
		globalapp.torneo_esperando = false;
		globalapp.torneo_esperando_cancel = false;

		mHandlerTorneo.postDelayed(mTorneo, 20000);
	}

	/**
	 * Passed to the publish dialog. onComplete does nothing, so a completed post leaves the lobby
	 * as it is.
	 */
	public class SampleDialogListener extends BaseDialogListener {
		public void onComplete(Bundle values) {
	    }
	}

	/**
	 * After info or help, finalizar is false for the stop that follows and is reset here. Any
	 * other stop takes the finish() branch, which is this class's own empty override.
	 */
	public void onStop()
	{
		if (finalizar)
			finish();
		else
			finalizar = true;
		super.onStop();
	}

	public void onPause()
	{
		super.onPause();
	}

	/**
	 * A lobby that the system destroys without quit() stops its timers here, so they neither hold
	 * it nor run beside the recreated lobby's.
	 */
	public void onDestroy()
	{
		mHandlerCheckServer.removeCallbacks(mCheckServer);
		mHandlerGetUser.removeCallbacks(mGetUser);
		mHandlerReloadGame.removeCallbacks(mReloadGame);
		mHandlerAbandonar.removeCallbacks(mAbandonar);
		mHandlerTorneo.removeCallbacks(mTorneo);
		mHandlerLive.removeCallbacks(mLive);
		super.onDestroy();
	}

	/**
	 * Left empty, so finish() calls, including the one in onStop, don't close the lobby. quit()
	 * closes it through super.finish().
	 */
	public void finish()
	{
	}

	/**
	 * Called from the exit menu item. It stops every timer before closing, so nothing polls the
	 * server after the lobby has gone.
	 */
	public void quit()
	{
		mHandlerCheckServer.removeCallbacks(mCheckServer);
		mHandlerGetUser.removeCallbacks(mGetUser);
		mHandlerReloadGame.removeCallbacks(mReloadGame);
		mHandlerAbandonar.removeCallbacks(mAbandonar);
		mHandlerTorneo.removeCallbacks(mTorneo);
		mHandlerLive.removeCallbacks(mLive);

		// Tells code that reads globalapp that the user left while a tournament wait may be
		// pending.
		globalapp.torneo_esperando_cancel = true;

		// super.finish() is needed because this class's own finish() does nothing.
		super.finish();
		super.onStop();
	}

    /**
     * Message 2 carries the response string in obj. Message 1 and a response that fails
     * response_ok bring the 30 s timer forward, so the request is made again after 500 ms.
     */
    public void get_user()
    {
		// A new Handler for each request, so each reply is matched to its own call.
		Handler h = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case 2:
					String response = (String) msg.obj;
					if(globalapp.response_ok(response))
					{
						// "[|]" is a character class, so the pipe is split on literally instead of
						// being read as regex alternation. Field 0 is not read here.
						String[] temp = response.split("[|]");
						// Reading up to temp[20] needs at least 21 fields, and Integer.parseInt
						// throws on a non-numeric value in fields 18 to 20.
						if (temp[1].equals("ok"))
						{
							globalapp.user_puntos = temp[6];
							globalapp.user_partidos_jugados = temp[7];
							globalapp.user_partidos_ganados = temp[8];
							globalapp.user_partidos_perdidos = temp[9];
							globalapp.tournament_win = temp[11];
							globalapp.tournament_round = temp[12];
							globalapp.user_rank = temp[13];
							globalapp.user_rank_dia = temp[14];
							globalapp.user_rank_semana = temp[15];
							globalapp.user_rank_torneos = temp[16];
							globalapp.user_partidos_racha = temp[17];
							globalapp.user_limite_partidos = Integer.parseInt(temp[18]);

							// Example: server says 12 and user_last_pm is 10, so the toast shows
							// and 12 is stored. A later reply of 12 shows no toast.
							if (Integer.parseInt(temp[19]) > globalapp.user_last_pm)
							{
								globalapp.user_last_pm = Integer.parseInt(temp[19]);
								Toast.makeText(getApplicationContext(), globalapp.get_lang(178), Toast.LENGTH_LONG).show();
							}
							globalapp.user_num_pm = Integer.parseInt(temp[20]);
						}
					}
					else
					{
						mHandlerGetUser.removeCallbacks(mGetUser);
						mHandlerGetUser.postDelayed(mGetUser, 500);
					}	
				break;
				case 1:
					mHandlerGetUser.removeCallbacks(mGetUser);
					mHandlerGetUser.postDelayed(mGetUser, 500);
				break;
				}
			}
		};
		HttpConnection hc=new HttpConnection(h);
		hc.get(globalapp.url + "php/get_user.php?user_id=" + globalapp.user_uid);
    }

    /*
     * Funciones de tiempo con las que se van a controlar las acciones a lo largo de este intervalo
     */
    private Runnable mTorneo = new Runnable() {
        // Runs every 20 s for the life of the lobby and only shows the toast while a tournament
        // wait is flagged.
        public void run() {
			if (globalapp.torneo_esperando)
			{
				Toast.makeText(getApplicationContext(), globalapp.get_lang(96) + " ("+globalapp.get_lang(45)+")", Toast.LENGTH_SHORT).show();
			}
			mHandlerTorneo.postDelayed(mTorneo, 20000); // Launch periodic timer
	    }
    };

	private Runnable mLive = new Runnable() {
		public void run() {
			// Polled every 500 ms. live_id is reset to 0 before starting game_live, so the next
			// tick doesn't open the same game again.
			if (globalapp.live_id > 0)
			{
				Intent myIntent = new Intent(getApplicationContext(), game_live.class);
				myIntent.putExtra("game_id", globalapp.live_id);
				globalapp.live_id = 0;
				startActivityForResult(myIntent, 0);

			}
			mHandlerLive.postDelayed(mLive, 500); // Launch periodic timer
		}
	};

	private Runnable mGetUser = new Runnable() {
        public void run() {
	        get_user();
			// Reposting after get_user() keeps a 30 s cycle. A failed reply in get_user replaces
			// this pending run with one at 500 ms.
			mHandlerGetUser.postDelayed(mGetUser, 30000); // Launch periodic timer
	    }
    }; //cada 30 seg

    private Runnable mCheckServer = new Runnable() {
        public void run() {
        	// On a good reply nothing is posted again, so after the first success the check runs
        	// only once per onCreate. Failures retry every 500 ms.
        	Handler h = new Handler()
    		{
    			public void handleMessage(Message msg)
    			{
    				switch(msg.what)
    				{
    				case 2:
    					String response = (String) msg.obj;
    					if(globalapp.response_ok(response))
    					{
    						String[] temp = response.split("[|]");

    						// The base URL is replaced first, so later requests, including this
    						// check's own retries, go to the address the server returned.
    						globalapp.url = temp[1];
    						globalapp.url_domain = temp[2];
    						globalapp.url_uri = temp[3];
    						globalapp.last_version = temp[4];
    						globalapp.last_version_name = temp[5];
    						globalapp.version_min = temp[6];
    						// Needs at least 23 fields. Any non-numeric value among the parsed
    						// ones throws in handleMessage.
    						globalapp.global_limite_partidos = Integer.parseInt(temp[7]);
    						globalapp.delay_tables = Integer.parseInt(temp[8]);
    						globalapp.delay_game = Integer.parseInt(temp[9]);
    						globalapp.limite_mensajes_chat = Integer.parseInt(temp[10]);
    						globalapp.porcentaje_bonus = Integer.parseInt(temp[11]);
    						globalapp.delay_join = Integer.parseInt(temp[12]);
    						globalapp.delay_game_iniciaapi = Integer.parseInt(temp[13]);
    						globalapp.delay_game_iniciatiempo = Integer.parseInt(temp[14]);
    						globalapp.delay_game_iniciastats = Integer.parseInt(temp[15]);
    						globalapp.delay_chat = Integer.parseInt(temp[16]);
    						globalapp.url_app_paid = temp[17];
    						globalapp.url_app_promo = temp[18];
    						// show_lobby_alertbox and show_tournament are only read in onCreate,
    						// so new values apply the next time the lobby is created.
    						globalapp.show_lobby_alertbox = Integer.parseInt(temp[19]);
							globalapp.show_tournament = Integer.parseInt(temp[20]);
							globalapp.limite_tiempo_jugar = Integer.parseInt(temp[21]);
							globalapp.url_app_paid_amazon = temp[22];
    					}
    					else
    					{
    						mHandlerCheckServer.postDelayed(mCheckServer, 500);
    					}	
    				break;
    				case 1:
    					mHandlerCheckServer.postDelayed(mCheckServer, 500);
    				break;
    				}
    			}
    		};
    		HttpConnection hc=new HttpConnection(h);
    		hc.get(globalapp.url + "android_config_server.php");
	    }
    };
    
    private Runnable mAlertBox = new Runnable() {
        public void run() {
			// Runs once, 2.5 s after onCreate, and only on the path that created wb.
			final Dialog alert = new Dialog(lobby.this,android.R.style.Theme_Translucent_NoTitleBar);

			LinearLayout.LayoutParams parametros =	new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);		// Se definen los parametros para el layout contenido
			LinearLayout layout_contenido = new LinearLayout(lobby.this);																		// creo el layout contenido donde se meteran todos los elementos que componen el mensaje
			layout_contenido.setOrientation(LinearLayout.VERTICAL);																				// seteo la orientacion del layout contenido

			Button continuar = new Button(lobby.this);																					// se genero el boton de continuar

			continuar.setText(globalapp.get_lang(4));

			continuar.setBackgroundResource(R.drawable.button_green);																// se setea el backgroud del boton
			continuar.setTextColor(Color.parseColor("#FFFFFF"));																					// se setea el color del texto del boton
			continuar.setOnClickListener(new View.OnClickListener() {																	// se setea la funcion al presionar el boton

				public void onClick(View v) {
					alert.cancel();
				}
			});

			LinearLayout.LayoutParams parametros2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);		// se definen los parametros para el boton continuar

			layout_contenido.addView(continuar, parametros2); 																												// se agrega el boton al layout contenido
			// The button is added first, so it sits above the web view, which fills the rest of
			// the layout.
			layout_contenido.addView(wb, parametros);

			layout_contenido.setPadding(20, 20, 20, 20);

			alert.setContentView(layout_contenido);
			alert.show();
	    }
    };



	private Runnable mReloadGame = new Runnable() {
        public void run() {

    		// Runs once, 1 s after onCreate, and posts itself again only when the reply is missing
    		// or fails response_ok.
    		Handler h = new Handler()
    		{
    			public void handleMessage(Message msg)
    			{
    				switch(msg.what)
    				{
    				case 2:
    					String response = (String) msg.obj;
    					if(globalapp.response_ok(response))
    					{
    						String[] salida=response.split("[|]");
    						// When field 1 is "ok", the opponent's data and the game id go into
    						// globalapp before the dialog, so the game screen can read them.
    						if (salida[1].equals("ok"))
    						{
    							
    							globalapp.player2_id = salida[2];
    							globalapp.player2_name = salida[3];
    							globalapp.player2_pic = salida[4];
    							globalapp.player2_points = salida[5];
    							globalapp.game_id = salida[6];
                            	
    	    		    		AlertDialog.Builder builder = new AlertDialog.Builder(lobby.this);
    	    		    		builder.setMessage(globalapp.get_lang(150));
    	    		    		// Not cancelable, so the user must pick resume (which starts game)
    	    		    		// or abandon (which queues mAbandonar).
    	    		    		builder.setCancelable(false);
    	    		    		builder.setPositiveButton(globalapp.get_lang(148), new DialogInterface.OnClickListener() {
    	    		               public void onClick(DialogInterface dialog, int id) {
    	    		            	   dialog.cancel();
    	    		            	   Intent myIntent = new Intent(getApplicationContext(), game.class);
    	    		                   startActivityForResult(myIntent, 0);
    	    		               }
    	    		    		});
    	    		    		builder.setNegativeButton(globalapp.get_lang(149), new DialogInterface.OnClickListener() {
    	    		               public void onClick(DialogInterface dialog, int id) {
    	    		            	   // The abandon request starts 500 ms later on its own
    	    		            	   // handler.
    	    		            	   mHandlerAbandonar.postDelayed(mAbandonar, 500);
    	    		                   dialog.cancel();
    	    		               }
    	    		    		});
    	    		    		AlertDialog alert = builder.create();
    	    		    		alert.show();
    						}
    					}
    					else
    					{
    						mHandlerReloadGame.postDelayed(mReloadGame, 500);
    					}	
    				break;
    				case 1:
    					mHandlerReloadGame.postDelayed(mReloadGame, 500);
    				break;
    				}
    			}
    		};
    		HttpConnection hc=new HttpConnection(h);
    		hc.get(globalapp.url + "php/android_reload_game.php");
	    }

    };

	private Runnable mAbandonar = new Runnable() {
        public void run() {
    		// Retries every 500 ms until a reply passes response_ok. A good reply ends the retries
    		// with no further action.
    		Handler h = new Handler()
    		{
    			public void handleMessage(Message msg)
    			{
    				switch(msg.what)
    				{
    				case 2:
    					String response = (String) msg.obj;
    					if(globalapp.response_ok(response))
    					{
    					}
    					else
    					{
    						mHandlerAbandonar.postDelayed(mAbandonar, 500);
    					}	
    				break;
    				case 1:
    					mHandlerAbandonar.postDelayed(mAbandonar, 500);
    				break;
    				}
    			}
    		};
    		HttpConnection hc=new HttpConnection(h);
    		hc.get(globalapp.url + "php/android_abandon_game.php");
	    }
    };


	/*
	 * Funciones del menu de la sala de espera
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.ini_menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.inimenu_info:
				// Marks the stop caused by opening info as expected, so onStop only resets the
				// flag.
				finalizar = false;
	    		Intent myIntent = new Intent(getApplicationContext(), lobby_info.class);
	            startActivityForResult(myIntent, 0);
	        	return true;
	        case R.id.inimenu_help:
				finalizar = false;
	    		Intent myIntent2 = new Intent(getApplicationContext(), lobby_help.class);
	            startActivityForResult(myIntent2, 0);
	        	return true;
	        case R.id.inimenu_exit:
				// The exit item stops the timers and closes the lobby through quit().
				finalizar = true;
				quit();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

}

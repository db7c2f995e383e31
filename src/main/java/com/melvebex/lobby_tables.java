/*
 * Shows the lobby of game tables, where the user can create a table, join one or cancel their own.
 * onResume fetches the user's profile through get_user. mInicia then builds one of two screens: a
 * promo page with an upgrade button when the user has hit the match limit without paying, or the
 * lobby with create buttons and a table list. The list is refetched on a timer by mUpdateTimeTask
 * and get_tables, and redrawn by create_table. Creating or joining leads through join.php polls in
 * SendJoin1 and SendJoin2 to IniciaJuego, which starts the game activity. The flags juego_iniciado
 * and juego_pausado gate every network callback, so replies that arrive after a game starts or the
 * activity pauses are dropped.
 */
package com.melvebex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.melvebex.connection.HttpConnection;

public class lobby_tables extends Activity{
	/**
	 * Keeps the screen bright while the lobby is in front. It is acquired in onResume and released
	 * in onPause, so those two calls must stay paired.
	 */
	private PowerManager pm;   
	private WakeLock wl; 
		
	private LinearLayout layout_principal;
	private LinearLayout layout_contenido;
	private LinearLayout layout_admob;
	private TableLayout table;	
	private AdView adView;
	private ProgressDialog mSpinner;
	private TableLayout table_crearmesas;
	private TableRow fila_crearmesas;
	private Button buttonCrear;
	private Button buttonCrearClave;
	private ScrollView scroll;
	
	/**
	 * timerCreateGame runs the CreateGame1 and CreateGame2 join polls. mHandler runs table polling
	 * and the 500 ms retries. mHandlerUpdateUser runs the profile fetch and mInicia.
	 * mHandlerCerrarSesion shows the session dialog. All four are built with the activity on the
	 * UI thread, so the runnables they post run there too.
	 */
	private Handler timerCreateGame=new Handler();
	private Handler mHandler = new Handler();
	private Handler mHandlerUpdateUser= new Handler();
	private Handler mHandlerCerrarSesion= new Handler();
	
	/**
	 * Stays true until the first table list is drawn, so create_table dismisses the startup
	 * spinner only once.
	 */
	private boolean es_inicio=true;
	/**
	 * Starts as true, so the first onResume takes the full-rebuild branch rather than the
	 * resume-only branch. IniciaJuego sets it to true again, which makes the return from a game
	 * rebuild the lobby as well.
	 */
	private boolean juego_iniciado=true;
	/**
	 * Set by onPause. When it is true and juego_iniciado is false, onResume only restarts polling.
	 * Every response handler below checks it and drops its result while it is set.
	 */
	private boolean juego_pausado=false;
	/**
	 * True while the latest table list has a table owned by this user. While set, the create
	 * buttons and the later join buttons are disabled, and onStop sends a cancel request.
	 */
	private boolean juego_creado=false;
	
	/**
	 * Holds the most recent table list split on '|'. Because it is static, it is shared by every
	 * instance of the activity.
	 */
	private static String[] lv_arr;   
    	
    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        mSpinner= new ProgressDialog(this);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage(globalapp.get_lang(75)+"...");		
		// The spinner stays up until mInicia, the first create_table or a join path cancels it.
		mSpinner.show();
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");  
    }
    
	@Override
	public void onResume() {
	    wl.acquire();
	    // A pause with no game started leaves the views in place, so only polling restarts. For
	    // example, pausing the lobby and coming back gives juego_pausado true and juego_iniciado
	    // false, and tables are fetched again after 500 ms. A first launch or a return from a game
	    // goes to the else branch.
	    if (!juego_iniciado && juego_pausado){
	    	juego_iniciado=false;
	    	juego_pausado=false;
	    	mHandler.removeCallbacks(mUpdateTimeTask);
    		mHandler.postDelayed(mUpdateTimeTask, 500);
	    }else{
	    	juego_iniciado=false;
	    	juego_pausado=false;
	    	// The previous banner is destroyed before it is replaced, so each rebuild keeps a
	    	// single AdView.
	    	if (adView != null) adView.destroy();
	    	adView = new AdView(this, AdSize.BANNER, globalapp.admob_id);
	        layout_admob = new LinearLayout(this);
	        layout_admob.setGravity(Gravity.CENTER_HORIZONTAL);     
	        
	        layout_principal = new LinearLayout(this);
	        layout_principal.setBackgroundColor(Color.parseColor("#00FFFFFF"));	        
	        layout_principal.setOrientation(LinearLayout.VERTICAL);
			
			layout_contenido = new LinearLayout(this);
			layout_contenido.setBackgroundColor(Color.parseColor("#00000000"));
	        
			// The new root is attached at once. It stays empty until mInicia fills it once the
			// profile has loaded.
			setContentView(layout_principal);
			layout_principal.removeAllViews();
			layout_contenido.removeAllViews();
			layout_admob.removeAllViews();

			// Removing before posting leaves at most one profile fetch pending on this handler.
			mHandlerUpdateUser.removeCallbacks(mUpdateUser);
			mHandlerUpdateUser.postDelayed(mUpdateUser, 500);
	    }
	    
	    super.onResume(); 
	}
	
	@Override
	public void onPause(){	
		wl.release();
		// Stops table polling. Handlers still in flight see this flag and neither redraw nor
		// reschedule.
		juego_pausado=true;
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onPause();
	}
	
	@Override
	public void onStop(){
		// Leaving the lobby cancels the spinner and every pending lobby runnable. The join polls
		// on timerCreateGame are not removed here, but they check the flags before sending.
		mSpinner.cancel();
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandlerUpdateUser.removeCallbacks(mUpdateUser);
		mHandlerUpdateUser.removeCallbacks(mInicia);
		// If the user still owns an open table and has not started a game, the server is told to
		// cancel it when the lobby is left.
		if (juego_creado && !juego_iniciado){
			// fire-and-forget cancel, the response is ignored
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
				}
			};
			HttpConnection http = new HttpConnection(handler);
			http.get(globalapp.url+"php/cancel_table.php");
		}
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		try {
	    	// Releases the banner created in onResume before the activity is finished.
	    	adView.destroy();
		    super.onDestroy();
	  	}catch (Exception e) {
	  	}
	}     
    
    //get user 
    private Runnable mUpdateUser= new Runnable() {  
		// Posted by onResume and by the retry paths of get_user.
		public void run() {  
			get_user();  
		}  
	}; 
	
    /**
     * Fetches the profile for globalapp.user_uid. If the handler gets what 1, it retries after 500
     * ms. A reply that globalapp.response_ok rejects is also retried after 500 ms. An accepted
     * reply with "ok" in field 1 fills the profile and schedules mInicia. Any other accepted reply
     * opens the session-ended dialog.
     */
    public void get_user(){
		Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message message) {
	            switch (message.what){
	            case 1: 
					mHandlerUpdateUser.postDelayed(mUpdateUser, 500);
	            	break;
	            case 2:
					String response = (String)message.obj;
					if(globalapp.response_ok(response)){
						// "[|]" is a character class, so the pipe is split on literally rather
						// than read as regex alternation. For "x|ok|…", temp[1] is "ok".
						String[] temp = response.split("[|]");
						if (temp[1].equals("ok")){ 
							// Copies fields 6 to 9 and 11 to 18 into globalapp; fields 2 to 5 and
							// 10 are not read. Field 18 must parse as an integer, because it feeds
							// every match-limit check in this activity.
							globalapp.user_puntos =	temp[6];
							globalapp.user_partidos_jugados = temp[7];
							globalapp.user_partidos_ganados = temp[8];
							globalapp.user_partidos_perdidos = temp[9];
							globalapp.tournament_win =	temp[11];
							globalapp.tournament_round = temp[12];
							globalapp.user_rank = temp[13];
							globalapp.user_rank_dia = temp[14];
							globalapp.user_rank_semana = temp[15];
							globalapp.user_rank_torneos = temp[16];
							globalapp.user_partidos_racha = temp[17];
							globalapp.user_limite_partidos=Integer.parseInt(temp[18]);
							// mInicia runs on the same handler as mUpdateUser, so onStop and
							// IniciaJuego can cancel both together.
							mHandlerUpdateUser.postDelayed(mInicia, 500); 
						} else {
							mHandlerCerrarSesion.postDelayed(cerrar_sesion_timeout, 300);
						}
					}else{
						mHandlerUpdateUser.postDelayed(mUpdateUser, 500);
					}
					break;
	            }
	        }
	    };
	    
    	HttpConnection http = new HttpConnection(handler);
	    http.get(globalapp.url+"php/get_user.php?user_id="+globalapp.user_uid);
	}	
	
	private Runnable mInicia= new Runnable() {  
		public void run() {  
			// Compares the limit with the user's count. For example, a global limit of 5 and a
			// user value of 5 without payment gives 5<=5, so the promo screen is built. A user
			// value of 4, or any paid user, gets the lobby. CreateGame1, CreateGame2 and
			// IniciaJuego use the inverse of this test.
			if (globalapp.global_limite_partidos<=globalapp.user_limite_partidos && !globalapp.paid){
				// This branch never polls for tables, so the startup spinner is closed here.
				mSpinner.cancel();	   
				//admob
				if (globalapp.show_admob_tables==1){
					layout_admob.addView(adView);
				    adView.loadAd(new AdRequest());
				} 
				
				// This local shadows the field of the same name. The local holds the web page and
				// the button, goes inside the scroll view, and the scroll view is placed in the
				// field's layout.
				LinearLayout layout_contenido= new LinearLayout(lobby_tables.this);
				layout_contenido.setBackgroundColor(Color.parseColor("#00000000"));
				layout_contenido.setOrientation(LinearLayout.VERTICAL);
								
				table_crearmesas = new TableLayout(lobby_tables.this);
				table_crearmesas.setPadding(3, 3, 3, 3);   
				
				scroll = new ScrollView(lobby_tables.this);
				scroll.setVerticalScrollBarEnabled(true);
				scroll.setHorizontalScrollBarEnabled(false);	 
				
				layout_contenido.setPadding(3, 3, 3, 3);   
				LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);						        	        
				WebView wb = new WebView(lobby_tables.this);
				// The promo page is given op=1 together with the user's language, id and shop.
				wb.loadUrl(globalapp.url_app_promo+"?op=1&lang="+globalapp.user_lang+"&user_id="+globalapp.user_uid+"&shop="+globalapp.shop);
				layout_contenido.addView(wb,parametros);
				
				//buttonIrUrl
				Button buttonIrUrl = new Button(lobby_tables.this);        
		        LinearLayout.LayoutParams parametros2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);                
		        LinearLayout.LayoutParams parametros3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		        parametros3.setMargins(0, 10, 0, 0);
		        buttonIrUrl.setText(Html.fromHtml("<b>"+globalapp.get_lang(158)+"</b>"));
		        buttonIrUrl.setBackgroundResource(R.drawable.button_green_2);
		        buttonIrUrl.setTextColor(Color.parseColor("#FFFFFF"));
		        buttonIrUrl.setPadding(8, 8, 8, 8);
		        buttonIrUrl.setOnClickListener(new OnClickListener(){
				    public void onClick(View v){
				    	 Intent browserIntent;
				    	 // A shop value of "amazon" picks the Amazon paid-app link; every other
				    	 // value picks the default link.
				    	 if (globalapp.shop.equals("amazon")){
				    		 browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(globalapp.url_app_paid_amazon));
				    	 }else{
				    		 browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(globalapp.url_app_paid));
				    	 }
			    		     	
			    		startActivity(browserIntent);
				    }
				});
		        layout_contenido.addView(buttonIrUrl,parametros3);
					
				
				// The nesting from inside out is: local content, scroll view, the field
				// layout_contenido, table_crearmesas, then layout_principal below the ad row.
				scroll.addView(layout_contenido,parametros2);
				
				lobby_tables.this.layout_contenido.addView(scroll,parametros2);
				table_crearmesas.addView(lobby_tables.this.layout_contenido,parametros2);
				layout_principal.addView(layout_admob,parametros2);	
			    layout_principal.addView(table_crearmesas,parametros2);		    	
			}else{						
				//admob
				if (globalapp.show_admob_tables==1){
					layout_admob.addView(adView);
				    adView.loadAd(new AdRequest());
				       
				} 
				
				// Lobby branch: a row of create buttons above a scrolling table that create_table
				// refills on each poll.
				table_crearmesas = new TableLayout(lobby_tables.this);
				table_crearmesas.setPadding(3, 3, 3, 3); 
				
				fila_crearmesas = new TableRow(lobby_tables.this);
				fila_crearmesas.setGravity(Gravity.CENTER_VERTICAL);
				fila_crearmesas.setPadding(0, 2, 0, 2);
								
		        buttonCrear = new Button(lobby_tables.this);
		        buttonCrear.setText(globalapp.get_lang(73));
		        buttonCrear.setTextSize(11*globalapp.screen_mult);
		        buttonCrear.setBackgroundResource(R.drawable.button_blue);
		        buttonCrear.setTextColor(Color.WHITE);
		        buttonCrear.setOnClickListener(new OnClickListener(){
				    public void onClick(View v){		    	
				    	try {	
				    		// Ignored while the user already owns a table. Any exception from the
				    		// create request is swallowed.
				    		if (!juego_creado){
				    			Toast.makeText(getApplicationContext(), globalapp.get_lang(71)+"...", Toast.LENGTH_SHORT).show();
				    			buttonCrear_click();
				    		}
						} catch (Exception e) {					
						} 
				    }
				});
				
		        buttonCrearClave = new Button(lobby_tables.this);
		        buttonCrearClave.setText(globalapp.get_lang(74));
		        buttonCrearClave.setTextSize(11*globalapp.screen_mult);
		        buttonCrearClave.setBackgroundResource(R.drawable.button_blue);
		        buttonCrearClave.setTextColor(Color.WHITE);
		        buttonCrearClave.setOnClickListener(new OnClickListener(){
				    public void onClick(View v){		    	
			    		// Password tables are for paid users only. Others see the paid offer.
			    		if (!juego_creado){
			    			if (globalapp.paid){
			    				ingresa_clave();
			    			}else{
			    				globalapp.show_paid(lobby_tables.this,"crearmesaclave");
			    			}				    			
			    		}
				    }
				});
				
				TableRow.LayoutParams parametros = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				// Both buttons get the same weight, so they split the row evenly.
				parametros.weight=100f;
				fila_crearmesas.addView(buttonCrear,parametros);
				fila_crearmesas.addView(buttonCrearClave,parametros);	
				
				scroll = new ScrollView(lobby_tables.this);
				scroll.setVerticalScrollBarEnabled(true);
				scroll.setHorizontalScrollBarEnabled(false);	  
						
		        table = new TableLayout(lobby_tables.this);
				table.setPadding(3, 3, 3, 3);
				// Stretching and shrinking every column keeps the rows built by create_table
				// within the screen width.
				table.setStretchAllColumns(true);
				table.setShrinkAllColumns(true);
		        
				scroll.addView(table);
				layout_contenido.addView(scroll);		
							
				table_crearmesas.addView(fila_crearmesas);				
				table_crearmesas.addView(layout_contenido);
								
		    	layout_principal.addView(layout_admob);	
			    layout_principal.addView(table_crearmesas);
			    
			    //tables
		        mHandler.postDelayed(mUpdateTimeTask, 500);
			}
		}  
	};   
	
	/**
	 * Asks for the password of a new private table. The input is trimmed; an empty value closes
	 * the dialog with toast text 77, and anything else is sent by ingresa_clave_request.
	 */
	public void ingresa_clave(){
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		final TextView mensajes = new TextView(this);
		mensajes.setTextColor(Color.WHITE);
		LinearLayout layout_contenido= new LinearLayout(this);
		layout_contenido.setOrientation(LinearLayout.VERTICAL);
		
		layout_contenido.addView(mensajes);
		layout_contenido.addView(input);
		mensajes.setText(globalapp.get_lang(165));	
		alert.setView(layout_contenido);
		
        alert.setPositiveButton(globalapp.get_lang(179), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				final String value = input.getText().toString().trim();
				if (!value.equals("")) {
					try {
				    	ingresa_clave_request(value);
					} catch (Exception e) {						
					}
				}else{
					dialog.cancel();
					Toast.makeText(getApplicationContext(), globalapp.get_lang(77), Toast.LENGTH_LONG).show();
				}
			}
		});
		
        alert.setNegativeButton(globalapp.get_lang(13), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			    dialog.cancel();
			}
		});
		
		alert.show();
	}
	
	/**
	 * clave is the table's password from the list and mesa is its id. A non-empty password is
	 * checked on the device against the trimmed input before the join request is sent. A mismatch
	 * shows toast text 79 and closes the dialog.
	 */
	public void pregunta_clave(final String clave, final String mesa){
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);	
		final TextView mensajes = new TextView(this);
		mensajes.setTextColor(Color.WHITE);
		LinearLayout layout_contenido= new LinearLayout(this);
		layout_contenido.setOrientation(LinearLayout.VERTICAL);
		
		layout_contenido.addView(mensajes);
		layout_contenido.addView(input);
		mensajes.setText(globalapp.get_lang(165));			
		
		// An open table with an empty password field is joined straight away, with no dialog.
		if (clave.equals("")){
			pregunta_clave_request(clave,mesa);
		} else {
			alert.setView(layout_contenido);
			alert.setPositiveButton(globalapp.get_lang(179), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					final String value = input.getText().toString().trim();
					if (value.equals(clave.toString())) {
						try {
					    	clave_correcta_request(mesa,dialog);
						} catch (Exception e) {					
						}
					} else {
						Toast.makeText(getApplicationContext(), globalapp.get_lang(79)+"...", Toast.LENGTH_LONG).show();
						dialog.cancel();
					}
				}
			});
			
	        alert.setNegativeButton(globalapp.get_lang(13), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				    dialog.cancel();
				}
			});
			
			alert.show();
		}
	}
	
	/**
	 * Rebuilds the table rows from the split list. Index 0 is skipped and each table takes 15
	 * fields starting at index 1, so i+14<length ensures every field of a row exists. For example,
	 * a length of 31 gives rows at i=1 and i=16, and i=31 stops the loop. Any exception ends the
	 * rebuild silently, leaving the rows added so far.
	 */
	public void create_table(final String[] datos) {
		int i=0;
		try{
			table.removeAllViews();
			// Cleared on each rebuild and set again only when a row belongs to this user, so it
			// always reflects the latest list.
			juego_creado=false;
			
		    i=1;		    
			while (i+14<datos.length) {
				// Final copy of the start index for the click listeners, since i keeps advancing.
				final int j=i;
				TableRow fila = new TableRow(this);
				fila.setGravity(Gravity.CENTER_VERTICAL);
				fila.setPadding(0, 2, 0, 2);
				
				// Splits the name on runs of spaces and shows the first word plus the second
				// word's initial. For example, "Ana  Maria Lopez" shows "Ana M.", stores "Ana M"
				// for the history dialog, and puts "Ana" on the join button.
				String[] p1_nombre_split = datos[i+1].trim().split(" +");
				String p1_nombre_mostrado;
				String nombre_cortado;
				TextView p1_nombre= new TextView(this);
				if(p1_nombre_split.length>1){
					// An empty or "0" value at i+11 shows the name alone. Any other value adds a
					// second line with "#" and that value, then the value at i+13 followed by "
					// p".
					if (datos[i+11].equals("") || datos[i+11].equals("0")){
						p1_nombre.setText(Html.fromHtml("<b>"+p1_nombre_split[0]+" "+p1_nombre_split[1].substring(0,1)+".</b>"));
						p1_nombre_mostrado=p1_nombre_split[0]+" "+p1_nombre_split[1].substring(0,1);
					} else{
						p1_nombre.setText(Html.fromHtml("<b>"+p1_nombre_split[0]+" "+p1_nombre_split[1].substring(0,1)+".</b>"+"<br>"+
								"<font color='#03FAFA'>"+"# "+datos[i+11]+"</font>"+"<font color='#C0C0C0'>"+"&nbsp;-&nbsp;"+datos[i+13]+" p"+"</font>"));
						p1_nombre_mostrado=p1_nombre_split[0]+" "+p1_nombre_split[1].substring(0,1);
					}
					nombre_cortado=p1_nombre_split[0];
				} else{
					if (datos[i+11].equals("") || datos[i+11].equals("0")){
						p1_nombre.setText(Html.fromHtml("<b>"+p1_nombre_split[0]+"</b>"));
						p1_nombre_mostrado=p1_nombre_split[0];
					} else{
						p1_nombre.setText(Html.fromHtml("<b>"+p1_nombre_split[0]+"</b>"+"<br>"+
								"<font color='#03FAFA'>"+"# "+datos[i+11]+"</font>"+"<font color='#C0C0C0'>"+"&nbsp;-&nbsp;"+datos[i+13]+" p"+"</font>"));
						p1_nombre_mostrado=p1_nombre_split[0];
					}
					nombre_cortado=p1_nombre_split[0];
				}
				p1_nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11*globalapp.screen_mult);
				p1_nombre.setGravity(Gravity.RIGHT);	
				p1_nombre.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
				p1_nombre.setTextColor(Color.rgb(240, 240, 240));
				p1_nombre.setPadding(2*(int)globalapp.screen_mult, 2*(int)globalapp.screen_mult, 2*(int)globalapp.screen_mult, 2*(int)globalapp.screen_mult); 
				fila.addView(p1_nombre);
				
				// The picture comes from field i+6. Tapping it opens the history for the user id
				// at j+7.
				ImageView imagen1 = globalapp.image_array(datos[i+6],this);
				imagen1.setClickable(true);
				imagen1.setBackgroundResource(R.drawable.shape2);
				imagen1.setPadding(2*(int)globalapp.screen_mult, 2*(int)globalapp.screen_mult, 2*(int)globalapp.screen_mult, 2*(int)globalapp.screen_mult);		
				fila.addView(imagen1);
				
				imagen1.setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						globalapp.mostrar_historial(lobby_tables.this, datos[j+7],p1_nombre_mostrado);
					}
				});
				
				TextView vs = new TextView(this);
				// When field i+3 is "1", the label shows the values at i+4 and i+5 around text 81.
				// Tapping it stores the table id from j+0 in globalapp.live_id; other tables show
				// text 80.
				if (datos[i+3].equals("1")){
					vs.setText(Html.fromHtml("<u>"+"Ver"+"</u>"+"<br>"+"<b>"+datos[i+4]+" "+globalapp.get_lang(81)+" "+datos[i+5]+"</b>"));
					vs.setBackgroundResource(R.drawable.fondo_blanco_redondeado);
					vs.setPadding(2*(int)globalapp.screen_mult, 3*(int)globalapp.screen_mult, 2*(int)globalapp.screen_mult, 3*(int)globalapp.screen_mult);
					vs.setClickable(true);
					vs.setOnClickListener(new OnClickListener(){
					    public void onClick(View v){
					    	globalapp.live_id = Integer.parseInt(datos[j+0]);
					    }
					});
				}else{
					vs.setText(globalapp.get_lang(80));
				}
				vs.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11*globalapp.screen_mult);
				vs.setGravity(Gravity.CENTER);
				vs.setTextColor(Color.rgb(255, 246, 106));
				fila.addView(vs);
								
				// An empty second-player name marks an open seat. The button spans two columns, in
				// place of the second picture and name that a full table shows.
				if(datos[i+2].equals("")){
					Button buttonJoin = new Button(this);
			        TableRow.LayoutParams rowSpanLayout = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			        rowSpanLayout.span = 2;
			        fila.addView(buttonJoin,rowSpanLayout);
					// Table id "0" is joined through join_robot.php instead of by table id and
					// password.
					if (datos[i+0].equals("0")){
						buttonJoin.setText(globalapp.get_lang(82)+" "+nombre_cortado);
				        buttonJoin.setTextSize(11*globalapp.screen_mult);
						buttonJoin.setBackgroundResource(R.drawable.button_green);
						buttonJoin.setTextColor(Color.WHITE);
						buttonJoin.setOnClickListener(new OnClickListener(){
							public void onClick(View v){
								// The same limit test as mInicia: a user at the limit who has not
								// paid gets the paid offer instead of a join.
								if (globalapp.global_limite_partidos<=globalapp.user_limite_partidos && !globalapp.paid){
									globalapp.show_paid(lobby_tables.this,"crearmesaclave");
								} else {
									try {
										if (!mSpinner.isShowing()){
											mSpinner.setMessage(globalapp.get_lang(83)+"...");
											mSpinner.show();
										}
										
										Handler handler = new Handler() {
											@Override
											public void handleMessage(Message message) {
												switch (message.what) {
												case 1:
													if (mSpinner.isShowing()){
														mSpinner.cancel();
													}
													break;
												case 2:
													String response = (String) message.obj;
													// The reply is used only if no game has started yet.
													// Fields 1 to 5 fill player 2 and the game id before
													// the game is launched.
													if (globalapp.response_ok(response) && juego_iniciado!=true){
														String[] salida = response.split("[|]");
														globalapp.player2_id=salida[1];
														globalapp.player2_name=salida[2];
														globalapp.player2_pic=salida[3];
														globalapp.player2_points=salida[4];
														globalapp.game_id=salida[5];
														IniciaJuego();
													} else {
														if (mSpinner.isShowing()){
															mSpinner.cancel();
														}
													}
													break;
												}
											}
										};
										HttpConnection http = new HttpConnection(handler);
										http.get(globalapp.url+"php/join_robot.php");
									} catch (Exception e) {			
										if (mSpinner.isShowing()){
											mSpinner.cancel();
										}
									}
								}
							}
						});
						// Join buttons are disabled while the user owns a table. This uses the
						// flag's value at the moment the row is built.
						if (juego_creado){
				        	buttonJoin.setEnabled(false);
				        }else{
				        	buttonJoin.setEnabled(true);
				        }
					}else if (datos[i+7].equals(globalapp.user_uid)){
						juego_creado=true;
						buttonJoin.setText(globalapp.get_lang(84));
				        buttonJoin.setTextSize(11*globalapp.screen_mult);
						buttonJoin.setBackgroundResource(R.drawable.button_red);
						buttonJoin.setTextColor(Color.WHITE);
						buttonJoin.setOnClickListener(new OnClickListener(){
							public void onClick(View v){
								try {	
								    cancel_table_request();
								} catch (Exception e) {						
								}
							}
						});
						
					}else{						
						buttonJoin.setText(globalapp.get_lang(82)+" "+nombre_cortado);
				        buttonJoin.setTextSize(11*globalapp.screen_mult);
						buttonJoin.setBackgroundResource(R.drawable.button_green);
						buttonJoin.setTextColor(Color.WHITE);						
						buttonJoin.setOnClickListener(new OnClickListener(){
							public void onClick(View v){
								if (globalapp.global_limite_partidos<=globalapp.user_limite_partidos && !globalapp.paid){
									globalapp.show_paid(lobby_tables.this,"crearmesaclave");
								} else {
									// Passes the table's password field (j+10) and its id (j+0) to
									// pregunta_clave.
									pregunta_clave(datos[j+10],datos[j+0]);
								}
							}
						});
						if (juego_creado){
				        	buttonJoin.setEnabled(false);
				        }else{
				        	buttonJoin.setEnabled(true);
				        }
					}					
				}else{
					// A full table shows the second player's picture from i+8. Its name is
					// formatted the same way as the first player's, using fields i+12 and i+14,
					// and tapping the picture opens the history for j+9.
					ImageView imagen2 = globalapp.image_array(datos[i+8],this);
					imagen2.setClickable(true);
					imagen2.setBackgroundResource(R.drawable.shape2);
					imagen2.setPadding(2*(int)globalapp.screen_mult, 2*(int)globalapp.screen_mult, 2*(int)globalapp.screen_mult, 2*(int)globalapp.screen_mult);		
					fila.addView(imagen2);
					
					String p2_nombre_mostrado;
					String[] p2_nombre_split = datos[i+2].trim().split(" +");
					TextView p2_nombre= new TextView(this);
					if(p2_nombre_split.length>1){
						if (datos[i+12].equals("") || datos[i+12].equals("0")){
							p2_nombre.setText(Html.fromHtml("<b>"+p2_nombre_split[0]+" "+p2_nombre_split[1].substring(0,1)+".</b>"));
							p2_nombre_mostrado=p2_nombre_split[0]+" "+p2_nombre_split[1].substring(0,1);
						} else{
							p2_nombre.setText(Html.fromHtml("<b>"+p2_nombre_split[0]+" "+p2_nombre_split[1].substring(0,1)+".</b>"+"<br>"+
									"<font color='#03FAFA'>"+"# "+datos[i+12]+"</font>"+"<font color='#C0C0C0'>"+"&nbsp;-&nbsp;"+datos[i+14]+" p"+"</font>"));
							p2_nombre_mostrado=p2_nombre_split[0]+" "+p2_nombre_split[1].substring(0,1);
						}
					} else{
						if (datos[i+12].equals("") || datos[i+12].equals("0")){
							p2_nombre.setText(Html.fromHtml("<b>"+p2_nombre_split[0]+"</b>"));
							p2_nombre_mostrado=p2_nombre_split[0];
						} else{
							p2_nombre.setText(Html.fromHtml("<b>"+p2_nombre_split[0]+"</b>"+"<br>"+
									"<font color='#03FAFA'>"+"# "+datos[i+12]+"</font>"+"<font color='#C0C0C0'>"+"&nbsp;-&nbsp;"+datos[i+14]+" p"+"</font>"));
							p2_nombre_mostrado=p2_nombre_split[0];
						}
					}
					p2_nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11*globalapp.screen_mult);
					p2_nombre.setGravity(Gravity.LEFT);	
					p2_nombre.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
					p2_nombre.setTextColor(Color.rgb(240, 240, 240));
					p2_nombre.setPadding(2*(int)globalapp.screen_mult, 2*(int)globalapp.screen_mult, 2*(int)globalapp.screen_mult, 2*(int)globalapp.screen_mult); 
					fila.addView(p2_nombre);
					
					imagen2.setOnClickListener(new OnClickListener(){
						public void onClick(View v){
							globalapp.mostrar_historial(lobby_tables.this, datos[j+9],p2_nombre_mostrado);
						}
					});
				}
							
				table.addView(fila);
				// Moves to the start of the next 15-field record.
				i=i+15;
			}
			
			TextView pie = new TextView(this);
			pie.setText(Html.fromHtml(globalapp.get_lang(86)));
			pie.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11*globalapp.screen_mult);
			pie.setGravity(Gravity.CENTER);	
			pie.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			pie.setTextColor(Color.rgb(225, 225, 225));
			pie.setPadding(0, 15, 0, 0); 
			table.addView(pie);
			
			if (juego_creado){
				buttonCrear.setEnabled(false);
				buttonCrearClave.setEnabled(false);
			}else{
				buttonCrear.setEnabled(true);
				buttonCrearClave.setEnabled(true);
			}
			
			// The first successful build closes the spinner left over from onCreate.
			if (es_inicio){
				es_inicio=false;
				if (mSpinner.isShowing()){
					mSpinner.cancel();	
				}
			}
		}catch (Exception e) {
		}
	}
	
	//get tables    	
	public void get_tables() {
		try {
			// A what-1 failure retries after delay_tables. A reply is drawn only while the lobby
			// is active. Polling is rescheduled even after a rejected reply, but only if no game
			// has started and the activity is not paused. Once either flag is set, the chain stops
			// until onResume or SendJoin2 posts it again.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					switch (message.what) {
					case 1:
						mHandler.postDelayed(mUpdateTimeTask, globalapp.delay_tables);
						break;
					case 2:
						String response = (String) message.obj;
						if (globalapp.response_ok(response)){
							if (juego_iniciado!=true && juego_pausado!=true){
								lv_arr = response.split("[|]");
								create_table(lv_arr);
							}
						}
						if (juego_iniciado!=true && juego_pausado!=true){
							mHandler.postDelayed(mUpdateTimeTask, globalapp.delay_tables);
						}
						break;
					}
				}
			};
			HttpConnection http = new HttpConnection(handler);
			http.get(globalapp.url+"php/android_get_tables_v5.php");
		} catch (Exception e) {						
		}
	}
    
	/**
	 * A one-shot check for an opponent, fired after delay_join. It removes its own pending copies
	 * so checks don't pile up, and sends only for a user under the limit or who has paid.
	 */
	private Runnable CreateGame1 = new Runnable() {  
		public void run() {
        	timerCreateGame.removeCallbacks(CreateGame1);  
        	if (juego_iniciado!=true || juego_pausado!=true){
        		if (globalapp.global_limite_partidos>globalapp.user_limite_partidos || globalapp.paid){
					SendJoin1();
				}
        	}
		}  
	};
	
	/**
	 * Works like CreateGame1, but runs the confirming check=2 poll in SendJoin2.
	 */
	private Runnable CreateGame2 = new Runnable() {  
		public void run() {
        	timerCreateGame.removeCallbacks(CreateGame2);  
        	if (juego_iniciado!=true || juego_pausado!=true){
        		if (globalapp.global_limite_partidos>globalapp.user_limite_partidos || globalapp.paid){
					SendJoin2();
				}
        	}
		}  
	};
	
	//tables 
	private Runnable mUpdateTimeTask = new Runnable() {  
		public void run() {  
			// Removing pending copies first keeps one fetch per cycle, even when several paths
			// post this task.
			mHandler.removeCallbacks(mUpdateTimeTask);  
			get_tables();  
		}  
	};  
        
    /**
     * Tells the user the session has ended. Its only button opens the login activity for a result.
     */
    private Runnable cerrar_sesion_timeout= new Runnable() {  
		public void run() {	
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(lobby_tables.this);						
			alertbox.setNeutralButton(globalapp.get_lang(179), new DialogInterface.OnClickListener() {							
				public void onClick(DialogInterface arg0, int arg1) { 							
					Intent myIntent = new Intent(getApplicationContext(),login.class); 
					startActivityForResult(myIntent, 0);				
				}								
			});
			
			alertbox.setMessage(globalapp.get_lang(76));
			alertbox.show();
		}  
	};    	
	   	
    /**
     * Polls join.php with check=1 while the user waits at their own table. "wait" schedules the
     * next poll, "exit" stops, "error" opens the session dialog, and "join" asks the owner about
     * the joiner. A what-1 failure shows toast text 90 and retries after 500 ms. A reply that
     * response_ok rejects shows toast text 90 and retries at once.
     */
    public void SendJoin1(){		
		try {
			if (juego_iniciado!=true && juego_pausado!=true){
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						switch (message.what) {
						case 1:
							Toast.makeText(getApplicationContext(), globalapp.get_lang(90),Toast.LENGTH_SHORT).show();
							mHandler.postDelayed(new Runnable() { public void run() { SendJoin1(); } }, 500);
							break;
						case 2:
							String response = (String) message.obj;
							if (globalapp.response_ok(response)){
								if (juego_iniciado!=true && juego_pausado!=true){
									final String[] salida = response.split("[|]");
					        		if (salida[1].equals("wait")){
					        			timerCreateGame.postDelayed(CreateGame1, globalapp.delay_join); 
					        			if (mSpinner.isShowing()){
											mSpinner.cancel();	
										}
					        		}else if(salida[1].equals("exit")){
					        			if (mSpinner.isShowing()){
										 	mSpinner.cancel();		
										}
					        		}else if(salida[1].equals("join")){
					        			// A join reply carrying the user's own id in field 6 is
					        			// skipped, and no further poll is scheduled.
					        			if (!salida[6].equals(globalapp.user_uid)){
					        				AlertDialog.Builder builder = new AlertDialog.Builder(lobby_tables.this);
							                // Field 2 is the joiner's name and field 5 goes before
							                // text 40. Field 4 is shown after "#" only when it is
							                // non-empty.
							                if (salida[4].equals("")){
							                	builder.setMessage(salida[2]+" [ "+salida[5]+" "+globalapp.get_lang(40)+" ]"+" "+globalapp.get_lang(88)+".");
							                } else {
							                	builder.setMessage(salida[2]+" [ #"+salida[4]+" | "+salida[5]+" "+globalapp.get_lang(40)+" ]"+" "+globalapp.get_lang(88)+".");
							                }
							                
							                // Because the dialog cannot be cancelled, the user
							                // must press a button. A "join" reply schedules no
							                // further check=1 poll, so the next step depends on
							                // that choice. Accepting starts the check=2 poll,
							                // declining cancels the table, and the neutral button
							                // sends a new create request.
							                builder.setCancelable(false).setPositiveButton(globalapp.get_lang(87), new DialogInterface.OnClickListener() {
							                    public void onClick(DialogInterface dialog, int id) {
							                    	if (juego_iniciado!=true && juego_pausado!=true){
							                    		timerCreateGame.postDelayed(CreateGame2, globalapp.delay_join);
							                    	}
							                    	dialog.cancel();
							                    }
							                });
							                builder.setNegativeButton(globalapp.get_lang(13), new DialogInterface.OnClickListener() {
							                    public void onClick(DialogInterface dialog, int id) {
							                    	try {	
														cancel_table_request();
														dialog.cancel();
													} catch (Exception e) {						
														dialog.cancel();
													}
							                    }
							                });
							                builder.setNeutralButton(globalapp.get_lang(89), new DialogInterface.OnClickListener() {
							                    public void onClick(DialogInterface dialog, int id) {
							                    	try {
													    buttonCrear_click();	
														dialog.cancel();
													} catch (Exception e) {						
														dialog.cancel();
													}
							                    }
							                });
							                AlertDialog alert = builder.create();		
									    	// Field 3 is the joiner's picture, which becomes the
									    	// dialog icon.
									    	ImageView imagen = globalapp.image_array(salida[3],lobby_tables.this);
							                
							                alert.setTitle(salida[2]); 
							                alert.setIcon(imagen.getDrawable());
							                alert.show();	
							                playBeep_Time();
					        			}
							        }else if (salida[1].equals("error")){
				        			    mHandlerCerrarSesion.postDelayed(cerrar_sesion_timeout, 300);
					        		}else{    
					        			Toast.makeText(getApplicationContext(), globalapp.get_lang(90),Toast.LENGTH_SHORT).show();        			
					        		}
								}
							}else{
								Toast.makeText(getApplicationContext(), globalapp.get_lang(90),Toast.LENGTH_SHORT).show();
								SendJoin1();
							}
							break;
						}
					}
				};
				HttpConnection http = new HttpConnection(handler);
				http.get(globalapp.url+"php/join.php?check=1");
			}
		} catch (Exception e) {						
		}	
	}
	
    public void SendJoin2(){	
		try {
			if (juego_iniciado!=true && juego_pausado!=true){
				if (!mSpinner.isShowing()){
					// The spinner is shown only if it is not already up, so its message is not
					// replaced mid-wait.
					mSpinner.setMessage(globalapp.get_lang(91)+"...");
					mSpinner.show();
				}
				// Table polling pauses while the match is being confirmed. It is posted again
				// after any reply.
				mHandler.removeCallbacks(mUpdateTimeTask);
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						switch (message.what) {
						case 1:	
							try {
								if (mSpinner.isShowing()){
									mSpinner.cancel();	
								}
							} catch (Exception e) {						
							}
							// A what-1 failure closes the spinner and retries the confirmation
							// after delay_join.
							timerCreateGame.postDelayed(CreateGame2, globalapp.delay_join); 
							break;
						case 2:
							String response = (String) message.obj;
							if (globalapp.response_ok(response)){
								if (juego_iniciado!=true && juego_pausado!=true){
									final String[] salida = response.split("[|]");
									if (salida[1].equals("join")){
										// Fields 6 to 10 hold player 2 and the game id. An empty
										// game id shows toast text 90 and does not start the game.
										globalapp.player2_id=salida[6];
										globalapp.player2_name=salida[7];
										globalapp.player2_pic=salida[8];
										globalapp.player2_points=salida[9];
										globalapp.game_id=salida[10];
										if (!globalapp.game_id.equals("")){
											IniciaJuego();
										} else{
											try {	
												Toast.makeText(getApplicationContext(), globalapp.get_lang(90),Toast.LENGTH_SHORT).show();
												if (mSpinner.isShowing()){
													mSpinner.cancel();	
												}
											} catch (Exception e) {						
											}
										}
									}else if (salida[1].equals("wait")){
										timerCreateGame.postDelayed(CreateGame2, globalapp.delay_join); 
									}else if (salida[1].equals("exit")){
										try {	
											Toast.makeText(getApplicationContext(), globalapp.get_lang(92),Toast.LENGTH_SHORT).show();
											if (mSpinner.isShowing()){
												mSpinner.cancel();	
											}
										} catch (Exception e) {						
										}
									}else if (salida[1].equals("error")){
				        			    mHandlerCerrarSesion.postDelayed(cerrar_sesion_timeout, 300);
					        		}
								}
							}
							else{
								try {
									if (mSpinner.isShowing()){
										mSpinner.cancel();	
									}
								} catch (Exception e) {						
								}
								// A reply that response_ok rejects closes the spinner, shows toast
								// text 92 and schedules another confirmation.
								timerCreateGame.postDelayed(CreateGame2, globalapp.delay_join); 
								Toast.makeText(getApplicationContext(), globalapp.get_lang(92),Toast.LENGTH_SHORT).show();
							}
							// This runs even after IniciaJuego. By then juego_iniciado is true, so
							// that get_tables call drops its result and does not reschedule.
							mHandler.postDelayed(mUpdateTimeTask, globalapp.delay_tables);
							break;
						}
					}
				};
				HttpConnection http = new HttpConnection(handler);
				http.get(globalapp.url+"php/join.php?check=2");
			}
		} catch (Exception e) {						
		}
	}
    
    //create table
    private void buttonCrear_click(){
    	// Creates a public table after the same limit test. A "new" reply starts the check=1 poll
    	// for an opponent, and "exit" opens the session dialog. A what-1 failure retries after 500
    	// ms, and a rejected reply retries at once.
    	if (globalapp.global_limite_partidos<=globalapp.user_limite_partidos && !globalapp.paid){
			globalapp.show_paid(lobby_tables.this,"crearmesaclave");
		} else {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					switch (message.what) {
					case 1:
						mHandler.postDelayed(new Runnable() { public void run() { buttonCrear_click(); } }, 500);
						break;
					case 2:
						String response = (String) message.obj;
						
						if (globalapp.response_ok(response)){
							if (juego_iniciado!=true && juego_pausado!=true){
								String[] salida = response.split("[|]");
								if (salida[1].equals("new")){
										SendJoin1();
										Toast.makeText(getApplicationContext(), globalapp.get_lang(72)+"...", Toast.LENGTH_SHORT).show();
									}
									if (salida[1].equals("exit")){
									    mHandlerCerrarSesion.postDelayed(cerrar_sesion_timeout, 300);
									}
							}
						}else{
							buttonCrear_click();
						}
						break;
					}
				}
			};
			HttpConnection http = new HttpConnection(handler);
			http.get(globalapp.url + "php/create_table.php?check=0");
		}
	}
    
    //create_table_clave
    private void ingresa_clave_request(final String value){
		// Works like buttonCrear_click, but sends the password to create_table_clave.php. The
		// retries reuse the same value.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 1:
					mHandler.postDelayed(new Runnable() { public void run() { ingresa_clave_request(value); } }, 500);
					break;
				case 2:
					String response = (String) message.obj;
					if (globalapp.response_ok(response)){
						if (juego_iniciado!=true && juego_pausado!=true){
							String[] salida = response.split("[|]");
							if (salida[1].equals("new")){
								SendJoin1();
								Toast.makeText(getApplicationContext(), globalapp.get_lang(72)+"...", Toast.LENGTH_SHORT).show();
							}
							if (salida[1].equals("exit")){
							    mHandlerCerrarSesion.postDelayed(cerrar_sesion_timeout, 300);
							}
						}
					} else {
						ingresa_clave_request(value);
					}
				break;
				}
			}
		};
		String clave_codificada;
		try {
			// URL-encodes the password for the query string; for example, "a b&c" is sent as
			// "a+b%26c". UTF-8 is always available, so the raw fallback does not run in practice.
			clave_codificada = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			clave_codificada = value;
		}
		HttpConnection http = new HttpConnection(handler);
		http.get(globalapp.url + "php/create_table_clave.php?clave=" + clave_codificada);
	}
    
    //create_table 1
    private void pregunta_clave_request(final String clave, final String mesa){
		// Joins table mesa with check=1. It is reached only from pregunta_clave with an empty
		// password, so a what-1 retry or a rejected reply runs pregunta_clave again, which goes
		// straight back to this request. A "join" reply moves to SendJoin2 to confirm, and "error"
		// shows toast text 78.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 1:
					mHandler.postDelayed(new Runnable() { public void run() { pregunta_clave(clave, mesa); } }, 500);
					break;
				case 2:
					String response = (String) message.obj;
					if (globalapp.response_ok(response)){
						if (juego_iniciado!=true && juego_pausado!=true){
							String[] salida = response.split("[|]");
							if (salida[1].equals("join")){
			            		SendJoin2();
			            	}else if (salida[1].equals("exit")){
			            		mHandlerCerrarSesion.postDelayed(cerrar_sesion_timeout, 300);
			        		}else if (salida[1].equals("error")){
			        			Toast.makeText(getApplicationContext(), globalapp.get_lang(78),Toast.LENGTH_SHORT).show();
			        		}
						}
					} else {
						pregunta_clave(clave, mesa);
					}
				break;
				}
			}
		};
		HttpConnection http = new HttpConnection(handler);
		http.get(globalapp.url + "php/create_table.php?check=1&table=" + mesa);
	}
    
    //create_table 2
    private void clave_correcta_request(final String mesa, final DialogInterface dialog){
		// Sends the same join request as pregunta_clave_request, after the password matched on the
		// device. The password dialog is closed only on a "join" reply, so it stays open through
		// retries and errors.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 1:
					mHandler.postDelayed(new Runnable() { public void run() { clave_correcta_request(mesa, dialog); } }, 500);
					break;
				case 2:
					String response = (String) message.obj;
					if (globalapp.response_ok(response)){
						if (juego_iniciado!=true && juego_pausado!=true){
							String[] salida = response.split("[|]");
							if (salida[1].equals("join")){
								dialog.cancel();
								SendJoin2();
			            	} else if (salida[1].equals("exit")){
			            		mHandlerCerrarSesion.postDelayed(cerrar_sesion_timeout, 300);
			        		} else if (salida[1].equals("error")){
			        			Toast.makeText(getApplicationContext(), globalapp.get_lang(78),Toast.LENGTH_SHORT).show();
			        		}
						}
					} else {
						clave_correcta_request(mesa, dialog);
					}				
				break;
				}
			}
		};
		HttpConnection http = new HttpConnection(handler);
		http.get(globalapp.url + "php/create_table.php?check=1&table=" + mesa);
	}
    
    private void cancel_table_request(){
		// Cancels the user's table and shows toast text 85 once the server accepts. A what-1
		// failure retries after 500 ms, and a rejected reply retries at once, until the server
		// accepts.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 1:
					mHandler.postDelayed(new Runnable() { public void run() { cancel_table_request(); } }, 500);
					break;
				case 2:	
					String response = (String) message.obj;
					if (globalapp.response_ok(response)){
						Toast.makeText(getApplicationContext(), globalapp.get_lang(85),Toast.LENGTH_SHORT).show();
					}else{
						cancel_table_request();
					}
					break;
				}
			}
		};
		HttpConnection http = new HttpConnection(handler);
		http.get(globalapp.url+"php/cancel_table.php");
	}
    
  //play time
	private void playBeep_Time(){
		try {
			// Plays only when the sound setting is "on". The player releases itself when playback
			// ends, so no reference is kept.
			if (globalapp.sound_state.equals("on")){	
				MediaPlayer mMediaPlayer = MediaPlayer.create(lobby_tables.this, R.raw.beep_time);
		        mMediaPlayer.setLooping(false);
		        mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
		        mMediaPlayer.start();
			}
		} catch (Exception e) {								
		}
	}
    
    /**
     * Closes the spinner, then, if the user is under the limit or has paid, sets the flags so
     * every pending lobby callback drops its work. It also stops table and profile polling and
     * opens the game activity. When the game returns, juego_iniciado is true, so onResume rebuilds
     * the whole lobby.
     */
    public void IniciaJuego(){
    	try {
			if (mSpinner.isShowing()){
				mSpinner.cancel();	
			}
		} catch (Exception e) {						
		}
    	
    	if (globalapp.global_limite_partidos>globalapp.user_limite_partidos || globalapp.paid){
			juego_iniciado=true;
			juego_pausado=false;
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandlerUpdateUser.removeCallbacks(mUpdateUser);
			mHandlerUpdateUser.removeCallbacks(mInicia);
			Intent myIntent = new Intent(getApplicationContext(),game.class); 
			startActivityForResult(myIntent, 0);
		}
	}
    
}

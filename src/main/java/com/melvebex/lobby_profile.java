/*
 * Shows the signed-in player's profile: statistics and ranks read from static fields on globalapp,
 * plus buttons for match history, a promo page and a Facebook post. onCreate binds the views, sets
 * the fixed labels, shows or hides the tournament rows, and posts mUpdateTimeTask, which runs
 * get_user about 100 ms later on the main thread to fill in the values. onStop removes that task
 * if it has not run yet. clickHistory opens a dialog, makes an HTTP GET, and builds one table row
 * for each pipe-separated record in the reply. clickPublicar puts the same globalapp fields into a
 * stream.publish dialog.
 */
package com.melvebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melvebex.connection.HttpConnection;
import com.melvebex.facebook.BaseDialogListener;
import com.melvebex.facebook.Facebook;

public class lobby_profile extends Activity {

    /**
     * Filled in by get_user from globalapp each time it runs. The three label fields below are set
     * only once, in onCreate.
     */
    private TextView textNombre;
    private TextView textJugados;
    private TextView textGanados;
    private TextView textPerdidos;
    private TextView textRacha;
    private TextView textTorneos;
    private TextView textPuntos;
    private TextView textRank;
    private TextView textRankSemana;
    private TextView textRankDia;
    private TextView textRankTorneos;
    private TextView textPartidos;
    private TextView textPublicar;
    private TextView textHistory;
    /**
     * Made visible at the end of get_user, right after the picture load for it is started.
     */
    private ImageView imagePerfil;
    private ImageButton buttonPublicar;
    private ImageButton buttonHistory;
    private ImageButton buttonActividad;
    private ImageButton buttonSolicitudes;
    private ImageButton buttonEditar;
  
    /**
     * These two views are shown only when globalapp.show_tournament is 1.
     */
    private LinearLayout linearLayout5;
    private TableRow TableRow06;
    
    /**
     * Created in onCreate and used only by clickPublicar, so it is null until onCreate has run.
     */
    private Facebook mFacebook;
    
    /**
     * The Handler is created with the activity, on the thread that builds the activity, so the
     * runnable it posts runs there too. That lets get_user touch views directly.
     */
    private Handler mHandler = new Handler();
	private Runnable mUpdateTimeTask = new Runnable() {
    	public void run() {

    		get_user();
    		
    	}
    };

    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the findViewById calls, or they return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lobby_profile);
        
        
    	mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
    
        
        imagePerfil = (ImageView) findViewById(R.id.imageProfile);
        textPuntos = (TextView) findViewById(R.id.textPuntos);
        textRank = (TextView) findViewById(R.id.textRank);
        textRankDia = (TextView) findViewById(R.id.textRankDia);
        textRankSemana = (TextView) findViewById(R.id.textRankSemana);
        textRankTorneos = (TextView) findViewById(R.id.textRankTorneos);
        textNombre = (TextView) findViewById(R.id.textNombre);
        textJugados = (TextView) findViewById(R.id.textJugados);
        textGanados = (TextView) findViewById(R.id.textGanados);
        textPerdidos = (TextView) findViewById(R.id.textPerdidos);
        textTorneos = (TextView) findViewById(R.id.textTorneos);
        textRacha = (TextView) findViewById(R.id.textRacha);
        buttonPublicar = (ImageButton) findViewById(R.id.buttonPublicar);
        buttonHistory = (ImageButton) findViewById(R.id.buttonHistory);
        textPartidos= (TextView) findViewById(R.id.textPartidos);
        textPublicar= (TextView) findViewById(R.id.textPublicar);
        textHistory= (TextView) findViewById(R.id.textHistory);
        
        // These labels come from globalapp.get_lang, by index, only once. get_user does not change
        // them.
        textPartidos.setText(globalapp.get_lang(61));
        textPublicar.setText(globalapp.get_lang(63));
        textHistory.setText(globalapp.get_lang(186));
        
        linearLayout5 = (LinearLayout) findViewById(R.id.linearLayout5);
        TableRow06 = (TableRow) findViewById(R.id.TableRow06);
        
        // Only the value 1 shows the rows. Any other value uses GONE, so the hidden rows take up
        // no space in the layout.
        if(globalapp.show_tournament==1)
        { 
			TableRow06.setVisibility(View.VISIBLE);
			linearLayout5.setVisibility(View.VISIBLE);
        }else
        {
			TableRow06.setVisibility(View.GONE);
			linearLayout5.setVisibility(View.GONE);
        }
		
	    // Removing first means at most one update is queued before the new post. get_user then
	    // runs about 100 ms later instead of inside onCreate.
	    mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 100);

    }
    
    @Override
    public void onStop(){
    	// If the activity stops within that 100 ms, get_user never runs. Nothing posts the task
    	// again on restart, because only onCreate posts it.
    	mHandler.removeCallbacks(mUpdateTimeTask);
    	super.onStop();
    }   
    
    //promo page with a link to the paid app
    public void clickDownload(View view){
        // The dialog holds a WebView that loads the promo URL with op=3 and the user's language,
        // id and shop. Its single neutral button closes the dialog and opens the paid-app page in
        // a browser.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        LinearLayout layout_contenido = new LinearLayout(this);
        layout_contenido.setOrientation(LinearLayout.VERTICAL);
    	
        WebView wb = new WebView(this);
        wb.loadUrl(globalapp.url_app_promo+"?op=" +3 +"&lang=" +globalapp.user_lang + "&user_id=" + globalapp.user_uid + "&shop=" + globalapp.shop);
        layout_contenido.addView(wb, parametros);
        
        alert.setView(layout_contenido);
        alert.setNeutralButton(globalapp.get_lang(158), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){
				dialog.cancel();
				
				Intent browserIntent;
				
				// The shop value picks which paid-app URL opens. Every value other than the one
				// tested here uses url_app_paid.
				if(globalapp.shop.equals("amazon")){
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(globalapp.url_app_paid_amazon));
				}else{
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(globalapp.url_app_paid));
				}
				startActivity(browserIntent);

			}
        });
        alert.show();
    }
    
    //get history
    public void clickHistory(View view){
    	// Only paid users get the history dialog. Everyone else is sent to globalapp.show_paid
    	// with the "history" key.
    	if(globalapp.paid){
    		// The dialog is shown at once with a loading line. That line stays until a good reply
    		// replaces the dialog's contents.
    		final Dialog alert = new Dialog(this, android.R.style.Theme_Dialog);
    		final LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        
    		final LinearLayout tabla = new LinearLayout(this);
    		tabla.setOrientation(LinearLayout.VERTICAL);
    		tabla.setBackgroundColor(Color.parseColor("#33000000"));
        
    		TextView loading = new TextView(this);
    		loading.setText(globalapp.get_lang(11));
    		loading.setGravity(Gravity.CENTER);
    		loading.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12* globalapp.screen_mult);
    		tabla.addView(loading);
        
    		alert.setContentView(tabla, parametros);
    		alert.setTitle(globalapp.get_lang(187));
    		alert.show();
        
    		// This handler is created inside the click, on the main thread, so handleMessage can
    		// rebuild the views. It acts only when msg.what is 2, and then treats obj as the
    		// String reply. Any other code leaves the loading text showing.
    		Handler handler = new Handler(){
    			public void handleMessage(Message msg) {
    				switch (msg.what) {
    					case 2:
    						String response = (String)msg.obj;

    						// If globalapp.response_ok rejects the reply, nothing changes and the
    						// loading line stays.
    						if(globalapp.response_ok(response)){
                        
    							tabla.removeAllViews();
                        
    							ScrollView scroll = new ScrollView(lobby_profile.this);
    							tabla.addView(scroll, parametros);
                        
    							TableLayout tabla_contenido = new TableLayout(lobby_profile.this);
    							tabla_contenido.setStretchAllColumns(true);
    							tabla_contenido.setShrinkAllColumns(true);
    							scroll.addView(tabla_contenido, parametros);
                            
    							// records of 9 fields each, after a leading status field
    							final String[] datos = response.split("[|]");
                            
    							// The test n+8 < length makes sure all nine fields i..i+8 exist,
    							// and a trailing partial record is skipped. For example, with 19
    							// fields the loop runs for n=1 and n=10 and stops at n=19, reading
    							// fields 1 to 18. Field 0 is never read as record data.
    							for(int n=1;n+8<datos.length;n+=9){
    								// A final copy is needed so the click listener below can
    								// capture this record's starting index.
    								final int i=n;
                                
    								TableRow fila = new TableRow(lobby_profile.this);
    								fila.setGravity(Gravity.CENTER_VERTICAL);
    								fila.setPadding(0, 2, 0, 2);
    								// The icon comes from field i+2. Tapping it calls
    								// globalapp.mostrar_historial with fields i+0 and i+1.
    								ImageView imagen1 = globalapp.image_array(datos[i+2], lobby_profile.this);
								
    								imagen1.setClickable(true);
    								imagen1.setOnClickListener(new View.OnClickListener() {
    									public void onClick(View v) {

    										globalapp.mostrar_historial(lobby_profile.this, datos[i+0], datos[i+1]);
                                    
    									}
    								});
    								
    								LinearLayout desc = new LinearLayout(lobby_profile.this);
    								desc.setOrientation(LinearLayout.VERTICAL);
                                
    								TextView nombre = new TextView(lobby_profile.this);
    								// Field i+1 is shown in bold, followed by field i+8 in
    								// brackets. The string is parsed as HTML.
    								nombre.setText( Html.fromHtml( "<b>"+datos[i+1]+"</b> - ["+datos[i+8] + "]"));
    								nombre.setTextColor(Color.parseColor("#ffffff"));
    								nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12*globalapp.screen_mult);
                                
    								TextView resultado = new TextView(lobby_profile.this);
								
    								// Field i+7 picks one of four coloured result lines. Values 0
    								// and 2 use label 36 and print field i+4 before i+3. Values 1
    								// and 3 use label 35 and print i+3 first. Values 2 and 3 also
    								// add label 37. Any other value leaves resultado with no text.
    								// Field i+5 is followed by label 40, the same label get_user
    								// shows beside user_puntos.
    								if(datos[i+7].equals("0")){
    									resultado.setText(globalapp.get_lang(36)+" "+datos[i+4]+" - "+datos[i+3]+" ("+datos[i+5]+" "+globalapp.get_lang(40)+")");
    									resultado.setTextColor(Color.parseColor("#fd4c4c"));
    									resultado.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12*globalapp.screen_mult);
    								}
    								if(datos[i+7].equals("2")){
    									resultado.setText(globalapp.get_lang(36)+" "+globalapp.get_lang(37)+" "+datos[i+4]+" - "+datos[i+3]+" ("+datos[i+5]+" "+globalapp.get_lang(40)+")");
    									resultado.setTextColor(Color.parseColor("#fde24c"));
    									resultado.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12*globalapp.screen_mult);
    								}
    								if(datos[i+7].equals("1")){
    									resultado.setText(globalapp.get_lang(35)+" "+datos[i+3]+" - "+datos[i+4]+" ("+datos[i+5]+" "+globalapp.get_lang(40)+")");
    									resultado.setTextColor(Color.parseColor("#4cfd4c"));
    									resultado.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12*globalapp.screen_mult);
    								}
    								if(datos[i+7].equals("3")){
    									resultado.setText(globalapp.get_lang(35)+" "+globalapp.get_lang(37)+" "+datos[i+3]+" - "+datos[i+4]+" ("+datos[i+5]+" "+globalapp.get_lang(40)+")");
    									resultado.setTextColor(Color.parseColor("#4cf7fd"));
    									resultado.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12*globalapp.screen_mult);
    								}

    								desc.addView(nombre);
    								desc.addView(resultado);
                                
    								fila.addView(imagen1);
    								fila.addView(desc);
                                
    								tabla_contenido.addView(fila);
                                
    							}
    						}
    						break;
    				}            	
    			};
    		};
			// The request starts only after the dialog is on screen. Its reply comes back later
			// through the handler above.
			new HttpConnection(handler).get(globalapp.url+"php/android_get_history.php");

    	}else{
    		//Paid
    		globalapp.show_paid(this, "history");
    	}
    }
    
    
    public void clickRankingDia(View view){
    }


    public void clickImagenPerfil(View view){
    	// A message box whose neutral button has an empty listener, so tapping it only closes the
    	// dialog.
    	AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
    	alertbox.setNeutralButton(globalapp.get_lang(179), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface arg0, int arg1) {

    		}
    	});
    	alertbox.setMessage(globalapp.get_lang(180));
    	alertbox.show();
    }
    
    
    public void clickPublicar(View view){
    	// The link parameter is set only for the two shop values tested here. For any other shop,
    	// no link is sent.
    	Bundle parameters = new Bundle(); 
		parameters.putString("app_id", "YOUR_FACEBOOK_APP_ID"); 
		parameters.putString("picture", globalapp.url+"images/logo_fb.jpg"); 
		
		if(globalapp.shop.equals("android")){
			parameters.putString("link", "https://market.android.com/details?id=com.games.rummyfull"); 
		}else if(globalapp.shop.equals("amazon")){
			parameters.putString("link", globalapp.url_app_paid_amazon); 
		}
		
		parameters.putString("name", globalapp.get_lang(142)); 
		
		// A rank of "0" leaves the rank out of the description, matching get_user, which shows "-"
		// in that case.
		if(globalapp.user_rank.equals("0")){
			parameters.putString("description", globalapp.get_lang(40)+": "+globalapp.user_puntos+" | "+globalapp.get_lang(143)+": "+globalapp.tournament_win+" | "+globalapp.get_lang(144)+": "+globalapp.user_partidos_jugados + " | "+globalapp.get_lang(145)+": "+globalapp.user_partidos_ganados);
		}else{
			parameters.putString("description", globalapp.get_lang(40)+": "+globalapp.user_puntos+" | "+globalapp.get_lang(51)+": #"+globalapp.user_rank+" | "+globalapp.get_lang(143)+": "+globalapp.tournament_win+" | "+globalapp.get_lang(144)+": "+globalapp.user_partidos_jugados + " | "+globalapp.get_lang(145)+": "+globalapp.user_partidos_ganados);
		}
		parameters.putString("caption", globalapp.get_lang(146)+" "+globalapp.user_firstname); 
    	
		// The result of the dialog goes to SampleDialogListener, whose onComplete does nothing.
		mFacebook.dialog(this, "stream.publish", parameters, new SampleDialogListener()); 
				
    }
    
    
    
    /**
     * Overrides only onComplete, with an empty body. Any other callbacks are whatever
     * BaseDialogListener provides.
     */
    public class SampleDialogListener extends BaseDialogListener { 

    	public void onComplete(Bundle values) { 
    	} 
    } 
 
    

    /**
     * Reads only globalapp fields, with no network access, and writes to views, so it must run on
     * the main thread. Here it runs through mUpdateTimeTask.
     */
    public void get_user(){
        textNombre.setText(Html.fromHtml(globalapp.user_firstname+" "+globalapp.user_lastname));
	
        textJugados.setText(Html.fromHtml("<u>"+globalapp.get_lang(58)+"</u>: <b>"+globalapp.user_partidos_jugados+"</b>"));
        textGanados.setText(Html.fromHtml("<u>"+globalapp.get_lang(31)+"</u>: <b>"+globalapp.user_partidos_ganados+"</b>"));
        textPerdidos.setText(Html.fromHtml("<u>"+globalapp.get_lang(32)+"</u>: <b>"+globalapp.user_partidos_perdidos+"</b>"));
	
        // An empty streak shows 0 and +0%. Otherwise the streak must parse as an integer or
        // parseInt throws. For example, "3" with porcentaje_bonus 5 shows a product of 15.
        if(globalapp.user_partidos_racha.equals("")){
                textRacha.setText(Html.fromHtml("<u>"+globalapp.get_lang(59)+"</u>: <b>0</b> (+0% "+globalapp.get_lang(60)+")"));
        }else{
                textRacha.setText(Html.fromHtml("<u>"+globalapp.get_lang(59)+"</u>: <b>"+globalapp.user_partidos_racha+"</b> (+"+ Integer.parseInt(globalapp.user_partidos_racha) *  globalapp.porcentaje_bonus+"% bonus)"));
        }
	
        // Set as plain text, not parsed as HTML like the other fields.
        textTorneos.setText(globalapp.tournament_win);

        textPuntos.setText(Html.fromHtml("<b><u>"+globalapp.get_lang(40)+"</u>: "+globalapp.user_puntos+"</b>"));
        
        
        // Rank "0" shows "-". Rank "1000" is shown as "1000+". Any other value is shown as it is.
        if(!globalapp.user_rank.equals("0")){
        	if(globalapp.user_rank.equals("1000"))
        		textRank.setText(Html.fromHtml("<u>"+globalapp.get_lang(51)+"</u>: # <b>"+globalapp.user_rank+"+</b>"));
        	else
        		textRank.setText(Html.fromHtml("<u>"+globalapp.get_lang(51)+"</u>: # <b>"+globalapp.user_rank+"</b>"));
        }else{
        	textRank.setText(Html.fromHtml("<u>"+globalapp.get_lang(51)+"</u>: -"));
        }

        
        // The weekly, daily and tournament ranks need a paid user. An unpaid user gets label 175
        // in the translucent colour #AA20A0FF. For paid users, the "-" case depends on the overall
        // user_rank being "0", not on each rank's own value. Each rank's own value is compared
        // with "1000" to add the "+".
        if(globalapp.paid){
                if(!globalapp.user_rank.equals("0")){
                	if(globalapp.user_rank_semana.equals("1000"))
                		textRankSemana.setText(Html.fromHtml("<u>"+globalapp.get_lang(52)+"</u>: # <b>"+globalapp.user_rank_semana+"+</b>"));
                	else
                		textRankSemana.setText(Html.fromHtml("<u>"+globalapp.get_lang(52)+"</u>: # <b>"+globalapp.user_rank_semana+"</b>"));
                	
                }else{
                	textRankSemana.setText(Html.fromHtml("<u>"+globalapp.get_lang(52)+"</u>: -"));
                }
        }else{
                textRankSemana.setText(Html.fromHtml("<u>"+globalapp.get_lang(52)+"</u>: "+globalapp.get_lang(175)));
                textRankSemana.setTextColor(Color.parseColor("#AA20A0FF"));
        }
	
        if(globalapp.paid){
                if(!globalapp.user_rank.equals("0")){
                	if(globalapp.user_rank_dia.equals("1000"))
                		textRankDia.setText(Html.fromHtml("<u>"+globalapp.get_lang(53)+"</u>: # <b>"+globalapp.user_rank_dia+"+</b>"));
                	else
                		textRankDia.setText(Html.fromHtml("<u>"+globalapp.get_lang(53)+"</u>: # <b>"+globalapp.user_rank_dia+"</b>"));
                }else{
                	textRankDia.setText(Html.fromHtml("<u>"+globalapp.get_lang(53)+"</u>: -"));
                }
        }else{
                textRankDia.setText(Html.fromHtml("<u>"+globalapp.get_lang(53)+"</u>: "+globalapp.get_lang(175)));
                textRankDia.setTextColor(Color.parseColor("#AA20A0FF"));
        }       
	
        if(globalapp.paid){
                if(!globalapp.user_rank.equals("0")){
                	if(globalapp.user_rank_torneos.equals("1000"))
                		textRankTorneos.setText(Html.fromHtml("<u>"+globalapp.get_lang(54)+"</u>: # <b>"+globalapp.user_rank_torneos+"+</b>"));
                	else
                		textRankTorneos.setText(Html.fromHtml("<u>"+globalapp.get_lang(54)+"</u>: # <b>"+globalapp.user_rank_torneos+"</b>"));
                }else{
                	textRankTorneos.setText(Html.fromHtml("<u>"+globalapp.get_lang(54)+"</u>: -"));
                }
        }else{
                textRankTorneos.setText(Html.fromHtml("<u>"+globalapp.get_lang(54)+"</u>: "+globalapp.get_lang(175)));
                textRankTorneos.setTextColor(Color.parseColor("#AA20A0FF"));
        }
	
        // The imageurl object is not kept. Its constructor receives the picture, the target view
        // and a 50 by 50 size.
        new imageurl(globalapp.user_picture, imagePerfil, 50 , 50);
        imagePerfil.setVisibility(View.VISIBLE);
    }
    
    
    
}

/*
 * Builds a screen with the app name and version, a news list and surveys, all filled from two
 * server replies. onCreate finds and styles the views, then posts a task 100 ms later that calls
 * get_info and get_info_enc. Each request returns its result to a new Handler: message 2 carries
 * the reply string and message 1 carries an exception. The builders split the reply on '|' and
 * append views to tableRSS or tableEnc. A vote disables that survey's buttons and, once the server
 * answers, opens lobby on tab 3.
 */
package com.melvebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melvebex.connection.HttpConnection;

public class lobby_info extends Activity{
	/**
	 * textUltimaVersion stays empty until create_table writes the latest version from the news
	 * reply into it.
	 */
	private TextView textVersion, textNombreApp, textUltimaVersion;
	/**
	 * tableRSS receives the news rows and tableEnc the survey rows; the methods here only append
	 * to them.
	 */
	private TableLayout tableRSS;
	private TableLayout tableEnc;
	/**
	 * Created with the activity on the main thread; it runs the delayed first load and get_info's
	 * retries.
	 */
	private Handler mHandler = new Handler();
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lobby_info);
        
        tableRSS = (TableLayout)findViewById(R.id.tableRSS);
        tableEnc = (TableLayout)findViewById(R.id.tableEnc);
        
        textVersion = (TextView)findViewById(R.id.textVersion);
        textNombreApp = (TextView)findViewById(R.id.textNombreApp);
        
        textNombreApp.setText(getResources().getString(R.string.app_name));
        textVersion.setText(globalapp.get_lang(68) + " " + getResources().getString(R.string.version_name));
        
        textUltimaVersion = (TextView)findViewById(R.id.textUltimaVersion);
        
        // Stretching and shrinking together make the columns share the full width and wrap long
        // text instead of overflowing.
        tableEnc.setStretchAllColumns(true);
		tableEnc.setShrinkAllColumns(true);
		
		tableEnc.setBackgroundColor(Color.parseColor("#70000000"));
		
        tableRSS.setStretchAllColumns(true);
		tableRSS.setShrinkAllColumns(true);
		
		tableRSS.setBackgroundColor(Color.parseColor("#70000000"));
		
		// The requests start after onCreate has returned, not inside it.
		mHandler.postDelayed(mUpdateTimeTask, 100);
   }
    
    /**
     * Shows a promo page in a dialog; the dialog's one button leads to the paid app's store page.
     */
    public void clickDownload(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		
		LinearLayout layout_contenido = new LinearLayout(this);
		layout_contenido.setOrientation(LinearLayout.VERTICAL);
		
		WebView wb = new WebView(this);
		// The query passes op=3 plus the user's language, id and shop, so the page depends on all
		// three.
		wb.loadUrl(globalapp.url_app_promo + "?op=3&lang=" + globalapp.user_lang + "&user_id=" + globalapp.user_uid + "&shop=" + globalapp.shop);

	    layout_contenido.addView(wb, parametros);

		alert.setView(layout_contenido);
			
		alert.setNeutralButton(globalapp.get_lang(158), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			
				
				// The dialog is closed before the browser opens. Only a shop equal to "amazon"
				// picks the Amazon link; any other value opens url_app_paid.
				dialog.cancel(); 
				final Intent browserIntent;
				
				if(globalapp.shop.equals("amazon")){
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(globalapp.url_app_paid_amazon));
				} else {
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(globalapp.url_app_paid));
				}
				
				startActivity(browserIntent);
				
			}
		});
			
			
			
		alert.show();
   }
    
	/**
	 * Expects "x|version|title1|body1|title2|body2..."; field 0 is not shown. For
	 * "x|v|T1|B1|T2|B2|T3" the version line shows v, the loop runs for i=2 and i=4, and the
	 * unpaired T3 is skipped by i+1 < length.
	 */
	public void create_table(String response) {
    	TextView titulo = new TextView(this);
		titulo.setText(globalapp.get_lang(147));
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titulo.setGravity(Gravity.CENTER);
		titulo.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
		titulo.setTextColor(Color.rgb(255,255,255));
		tableRSS.addView(titulo);
		
		TextView linea = new TextView(this);
		linea.setText("     ");
		linea.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
		linea.setGravity(Gravity.CENTER);
		linea.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
		linea.setTextColor(Color.rgb(255,255,255));
		tableRSS.addView(linea);
		
		// Grey level of each body text: 255 for the first entry, 205 for the second, then the
		// floor of 155 for the third and every later one.
		int color_text = 255;
		int resta_color = 50;
		// A bare "|" is regex alternation and would split between every character, so the bar is
		// wrapped in a character class. String.split also drops trailing empty fields.
		final String[] datos = response.split("[|]");
    	
    	// Needs at least two fields. get_info calls this only after response_ok passes.
    	textUltimaVersion.setText(globalapp.get_lang(69) + ": " + datos[1]);
    	// News entries come in pairs: title, HTML body
    	for(int i=2;i+1 < datos.length;i+=2){
    		
    		TextView contenido = new TextView(this);
    		contenido.setText(datos[i]);
    		contenido.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    		contenido.setGravity(Gravity.LEFT);
    		contenido.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
    		contenido.setTextColor(Color.rgb(32,160,255));
    		tableRSS.addView(contenido);
    		
    		TextView contenido2 = new TextView(this);
    		// Bodies are parsed as HTML so their tags format the text; titles are shown as plain
    		// text.
    		contenido2.setText(Html.fromHtml(datos[i+1]));
    		contenido2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    		contenido2.setGravity(Gravity.LEFT);
    		contenido2.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
    		contenido2.setTextColor(Color.rgb(color_text,color_text,color_text));
    		tableRSS.addView(contenido2);
    		
    		TextView linea2 = new TextView(this);
    		linea2.setText("           ");
    		linea2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
    		linea2.setGravity(Gravity.CENTER);
    		linea2.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
    		linea2.setTextColor(Color.rgb(255,255,255));
    		tableRSS.addView(linea2);
    		
    		// Older entries fade to grey
    		color_text -= resta_color;
    		if(color_text < 155){
    			color_text = 155;
    		}

    	}
		
	}	
	
/**
 * Expects groups of seven fields: "id|question|a1|a2|a3|a4|a5". For example, i=0 reads the id from
 * datos[0] and the answers from datos[2..6], and i=7 starts the next survey.
 */
public void create_table_enc(String response) {
	
    	TextView titulo = new TextView(this);
		titulo.setText(globalapp.get_lang(70));
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titulo.setGravity(Gravity.CENTER);
		titulo.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
		titulo.setTextColor(Color.rgb(255,255,255));
		tableEnc.addView(titulo);
		
		TextView linea = new TextView(this);
		linea.setText("     ");
		linea.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
		linea.setGravity(Gravity.CENTER);
		linea.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
		linea.setTextColor(Color.rgb(255,255,255));
		tableEnc.addView(linea);
		
    	final String[] datos = response.split("[|]");
		
    	// With two fields or fewer, only the title and spacer appear. The loop reads up to
    	// datos[i+6], so the reply must hold whole groups of seven.
    	if(datos.length > 2){
    	    	// Each survey takes 7 fields: id, question and five answers (" " marks an unused answer)
    	    	for(int i=0;i<datos.length;i+=7){
    	    		
    	    		// Copies i into a final local so each listener can read this survey's id,
    	    		// datos[index], when clicked.
    	    		final int index = i;
    	    		
    	    		TextView contenido = new TextView(this);
    	    		contenido.setText(datos[i+1]);
    	    		contenido.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    	    		contenido.setGravity(Gravity.CENTER);
    	    		contenido.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
    	    		contenido.setTextColor(Color.rgb(255,255,255));
    	    		tableEnc.addView(contenido);
    	    		// All five buttons exist even for unused answers, so every listener can
    	    		// disable the whole set; an unused button is never added to the row.
    	    		final Button boton1 = new Button(this);
    	    		final Button boton2 = new Button(this);
    	    		final Button boton3 = new Button(this);
    	    		final Button boton4 = new Button(this);
    	    		final Button boton5 = new Button(this);
    				TableRow row = new TableRow(this);
    				// Answer slot n always sends op "n", however many earlier slots were skipped.
    				// If a1 is " ", the first visible button still sends "2".
    				if(!datos[i+2].equals(" ")){
	    				boton1.setText(datos[i+2]);
	    				boton1.setOnClickListener(new View.OnClickListener() {
	    					public void onClick(View v) {
	    						// Disabling before sending blocks a second vote on this survey;
	    						// the buttons stay disabled even if the request fails.
	    						boton1.setEnabled(false);
		    					boton2.setEnabled(false);
		    					boton3.setEnabled(false);
		    					boton4.setEnabled(false);
		    					boton5.setEnabled(false);
		    					send_enc(datos[index], "1");
	    					}
	    				});          
	    				row.addView(boton1);
    				}
    				if(!datos[i+3].equals(" ")){
    					boton2.setText(datos[i+3]);
	    				boton2.setOnClickListener(new View.OnClickListener() {
	    					public void onClick(View v) {
	    						boton1.setEnabled(false);
		    					boton2.setEnabled(false);
		    					boton3.setEnabled(false);
		    					boton4.setEnabled(false);
		    					boton5.setEnabled(false);
		    					send_enc(datos[index], "2");
	    					}
	    				});        
	    				row.addView(boton2);
    				}
    				if(!datos[i+4].equals(" ")){
    					boton3.setText(datos[i+4]);
	    				boton3.setOnClickListener(new View.OnClickListener() {
	    					public void onClick(View v) {
	    						boton1.setEnabled(false);
		    					boton2.setEnabled(false);
		    					boton3.setEnabled(false);
		    					boton4.setEnabled(false);
		    					boton5.setEnabled(false);
		    					send_enc(datos[index], "3");
	    					}
	    				});        
	    				row.addView(boton3);
    				}
    				if(!datos[i+5].equals(" ")){
    					boton4.setText(datos[i+5]);
	    				boton4.setOnClickListener(new View.OnClickListener() {
	    					public void onClick(View v) {
	    						boton1.setEnabled(false);
		    					boton2.setEnabled(false);
		    					boton3.setEnabled(false);
		    					boton4.setEnabled(false);
		    					boton5.setEnabled(false);
		    					send_enc(datos[index], "4");
	    					}
	    				});        
	    				row.addView(boton4);
    				}
    				if(!datos[i+6].equals(" ")){
    					boton5.setText(datos[i+6]);
	    				boton5.setOnClickListener(new View.OnClickListener() {
	    					public void onClick(View v) {
	    						boton1.setEnabled(false);
		    					boton2.setEnabled(false);
		    					boton3.setEnabled(false);
		    					boton4.setEnabled(false);
		    					boton5.setEnabled(false);
		    					send_enc(datos[index], "5");
	    					}
	    				});        
	    				row.addView(boton5);
    				}
    				
    				tableEnc.addView(row);
    	    	}
    	    	
    	    	return;
    	}
    		
	}	

	/**
	 * Loads the news list once per call and retries only on a connection error.
	 */
	public void get_info(){

		
	    // Message 2 carries the reply string. Message 1 carries an exception, as get_info_enc
	    // reads it, and here restarts the request after 500 ms while the screen is open.
	    final Handler handler = new Handler() {
			@Override public void handleMessage(Message msg) {
				 switch(msg.what) {
				    case 1:
				      if (!isFinishing()) mHandler.postDelayed(new Runnable() { public void run() { get_info(); } }, 500);
				      break;
				    case 2:
				    	String response = (String)msg.obj;

						// A reply that fails response_ok is dropped with no retry, leaving
						// tableRSS empty.
						if(globalapp.response_ok(response))
							create_table(response);
				      break;
				    }
			} 
			} ; 
		// Handler() binds to the looper of the thread that creates it. get_info runs on the main
		// thread through mHandler, so handleMessage can touch views.
		new HttpConnection(handler).get(globalapp.url + "php/android_get_info.php?lang_id=" + globalapp.user_lang);	
	}
	
	/**
	 * Loads the surveys. On an error the exception is only logged, with no retry; an empty reply
	 * adds nothing, not even the title.
	 */
	public void get_info_enc(){
		
	    final Handler handler = new Handler() {
			@Override public void handleMessage(Message msg) {
				 switch(msg.what) {
				    case 1:
				    	Exception e = (Exception)msg.obj;
				    	e.printStackTrace();
				      break;
				    case 2:
				    	String response = (String)msg.obj;
		    			if(!response.equals(""))
		    				create_table_enc(response);
				    	break;
				    }
			} 
			} ; 
		new HttpConnection(handler).get(globalapp.url + "php/android_get_encuesta.php?user_id=" + globalapp.user_uid);	

	}
	
	/**
	 * Sends one vote. Any message 2, whatever the reply text, opens lobby with tab_select 3 using
	 * request code 0. A failed request is only logged.
	 */
	public void send_enc(String encuesta_id, String op){
				
	    final Handler handler = new Handler() {
			@Override public void handleMessage(Message msg) {
				 switch(msg.what) {
				    case 1:
				    	Exception e = (Exception)msg.obj;
				    	e.printStackTrace();
				      break;
				    case 2:
				    	Intent myIntent = new Intent(getApplicationContext(), lobby.class);
						myIntent.putExtra("tab_select", 3);
						startActivityForResult(myIntent, 0);
				    	break;
				    }
			} 
			} ; 
		new HttpConnection(handler).get(globalapp.url + "php/android_set_encuesta.php?encuesta_id=" + encuesta_id + "&op=" + op);	

	}
	
	/**
	 * Runs once per onCreate; nothing reposts it, so the screen loads its data a single time.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
	    public void run() {
	    	get_info();
	    	get_info_enc();

	    }
	};
}

/*
 * Shows a spinner, then a scrolling table of online players that refreshes from the server every
 * 20 seconds while the screen is visible. mUpdateTimeTask calls get_online and reposts itself. The
 * reply comes back on a Handler, is split on '|' into lv_arr and passed to create_table, which
 * rebuilds the whole content view and closes the spinner. On a failed or rejected reply, the
 * pending 20 s repost is replaced by a 500 ms retry. onStop cancels the spinner and the timer, and
 * onRestart starts the timer again.
 */
package com.melvebex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melvebex.connection.HttpConnection;

public class lobby_online extends Activity{
	/**
	 * Shown from onCreate until the first table is built or the screen stops.
	 */
	private ProgressDialog mSpinner;

	private Handler mHandler = new Handler();
	/**
	 * Static, so the last split reply is shared by every instance of this class; only get_online
	 * writes it.
	 */
	private static String[] lv_arr;
	

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mSpinner = new ProgressDialog(this);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(globalapp.get_lang(38) + "...");
        
        mSpinner.show();
        
		mHandler.postDelayed(mUpdateTimeTask, 100);
    }
    
	@Override
    public void onStop() {
		// Removing the task ends the 20 s polling while the screen is hidden.
		mSpinner.cancel();
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onStop();

    }

	@Override
	public void onRestart() {
		// The polling stopped in onStop starts again when the screen comes back.
		mHandler.removeCallbacks(mUpdateTimeTask);
		// Removing before posting leaves only one pending run, even if an earlier post is still
		// queued.
		mHandler.postDelayed(mUpdateTimeTask, 100);
		super.onRestart();
	}

	/**
	 * Skips datos[0] and reads players in groups of six starting at index 1; i+5 < length drops a
	 * trailing partial group. With 13 fields the loop runs for i=1 and i=7.
	 */
	public void create_table(final String[] datos) {
		LinearLayout l1 = new LinearLayout(this);
		
		l1.setBackgroundColor(Color.parseColor("#00000000"));
		
		ScrollView s = new ScrollView(this);
		s.setVerticalScrollBarEnabled(true);
		s.setHorizontalScrollBarEnabled(false);
		TableLayout t1 = new TableLayout(this);
		t1.setStretchAllColumns(true);
		t1.setShrinkAllColumns(true);
		
		// Header row: an empty cell above the image column, then four labels over the name,
		// datos[i+2], datos[i+3] and datos[i+4] columns.
		TableRow trow0 = new TableRow(this);
		
		TextView textImagen = new TextView(this);
		textImagen.setText("");
		// Every text size is 14 dip times screen_mult, so the table scales with it.
		textImagen.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14*globalapp.screen_mult);
		textImagen.setGravity(Gravity.CENTER);
		textImagen.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
		textImagen.setBackgroundColor(Color.parseColor("#80000000"));
		trow0.addView(textImagen);
		
		TextView text0 = new TextView(this);
		text0.setText(globalapp.get_lang(39));
		text0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14*globalapp.screen_mult);
		text0.setGravity(Gravity.CENTER);
		text0.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
		text0.setTextColor(Color.rgb(255,255,255));
		text0.setBackgroundColor(Color.parseColor("#80000000"));
		trow0.addView(text0);
		
		TextView textPuntos0 = new TextView(this);
		textPuntos0.setText(globalapp.get_lang(40));
		textPuntos0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14*globalapp.screen_mult);
		textPuntos0.setGravity(Gravity.CENTER);
		textPuntos0.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
		textPuntos0.setTextColor(Color.rgb(255,255,255));
		textPuntos0.setBackgroundColor(Color.parseColor("#80000000"));
		trow0.addView(textPuntos0);
		
		TextView text1 = new TextView(this);
		text1.setText(globalapp.get_lang(41));
		text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14*globalapp.screen_mult);
		text1.setGravity(Gravity.CENTER);
		text1.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
		text1.setTextColor(Color.rgb(255,255,255));
		text1.setBackgroundColor(Color.parseColor("#80000000"));
		trow0.addView(text1);
		
		TextView text2 = new TextView(this);
		text2.setText(globalapp.get_lang(42));
		text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14*globalapp.screen_mult);
		text2.setGravity(Gravity.CENTER);
		text2.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
		text2.setTextColor(Color.rgb(255,255,255));
		text2.setBackgroundColor(Color.parseColor("#80000000"));
		trow0.addView(text2);
		
		t1.addView(trow0);
		// Each player takes 6 fields: image, name, points, played, won and the key for the history
		for(int i=1;i+5<datos.length;i+=6){
			
			final int index = i;	
			
			TableRow trow = new TableRow(this);   
			trow.setGravity(Gravity.CENTER_VERTICAL);
			
			ImageView imagen = globalapp.image_array(datos[i+0], this);
			// The cast truncates screen_mult before doubling, so a fractional value such as 1.5
			// gives a padding of 2.
			imagen.setPadding((int)globalapp.screen_mult*2, (int)globalapp.screen_mult*2, (int)globalapp.screen_mult*2, (int)globalapp.screen_mult*2);
			imagen.setBackgroundResource(R.drawable.shape2);
			imagen.setClickable(true);
			
			trow.addView(imagen);
			
	
			final TextView text = new TextView(this);
			// Trimming and splitting on runs of spaces shortens the name to the first word plus
			// the second word's initial. "First Second Third" becomes "First S."; a single word is
			// kept whole.
			String[] p_nombre_split = datos[i+1].trim().split(" +");
			if(p_nombre_split.length > 1){
				text.setText(p_nombre_split[0] + " " + p_nombre_split[1].substring(0,1) + ".");
			} else {
				text.setText(p_nombre_split[0]);
			}
		
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14*globalapp.screen_mult);
			
			text.setGravity(Gravity.LEFT);
			text.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
			text.setTextColor(Color.rgb(240, 240, 240));
			trow.addView(text);
			
		
			// Tapping the image opens the history using datos[index+5] and the shortened name as
			// displayed.
			imagen.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					globalapp.mostrar_historial(lobby_online.this, datos[index + 5], text.getText().toString());
				}
			});
			
			
			TextView textPuntos = new TextView(this);
			textPuntos.setText(datos[i+2]);
			
			textPuntos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14*globalapp.screen_mult);
			
			textPuntos.setGravity(Gravity.CENTER);
			textPuntos.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
			textPuntos.setTextColor(Color.rgb(240, 240, 240));
			trow.addView(textPuntos);
			
			TextView textJugados = new TextView(this);
			textJugados.setText(datos[i+3]);
			
			textJugados.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14*globalapp.screen_mult);
			
			textJugados.setGravity(Gravity.CENTER);
			textJugados.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
			textJugados.setTextColor(Color.rgb(240, 240, 240));
			trow.addView(textJugados);
			
			TextView textGanados = new TextView(this);
			textGanados.setText(datos[i+4]);
			
			textGanados.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14*globalapp.screen_mult);
			
			textGanados.setGravity(Gravity.CENTER);
			textGanados.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
			textGanados.setTextColor(Color.rgb(240, 240, 240));
			trow.addView(textGanados);
			   
			t1.addView(trow);
		}
	    

	    s.addView(t1);
	    
	    l1.addView(s);
	    
	    // Each refresh replaces the whole content view with a new ScrollView, so the list starts
	    // again at the top.
	    this.setContentView(l1);
	    
	    // The first table closes the spinner; on later refreshes it is already closed.
	    mSpinner.cancel();

	}

	public void get_online(){
		
	    final Handler handler = new Handler() {
			@Override public void handleMessage(Message msg) {
				 switch(msg.what) {
				    case 1:
				      // This drops the 20000 ms repost already queued by run, so only the 500 ms
				      // retry stays pending.
				      mHandler.removeCallbacks(mUpdateTimeTask);
				      mHandler.postDelayed(mUpdateTimeTask, 500);
				      break;
				    case 2:
				    	String response = (String)msg.obj;
				    	// A reply that fails response_ok is requested again by the timer after
				    	// 500 ms, as is message 1.
				    	if(globalapp.response_ok(response)){
				    		
							// The bar is wrapped in a character class because a bare "|" is regex
							// alternation.
							lv_arr = response.split("[|]");
							

							create_table(lv_arr);
				    	} else {
				    		mHandler.removeCallbacks(mUpdateTimeTask);
				    		mHandler.postDelayed(mUpdateTimeTask, 500);
				    	}
				      break;
				    }
			} 
			} ; 
		// The request has no parameters, so every user gets the same list.
		new HttpConnection(handler).get(globalapp.url + "php/android_get_online.php");	

	}
	/**
	 * removeCallbacks matches this exact Runnable instance, so every post and removal must use
	 * this field.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
	    public void run() {
	    	
	    	get_online();
			// Reposts after every run whatever the reply, so the list refreshes every 20000 ms
			// until onStop, or 500 ms after a failed reply.
			mHandler.postDelayed(this, 20000);

	    }
	};
}

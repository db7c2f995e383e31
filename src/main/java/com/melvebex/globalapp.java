/*
 * Process-wide static state and helpers shared by the app's screens: the server base URL, user and
 * session data, timing and limit settings, the loaded language tables and a bitmap cache. Other
 * classes read and write these fields directly; for example, HistoryLiveClickListener sets live_id
 * and get_lang picks a table by user_lang. The helpers build dialogs (send_pm, show_paid), start
 * the history request whose reply HistoryHandler renders, check pipe-separated server replies,
 * resize bitmaps and post to the user's feed.
 */
package com.melvebex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.melvebex.connection.HttpConnection;
import com.melvebex.facebook.Facebook;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import net.iharder.Base64;

public class globalapp {
	// DATOS USUARIOS
	public static boolean paid = true;
	/**
	 * Store tag. fb_post picks its link by it, and show_paid passes it to the promo page.
	 */
	public static String shop = "android";
	public static String admob_id = "";
	
	public static String deviceId = "";

	public static int device_status = 1;


	/**
	 * Base for every server request built here. Paths such as php/… are appended to it directly,
	 * so it must end with a slash.
	 */
	public static String url = "https://203.0.113.10/truco/";
	public static String url_uri = "/truco";
	public static String url_domain = "203.0.113.10";

	public static String user_uid = "";
	public static String user_firstname = "";
	public static String user_lastname = "";
	public static String user_picture = "";
	public static String user_access_token = "";
	public static String user_email = "";
	public static String session_id = "";

	public static String version = "";
	public static String version_name = "";
	public static String version_min = "";
	public static String last_version = "";
	public static String last_version_name = "";

	public static String game_id = "";
	/**
	 * HistoryLiveClickListener sets this to the chosen game; it starts at 0.
	 */
	public static int live_id = 0;
	public static String user_puntos = "";
	public static String user_rank = "";
	public static String user_rank_dia = "";
	public static String user_rank_semana = "";
	public static String user_rank_torneos = "";
	public static String user_partidos_jugados = "";
	public static String user_partidos_ganados = "";
	public static String user_partidos_perdidos = "";
	public static String user_partidos_racha = "";
	public static int user_limite_partidos = 9999;

	public static int user_last_pm = 0;
	public static int user_num_pm = 0;

	public static String player2_id = "";
	public static String player2_name = "";
	public static String player2_pic = "";
	public static String player2_points = "";

	public static boolean torneo_esperando = false;
	public static boolean torneo_esperando_cancel = false;
	public static String tournament_win = "0";
	public static String tournament_round = "0";

	public static String sound_state = "on";

	public static int delay_tables = 3500;
	public static int delay_game = 3000;

	public static int limite_mensajes_chat = 30;

	public static int porcentaje_bonus = 20;
	public static int delay_join = 2500;

	public static int delay_game_iniciaapi = 5000;
	public static int delay_game_iniciatiempo = 8000;
	public static int delay_game_iniciastats = 12000;
	public static int delay_chat = 8000;
	public static int global_limite_partidos = 2;

	public static String url_app_paid = "market://details?id=com.games.rummyfull";
	public static String url_app_paid_amazon = "http://www.amazon.com/gp/mas/dl/android?p=com.games.rummyfull";
	public static String url_app_promo = "http://promo-site.example/rummy/promo.php";

	public static int show_lobby_alertbox = 0;
	public static boolean showed_lobby_alertbox = false;

	public static int show_tournament = 0;

	public static int limite_tiempo_jugar = 30;
	
	public static int show_admob = 0;
	public static int show_admob_chat = 0;
	public static int show_admob_tables = 0;

	//IMAGENES EN GENERAL
	private static ArrayList<Bitmap> image_array = new ArrayList<Bitmap>();
	/**
	 * Runs parallel to image_array: the URL at index n names the bitmap at index n. Each bitmap is
	 * added before its name, which keeps the two lists aligned.
	 */
	private static ArrayList<String> image_array_name = new ArrayList<String>();

	//TEXTOS
	public static ArrayList<String> lang_0 = new ArrayList<String>();
	public static ArrayList<String> lang_1 = new ArrayList<String>();
	public static ArrayList<String> lang_2 = new ArrayList<String>();
	public static ArrayList<String> lang_3 = new ArrayList<String>();
	public static ArrayList<String> lang_4 = new ArrayList<String>();
	public static ArrayList<String> lang_5 = new ArrayList<String>();

	public static ArrayList<String> lang_list = new ArrayList<String>();

	/**
	 * Selects which lang_N table get_lang reads. Values outside 0 to 5 make get_lang return empty
	 * strings.
	 */
	public static int user_lang = 0;

	public static float screen_scale = 0;
	public static float screen_width_dp = 0;

	public static float screen_mult = 1;

	// Globales Static
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		// Each axis is scaled on its own, so the aspect ratio is not kept. A 60x40 bitmap resized
		// to height 30 and width 30 gets factors 0.5 and 0.75. The height parameter comes before
		// the width.
		Bitmap b = null;
		try {
			int width = bm.getWidth();
			int height = bm.getHeight();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);

			// "RECREATE" THE NEW BITMAP
			b = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		} catch (Exception e) {}
		// Any failure, such as a null source, leaves b null. The method then returns a new blank
		// bitmap of the requested size.
		if(b == null) b = Bitmap.createBitmap( newWidth, newHeight,  Bitmap.Config.ARGB_8888);

		return b;
	}



	public static String String_to_base64(String entrada) {
		// Encodes in Base64, reverses the text, then encodes it again. The bytes come from the
		// platform default charset.
		byte[] b = entrada.getBytes();
		String s = Base64.encodeBytes(b);

		s = new StringBuilder(s).reverse().toString();

		b = s.getBytes();
		s = Base64.encodeBytes(b);

		return s;
	}

	public static ImageView image_array(String url_imagen, Context ctx) {

		ImageView img_temp = new ImageView(ctx);
			int ex = 0;
			int n = 0;
			try {
				int sale = 0;
				// Linear search by URL. A null name stops the search early and counts as a miss,
				// so entries after it are never found.
				while (n < image_array_name.size() && ex == 0 && sale == 0) {

					if (image_array_name.get(n) != null) {
						if (image_array_name.get(n).equals(url_imagen.toString())) {
							ex = 1;
						} else {
							n++;
						}
					} else {
						sale = 1;
						ex = 0;
					}

				}
				// On a hit, the cached bitmap at the matching index is reused.
				if (ex == 1) {
					img_temp.setImageBitmap(image_array.get(n));
				} else {
					// The bundled android picture URL is served from app resources instead of
					// being fetched.
					if (url_imagen.equals(url+"img_profiles/android.jpg")) {
						img_temp.setImageResource(R.drawable.android);
						BitmapDrawable drawable = (BitmapDrawable) img_temp.getDrawable();
						image_array.add(drawable.getBitmap());

					} else {
						// The cached bitmap is whatever drawable the view holds right after the
						// imageurl call returns.
						new imageurl(url_imagen.toString(), img_temp, 30, 30);
						BitmapDrawable drawable = (BitmapDrawable) img_temp.getDrawable();
						image_array.add(drawable.getBitmap());
					}
					// The name is added only after its bitmap. An exception here, such as a view
					// with no drawable, skips both adds, so the view is still returned but nothing
					// is cached.
					image_array_name.add(url_imagen.toString());
				}
			} catch (Exception e) {}



		return img_temp;
	}

	public static void fb_post(Facebook mFacebook,String picture, String titulo, String subtitulo, String descripcion, String mensaje) {
		Bundle parameters = new Bundle();
		// The bundle fields go into the post that is sent as a POST to me/feed on the given
		// client.
		parameters.putString("app_id", mFacebook.getAppId());
		parameters.putString("picture", picture);
		parameters.putString("name", titulo);
		parameters.putString("caption", subtitulo);
		parameters.putString("description", descripcion);
		parameters.putString("message", mensaje);
		// Any shop value other than android or amazon posts without a link.
		if(shop.equals("android")) {
			parameters.putString("link", "https://market.android.com/details?id=com.games.rummyfull");
		} else if(shop.equals("amazon")) {
			parameters.putString("link", url_app_paid_amazon);
		}

		// Failures are only printed, and the caller gets no signal.
		try {
			mFacebook.request("me/feed", parameters, "POST");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean response_ok(String response) {
		boolean salida = false;
		// Splits on a literal pipe and tests only field 0, so ok|error counts as ok. An empty
		// string splits to one empty field and gives false. A reply of just | splits to no fields,
		// and the caught index error also gives false.
		String[] p = response.split("[|]");
		try {
			if(p[0].equals("ok")) salida = true;
		} catch (Exception e) {}
		return salida;
	}

	public static String get_lang(int id) {
		String salida = "";
		try {
			// A missing id or an unknown user_lang gives an empty string instead of an exception.
			if(user_lang == 0) salida = lang_0.get(id).toString();
			else if(user_lang == 1) salida = lang_1.get(id).toString();
			else if(user_lang == 2) salida = lang_2.get(id).toString();
			else if(user_lang == 3) salida = lang_3.get(id).toString();
			else if(user_lang == 4) salida = lang_4.get(id).toString();
			else if(user_lang == 5) salida = lang_5.get(id).toString();
		} catch (Exception e) {}
		return salida;
	}

	public static void mostrar_historial(Context ctx,String user2_id,String user2_name) {

		// A fresh handler per request carries the opponent, so HistoryHandler can retry with the
		// same arguments.
		Handler handler = new HistoryHandler(ctx,user2_name,user2_id);

		HttpConnection httpconn = new HttpConnection(handler);
		//**************************************
		//ASYNC HTTP REQUEST
		String url_busqueda = globalapp.url+"php/android_get_resumen_historial_v34.php?user_id="+user_uid+"&user2_id="+user2_id;

		httpconn.get(url_busqueda.toString());

	}

	public static void send_pm(String user_to,String user_name,Context ctx) {
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

		// The input field goes to SendPmClickListener, which reads it only when the positive
		// button is pressed.
		final EditText input = new EditText(ctx);

		TextView mensajes = new TextView(ctx);
		mensajes.setTextColor(Color.WHITE);

		LinearLayout layout_contenido = new LinearLayout(ctx);
		layout_contenido.setOrientation(LinearLayout.VERTICAL);

		layout_contenido.addView(mensajes);
		layout_contenido.addView(input);

		// Header line: a label from the language table followed by the recipient's name.
		mensajes.setText(get_lang(176)+": "+user_name);

		alert.setView(layout_contenido);


		alert.setPositiveButton(globalapp.get_lang(67), new SendPmClickListener(input,user_to));
		alert.setNegativeButton(globalapp.get_lang(13), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.show();

	}

	/**
	 * Builds a dialog around a WebView that shows the promo page. Views nest as layout_principal,
	 * a TableLayout, layout_contenido, a ScrollView, and then layout_contenido2, which holds the
	 * WebView.
	 */
	public static void show_paid(Context ctx,String funcionalidad) {

		LinearLayout layout_principal = new LinearLayout(ctx);
		layout_principal.setBackgroundColor(Color.parseColor("#20FFFFFF"));

		LinearLayout layout_contenido = new LinearLayout(ctx);
		layout_contenido.setBackgroundColor(Color.parseColor("#20000000"));

		LinearLayout layout_contenido2 = new LinearLayout(ctx);
		layout_contenido2.setBackgroundColor(Color.parseColor("#00000000"));
		layout_contenido2.setOrientation(LinearLayout.VERTICAL);

		TableLayout table_crearmesas = new TableLayout(ctx);
		table_crearmesas.setPadding(3, 3, 3, 3);

		// Create a ScrollView
		ScrollView scroll = new ScrollView(ctx);
		// Set the vertical scroll bar
		scroll.setVerticalScrollBarEnabled(true);
		// Set the horizontal scroll bar off
		scroll.setHorizontalScrollBarEnabled(false);

		layout_contenido2.setPadding(3, 3, 3, 3);

		LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		WebView wb = new WebView(ctx);

		// The query carries op=2, the language index, the feature tag passed by the caller (for
		// example sendpm) and the shop.
		wb.loadUrl(url_app_promo + "?op=2&lang=" + user_lang + "&funcionalidad=" + funcionalidad + "&shop=" + shop);

		layout_contenido2.addView(wb,parametros);

		LinearLayout.LayoutParams parametros2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		scroll.addView(layout_contenido2,parametros2);
		layout_contenido.addView(scroll, parametros2);
		table_crearmesas.addView(layout_contenido,parametros2);
		layout_principal.addView(table_crearmesas,parametros2);

		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

		alert.setView(layout_principal);


		// Only a negative button is added, and it cancels the dialog.
		alert.setNegativeButton(globalapp.get_lang(13), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.show();



	}

}

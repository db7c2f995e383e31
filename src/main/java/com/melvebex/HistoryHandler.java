/*
 * Handles replies to the head-to-head history request that globalapp.mostrar_historial sends, and
 * turns a successful reply into a stats dialog. Message what 1 waits 500 ms and calls
 * mostrar_historial again, which builds a fresh handler and a fresh request. Message what 2
 * carries the reply text in obj. A reply whose first field is not ok is requested again at once,
 * while an empty reply is dropped. The dialog's three buttons hand off to HistoryPmClickListener,
 * HistoryLiveClickListener and HistoryCancelClickListener, and each of those cancels the dialog.
 */
package com.melvebex;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

class HistoryHandler extends Handler {
	 /**
	  * Builds every view of the dialog and is passed back to mostrar_historial when the request is
	  * sent again.
	  */
	 private final Context ctx;

	 /**
	  * Opponent id, sent back to the server when the request is sent again and handed to the
	  * private-message button.
	  */
	 private final String user2_id;

	 /**
	  * Opponent display name, shown in both dialog headers and passed along when the request is
	  * sent again.
	  */
	 private final String user2_name;

	 HistoryHandler(Context ctx, String user2_name, String user2_id) {
		 this.ctx = ctx;
		 this.user2_name = user2_name;
		 this.user2_id = user2_id;
	 }

	 public void handleMessage(Message msg) {
		switch (msg.what) {
		 	case 1:
		 		// Retry path: after 500 ms the same context and opponent go to a new request, so
		 		// each what 1 message leads to exactly one new request.
		 		postDelayed(new Runnable() { public void run() { globalapp.mostrar_historial(ctx,user2_id,user2_name); } }, 500);
		 		break;
			 case 2:
				 String response = (String) msg.obj;

				 // An empty reply ends here, with no retry and no dialog.
				 if (!response.equals("")) {

					String[] salida = response.split("[|]");

					// response_ok tests only field 0. When it fails, the else branch below
					// requests the history again.
					if(globalapp.response_ok(response)) {

						String op = salida[1];

						// Field 1 must also be ok. Any other value shows nothing and does not
						// retry.
						if(op.equals("ok")) {

							// Fields 2 to 25 are parsed as ints without a guard, so the reply
							// needs at least 26 pipe-separated fields. A shorter or non-numeric
							// reply throws out of handleMessage.
							int puntos = Integer.parseInt(salida[2]);
							int ranking = Integer.parseInt(salida[3]);
							int partidos_jugados = Integer.parseInt(salida[4]);
							int partidos_ganados = Integer.parseInt(salida[5]);

							int efectividad = 0;

							// The win rate is an integer percent rounded down: 7 won of 9 played
							// gives 700/9 = 77. With zero played it stays 0, so there is no
							// division by zero.
							if(partidos_jugados > 0) {
								efectividad = partidos_ganados*100/partidos_jugados;
							}

							// A positive game id later adds the live-view button.
							int game_id = Integer.parseInt(salida[6]);
							int ganados = Integer.parseInt(salida[7]);
							int ganados_ab = Integer.parseInt(salida[8]);
							int perdidos = Integer.parseInt(salida[9]);
							int perdidos_ab = Integer.parseInt(salida[10]);

							if(ganados+ganados_ab+perdidos+perdidos_ab>=0) {


								AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

								// Views nest as outer layout, then scroll view, then the inner
								// column that every row goes into, so a long list scrolls inside
								// the dialog.
								LinearLayout layout_dialog_principal = new LinearLayout(ctx);
								layout_dialog_principal.setOrientation(LinearLayout.VERTICAL);

								ScrollView scroll = new ScrollView(ctx);

								layout_dialog_principal.addView(scroll);
								LinearLayout layout_dialog = new LinearLayout(ctx);
								layout_dialog.setOrientation(LinearLayout.VERTICAL);

								scroll.addView(layout_dialog);
								// Header rows get fill-width params so that their centred gravity
								// centres them across the whole dialog.
								TableRow.LayoutParams encabezado_dialog_param = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT);


								TextView encabezado_stats = new TextView(ctx);
								encabezado_stats.setText(user2_name);
								encabezado_stats.setTextSize(17);
								encabezado_stats.setPadding(0, 2, 0, 5);
								encabezado_stats.setTextColor(Color.parseColor("#FFFFFF"));
								encabezado_stats.setGravity(Gravity.CENTER_HORIZONTAL);

								TextView txt_puntos = new TextView(ctx);
								txt_puntos.setText(Html.fromHtml("<u>Puntos</u>: " + puntos));
								txt_puntos.setTextSize(14);
								txt_puntos.setPadding(5, 0, 0, 0);

								TextView txt_ranking = new TextView(ctx);
								txt_ranking.setText(Html.fromHtml("<u>Ranking</u>: #" + ranking));
								txt_ranking.setTextSize(14);
								txt_ranking.setPadding(5, 0, 0, 0);

								TextView txt_partidos_jugados = new TextView(ctx);
								txt_partidos_jugados.setText(Html.fromHtml("<u>Jugados</u>: " + partidos_jugados));
								txt_partidos_jugados.setTextSize(14);
								txt_partidos_jugados.setPadding(5, 0, 0, 0);

								TextView txt_partidos_ganados = new TextView(ctx);
								txt_partidos_ganados.setText(Html.fromHtml("<u>Ganados</u>: " + partidos_ganados + " (" + efectividad + "%)"));
								txt_partidos_ganados.setTextSize(14);
								txt_partidos_ganados.setPadding(5, 0, 0, 0);

								// The first block holds the opponent's own totals. The
								// head-to-head block is appended below it.
								layout_dialog.addView(encabezado_stats, encabezado_dialog_param);
								layout_dialog.addView(txt_puntos);
								layout_dialog.addView(txt_ranking);
								layout_dialog.addView(txt_partidos_jugados);
								layout_dialog.addView(txt_partidos_ganados);

								TextView encabezado_dialog = new TextView(ctx);
								encabezado_dialog.setText(user2_name + " contra usted");
								encabezado_dialog.setTextSize(17);
								encabezado_dialog.setPadding(0, 2, 0, 5);
								encabezado_dialog.setTextColor(Color.parseColor("#FFFFFF"));
								encabezado_dialog.setGravity(Gravity.CENTER_HORIZONTAL);

								TextView ganados_dialog = new TextView(ctx);
								// Shows the sum of both win counts with the second count in
								// parentheses; for example, ganados 4 and ganados_ab 1 show 5 ( 1
								// … ). Both labels come from the language table.
								ganados_dialog.setText(Html.fromHtml("<u>" + globalapp.get_lang(31) + "</u>: " + (ganados+ganados_ab) + "  ( " + ganados_ab + " " + globalapp.get_lang(37) + " )"));
								ganados_dialog.setTextSize(14);
								ganados_dialog.setPadding(5, 0, 0, 0);

								TextView perdidos_dialog = new TextView(ctx);
								// Built the same way as the wins line, from perdidos and
								// perdidos_ab.
								perdidos_dialog.setText(Html.fromHtml("<u>" + globalapp.get_lang(32) + "</u>: " + (perdidos+perdidos_ab) + "  ( " + perdidos_ab + " " + globalapp.get_lang(37) + " )"));
								perdidos_dialog.setTextSize(14);
								perdidos_dialog.setPadding(5, 0, 0, 0);

								TextView texto1_dialog = new TextView(ctx);
								texto1_dialog.setText(globalapp.get_lang(33) + ":");
								texto1_dialog.setPadding(5, 10, 0, 5);
								texto1_dialog.setTextSize(17);
								texto1_dialog.setTextColor(Color.parseColor("#FFFFFF"));
								TableRow.LayoutParams texto1_dialog_param = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT);

								// One view per recent match. A view is added to the column only
								// when its result code is below 5.
								TextView partido1_dialog = new TextView(ctx);
								TextView partido2_dialog = new TextView(ctx);
								TextView partido3_dialog = new TextView(ctx);
								TextView partido4_dialog = new TextView(ctx);
								TextView partido5_dialog = new TextView(ctx);

								partido1_dialog.setPadding(5, 0, 0, 0);
								partido2_dialog.setPadding(5, 0, 0, 0);
								partido3_dialog.setPadding(5, 0, 0, 0);
								partido4_dialog.setPadding(5, 0, 0, 0);
								partido5_dialog.setPadding(5, 0, 0, 0);

								layout_dialog.addView(encabezado_dialog,encabezado_dialog_param);
								layout_dialog.addView(ganados_dialog);
								layout_dialog.addView(perdidos_dialog);
								layout_dialog.addView(texto1_dialog, texto1_dialog_param);


								  	// The five recent matches arrive as triples of result code,
								  	// first score and second score, at fields 11-13, 14-16, 17-19,
								  	// 20-22 and 23-25.
								  	int result_1 = Integer.parseInt(salida[11]);
									int p1_puntos_1 = Integer.parseInt(salida[12]);
									int p2_puntos_1 = Integer.parseInt(salida[13]);

									// Codes 0 to 3 each pick a text. Code 4 passes this check but
									// sets no text, so it adds an empty row. Codes 5 and above
									// skip the match.
									if(result_1<5) {
										partido1_dialog.setTextSize(14);

										if(result_1==2) partido1_dialog.setText(Html.fromHtml(globalapp.get_lang(34)));
										if(result_1==3) partido1_dialog.setText(Html.fromHtml("<b>" + globalapp.get_lang(35) + "</b> " + globalapp.get_lang(37)));
										// Code 0 prints the second score first, so p1 12 and p2 30
										// give … 30 a 12. Code 1 keeps the first score first.
										if(result_1==0) partido1_dialog.setText(Html.fromHtml(globalapp.get_lang(36) + " " + p2_puntos_1 + " a " + p1_puntos_1));
										if(result_1==1) partido1_dialog.setText(Html.fromHtml("<b>" + globalapp.get_lang(35) + "</b> " + p1_puntos_1 + " a " + p2_puntos_1));

										layout_dialog.addView(partido1_dialog);
									}

									// Slots two to five follow the first slot's rules, each with
									// its own three fields.
									int result_2 = Integer.parseInt(salida[14]);
									int p1_puntos_2 = Integer.parseInt(salida[15]);
									int p2_puntos_2 = Integer.parseInt(salida[16]);

									if(result_2<5) {
										partido2_dialog.setTextSize(14);

										if(result_2==2) partido2_dialog.setText(Html.fromHtml(globalapp.get_lang(34)));
										if(result_2==3) partido2_dialog.setText(Html.fromHtml("<b>" + globalapp.get_lang(35) + "</b> " + globalapp.get_lang(37)));
										if(result_2==0) partido2_dialog.setText(Html.fromHtml(globalapp.get_lang(36) + " " + p2_puntos_2 + " a " + p1_puntos_2));
										if(result_2==1) partido2_dialog.setText(Html.fromHtml("<b>" + globalapp.get_lang(35) + "</b> " + p1_puntos_2 + " a " + p2_puntos_2));

										layout_dialog.addView(partido2_dialog);
									}


									int result_3 = Integer.parseInt(salida[17]);
									int p1_puntos_3 = Integer.parseInt(salida[18]);
									int p2_puntos_3 = Integer.parseInt(salida[19]);

									if(result_3<5) {
										partido3_dialog.setTextSize(14);

										if(result_3==2) partido3_dialog.setText(Html.fromHtml(globalapp.get_lang(34)));
										if(result_3==3) partido3_dialog.setText(Html.fromHtml("<b>" + globalapp.get_lang(35) + "</b> " + globalapp.get_lang(37)));
										if(result_3==0) partido3_dialog.setText(Html.fromHtml(globalapp.get_lang(36) + " " + p2_puntos_3 + " a " + p1_puntos_3));
										if(result_3==1) partido3_dialog.setText(Html.fromHtml("<b>" + globalapp.get_lang(35) + "</b> " + p1_puntos_3 + " a " + p2_puntos_3));

										layout_dialog.addView(partido3_dialog);
									}

									int result_4 = Integer.parseInt(salida[20]);
									int p1_puntos_4 = Integer.parseInt(salida[21]);
									int p2_puntos_4 = Integer.parseInt(salida[22]);

									if(result_4<5) {
										partido4_dialog.setTextSize(14);

										if(result_4==2) partido4_dialog.setText(Html.fromHtml(globalapp.get_lang(34)));
										if(result_4==3) partido4_dialog.setText(Html.fromHtml("<b>" + globalapp.get_lang(35) + "</b> " + globalapp.get_lang(37)));
										if(result_4==0) partido4_dialog.setText(Html.fromHtml(globalapp.get_lang(36) + " " + p2_puntos_4 + " a " + p1_puntos_4));
										if(result_4==1) partido4_dialog.setText(Html.fromHtml("<b>" + globalapp.get_lang(35) + "</b> " + p1_puntos_4 + " a " + p2_puntos_4));

										layout_dialog.addView(partido4_dialog);
									}

									int result_5 = Integer.parseInt(salida[23]);
									int p1_puntos_5 = Integer.parseInt(salida[24]);
									int p2_puntos_5 = Integer.parseInt(salida[25]);

									if(result_5<5) {
										partido5_dialog.setTextSize(14);

										if(result_5==2) partido5_dialog.setText(Html.fromHtml(globalapp.get_lang(34)));
										if(result_5==3) partido5_dialog.setText(Html.fromHtml("<b>" + globalapp.get_lang(35) + "</b> " + globalapp.get_lang(37)));
										if(result_5==0) partido5_dialog.setText(Html.fromHtml(globalapp.get_lang(36) + " " + p2_puntos_5 + " a " + p1_puntos_5));
										if(result_5==1) partido5_dialog.setText(Html.fromHtml("<b>" + globalapp.get_lang(35) + "</b> " + p1_puntos_5 + " a " + p2_puntos_5));

										layout_dialog.addView(partido5_dialog);
									}






								// The outer layout is set as the view, so the dialog holds the
								// scroll view rather than the bare column.
								alert.setView(layout_dialog_principal);


								// Private-message button. HistoryPmClickListener uses
								// globalapp.paid to decide whether it opens the composer or the
								// paid offer.
								alert.setPositiveButton(globalapp.get_lang(177), new HistoryPmClickListener(user2_id,user2_name,ctx));

								// The live button appears only for a positive game id, and
								// pressing it stores that id in globalapp.live_id.
								if(game_id>0) alert.setNeutralButton("Ver en VIVO", new HistoryLiveClickListener(game_id));

								alert.setNegativeButton(globalapp.get_lang(179), new HistoryCancelClickListener());



								alert.show();
							}

						}
					} else {
						// Failure reply: the history is requested again right away, without the
						// 500 ms delay used for what 1.
						globalapp.mostrar_historial(ctx,user2_id,user2_name);
					}
				}
			default:
				break;
		}
	 }
}

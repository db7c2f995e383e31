/*
 * Tournament tab that shows the user's round and tournaments won, then after the button is pressed
 * polls join_torneo.php until the server answers join or exit. globalapp.torneo_esperando is
 * shared state: onResume reads it to keep the button disabled, and mEsperar reads it to decide
 * whether to ask again. A join reply opens the game, an exit reply ends the wait, and every other
 * outcome schedules mEsperar after globalapp.delay_join.
 */
package com.melvebex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvebex.connection.HttpConnection;

/*
 * Class Descripcion
 * Solapa del torneo: ronda y torneos ganados del usuario, inscripcion y espera del rival
 */
public class lobby_torneo extends Activity {

	private TextView textRonda;
	private Button buttonInscribir;

	private Handler mHandler = new Handler();

	// mientras se espera al rival se vuelve a preguntar cada delay_join, aunque se cambie de
	// solapa, hasta que la sala se cierra (torneo_esperando_cancel)
	private Runnable mEsperar = new Runnable() {
		public void run() {
			// Both flags are read when the delayed run fires, so clearing either one stops the
			// loop at its next step.
			if (globalapp.torneo_esperando && !globalapp.torneo_esperando_cancel)
				join_torneo();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout_principal = new LinearLayout(this);
		layout_principal.setOrientation(LinearLayout.VERTICAL);
		layout_principal.setPadding(10, 10, 10, 10);

		textRonda = new TextView(this);
		textRonda.setTextColor(Color.WHITE);
		textRonda.setPadding(0, 5, 0, 10);

		buttonInscribir = new Button(this);
		buttonInscribir.setText(globalapp.get_lang(192));
		buttonInscribir.setBackgroundResource(R.drawable.button_blue);
		buttonInscribir.setTextColor(Color.WHITE);
		buttonInscribir.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Set before the request so that returning to this tab, which runs onResume, keeps
				// the button disabled during the wait.
				globalapp.torneo_esperando = true;
				buttonInscribir.setEnabled(false);
				join_torneo();
			}
		});

		layout_principal.addView(textRonda);
		layout_principal.addView(buttonInscribir);
		setContentView(layout_principal);
	}

	@Override
	public void onResume() {
		super.onResume();
		textRonda.setText(globalapp.get_lang(190) + ": " + globalapp.tournament_round + "   " + globalapp.get_lang(191) + ": " + globalapp.tournament_win);
		buttonInscribir.setEnabled(!globalapp.torneo_esperando);
	}

	public void join_torneo() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == 2 && globalapp.response_ok((String) message.obj)) {
					// The pattern is a character class because a bare "|" is regex alternation and
					// would split between every character.
					String[] salida = ((String) message.obj).split("[|]");
					if (salida[1].equals("join")) {
						// Fields 6 to 9 hold the rival's id, name, picture and points, and field
						// 10 holds the game id, all stored before game starts.
						globalapp.player2_id = salida[6];
						globalapp.player2_name = salida[7];
						globalapp.player2_pic = salida[8];
						globalapp.player2_points = salida[9];
						globalapp.game_id = salida[10];
						Intent myIntent = new Intent(getApplicationContext(), game.class);
						startActivityForResult(myIntent, 0);
					} else if (salida[1].equals("exit")) {
						globalapp.torneo_esperando = false;
						buttonInscribir.setEnabled(true);
						Toast.makeText(getApplicationContext(), globalapp.get_lang(193), Toast.LENGTH_LONG).show();
					} else {
						mHandler.postDelayed(mEsperar, globalapp.delay_join);
					}
				} else {
					// A what 1 failure or a reply that fails response_ok is retried the same way
					// as a plain wait reply.
					mHandler.postDelayed(mEsperar, globalapp.delay_join);
				}
			}
		};
		new HttpConnection(handler).get(globalapp.url + "php/join_torneo.php");
	}
}

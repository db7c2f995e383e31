/*
 * Tests for the history dialog. Clicking a player in the En línea tab opens a dialog titled with
 * their name and "contra usted", whose buttons open the live game or a private message.
 * HistoryHandler, called directly, turns a reply into win, loss and recent-result lines.
 */
package com.melvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class HistorialTest extends Anfitrion {

	private lobby_online online;

	/**
	 * Tab 0 is En línea. Offset -1 picks the view just before the name in its row, and clicking
	 * that view opens the history.
	 */
	private AlertDialog historialDe(String nombre) {
		lobby sala = entrar().get();
		sala.getTabHost().setCurrentTab(0);
		online = (lobby_online) solapa(sala);
		esperar("la lista", () -> textos(online).contains(nombre));
		vista(online.getWindow().getDecorView(), nombre, -1).performClick();
		esperar("el historial", () -> dialogoCon(nombre + " contra usted") != null);
		return (AlertDialog) dialogoCon(nombre + " contra usted");
	}

	@Test
	public void estadisticasYVerEnVivo() {
		AlertDialog historial = historialDe("Diego P.");
		List<String> t = textos(historial.getWindow().getDecorView());
		assertTrue(t.toString(), t.containsAll(Arrays.asList("Diego P.", "Puntos: 870", "Ranking: #3", "Jugados: 84", "Ganados: 44 (52%)",
				"Ganados: 0 ( 0 por abandono )", "Perdidos: 0 ( 0 por abandono )", "Últimos partidos:")));
		// The neutral button opens the live game, which for this player is game 102.
		historial.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals(102, abrio(game_live.class).getIntExtra("game_id", 0));
	}

	@Test
	public void mensajePrivadoDesdeElHistorial() {
		// la foto propia: el mensaje le llega al mismo usuario
		historialDe("Mateo B.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) dialogoCon("Mensaje para: Mateo B.")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// correr gives the send time to reach the server before the list is read.
		correr(500);
		assertEquals("ok|1", pedir("php/android_get_pmlist.php").substring(0, 4));

		vista(online.getWindow().getDecorView(), "Mateo B.", -1).performClick();
		esperar("el historial", () -> dialogoCon("Mateo B. contra usted") != null);
		((AlertDialog) dialogoCon("Mateo B. contra usted")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog otro = (AlertDialog) dialogoCon("Mensaje para: Mateo B.");
		((EditText) ((ViewGroup) ((ViewGroup) otro.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(1)).setText("Hola & #1 + yo");
		otro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The stored text comes back with & turned into &amp; while # and + are unchanged, so the
		// request keeps all three characters.
		esperar("el mensaje guardado", () -> pedir("php/android_get_pmlist.php").contains("|Hola &amp; #1 + yo|"));
	}

	@Test
	public void losResultadosDeLasUltimasPartidas() {
		// Any activity can serve as the dialog's context. lang_0 is padded with 40 nulls so that
		// indices 31 to 37 can be set, and the handler gets a what 2 message in the same form
		// HttpConnection sends.
		Activity pantalla = Robolectric.buildActivity(lobby_help.class).setup().get();
		globalapp.lang_0.addAll(Arrays.asList(new String[40]));
		for (int i = 31; i <= 37; i++)
			globalapp.lang_0.set(i, new String[] { "Ganados", "Perdidos", "Últimos", "Perdiste por abandono", "Ganaste", "Perdiste", "por abandono" }[i - 31]);
		new HistoryHandler(pantalla, "Ana", "s9").handleMessage(Message.obtain(null, 2,
				"ok|ok|100|3|10|5|0|2|1|3|1|0|9|15|1|15|7|2|4|15|3|15|2|5|0|0"));
		View dialogo = dialogoCon("Ana contra usted").getWindow().getDecorView();
		List<String> t = textos(dialogo);
		// The four lines right after the "Últimos:" heading are the recent results.
		assertEquals(Arrays.asList("Perdiste 15 a 9", "Ganaste 15 a 7", "Perdiste por abandono", "Ganaste por abandono"),
				t.subList(t.indexOf("Últimos:") + 1, t.indexOf("Últimos:") + 5));
		assertTrue(t.toString(), t.containsAll(Arrays.asList("Ganados: 5 (50%)", "Ganados: 3 ( 1 por abandono )", "Perdidos: 4 ( 1 por abandono )")));
		// sin boton de ver en vivo si el jugador no esta en una partida
		assertEquals(View.GONE, ((AlertDialog) dialogoCon("Ana contra usted")).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
	}
}

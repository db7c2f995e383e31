/*
 * Watches a live game through game_live. Game 102 is followed through its names, scores and turn
 * images to the end dialog and exit, and every sound player must reach END. For id 999 the sound
 * is switched off, a notice appears and the screen closes on its own.
 */
package com.melvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VivoTest extends Anfitrion {

	private game_live vivo;

	/**
	 * Signs in, opens the live screen for the given game id and stores it in vivo, which texto and
	 * imagen read, so it must run before either.
	 */
	private game_live mirar(int partida) {
		entrar();
		vivo = Robolectric.buildActivity(game_live.class, new Intent().putExtra("game_id", partida)).setup().get();
		return vivo;
	}

	private String texto(int id) {
		return ((TextView) vivo.findViewById(id)).getText().toString();
	}

	private String imagen(int id) {
		// Maps the ImageView's drawable back to the name of the resource it was created from, so
		// assertions compare names such as puntos_12.
		return vivo.getResources().getResourceEntryName(shadowOf(((ImageView) vivo.findViewById(id)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void laPartidaAvanzaConCadaConsultaHastaElFinal() {
		List<ShadowMediaPlayer> sonidos = new ArrayList<ShadowMediaPlayer>();
		// Every media source reports a 100 ms duration and no preparation delay, so sounds finish
		// within idled looper time; the listener collects each player's shadow as it is created.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((jugador, sombra) -> sonidos.add(sombra));
		mirar(102);
		esperar("los jugadores", () -> texto(R.id.txtNombreP1).equals("Diego Pereyra"));
		assertEquals("Sofía Romero", texto(R.id.txtNombreP2));
		assertEquals("puntos_12", imagen(R.id.imgPuntosP1));
		assertEquals("puntos_13", imagen(R.id.imgPuntosP2));
		assertEquals(Color.parseColor("#00A000"), ((ColorDrawable) vivo.findViewById(R.id.txtLive).getBackground()).getColor());
		assertTrue(((BitmapDrawable) ((ImageView) vivo.findViewById(R.id.imgPlayer2)).getDrawable()).getBitmap().getWidth() > 0);

		Set<String> visto = new HashSet<String>();
		// A one-slot array, since the lambda cannot assign a captured local; it holds the dialog
		// once found.
		Dialog[] fin = new Dialog[1];
		// Each poll adds what the screen shows to the set, so stages and actions that appear only
		// briefly during play still count when the end dialog arrives.
		esperar("el final", () -> {
			visto.add(texto(R.id.txtEtapa));
			visto.add(texto(R.id.txtAccionP1));
			visto.add(texto(R.id.txtAccionP2));
			// Both turn images joined: turno_onturno_off is P1's turn, turno_offturno_on is P2's.
			visto.add(imagen(R.id.imgTurnoP1) + imagen(R.id.imgTurnoP2));
			visto.add(imagen(R.id.imgP1C1));
			return (fin[0] = dialogoCon("Salir")) != null;
		});
		assertTrue(visto.toString(), visto.containsAll(java.util.Arrays.asList("Jugando Truco", "Jugando Re Truco", "Truco", "Quiero",
				"turno_onturno_off", "turno_offturno_on")));
		assertTrue(visto.toString(), visto.stream().anyMatch(c -> c.matches("c[1-9][0-9]?")));
		// P1 is the winner only if P1's score image reached puntos_15; the dialog must then show
		// that name winning 15 to 19 against 12 to 14.
		String ganador = imagen(R.id.imgPuntosP1).equals("puntos_15") ? "Diego Pereyra" : "Sofía Romero";
		assertTrue(textos(fin[0].getWindow().getDecorView()).toString(),
				textos(fin[0].getWindow().getDecorView()).stream().anyMatch(t -> t.matches(ganador + " gano 1[5-9] a 1[2-4]")));
		vista(fin[0].getWindow().getDecorView(), "Salir", 0).performClick();
		assertTrue(vivo.isFinishing());
		// cada sonido se libera al terminar
		List<ShadowMediaPlayer> sonaron = new ArrayList<ShadowMediaPlayer>(sonidos);
		assertFalse(sonaron.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (ShadowMediaPlayer sonido : sonaron)
			assertEquals(ShadowMediaPlayer.State.END, sonido.getState());
	}

	@Test
	public void unaPartidaQueNoEstaCierraLaVistaYElSonidoSeApaga() {
		mirar(999);
		vivo.findViewById(R.id.buttonSound).performClick();
		assertEquals("off", globalapp.sound_state);
		assertEquals("sound_off", imagen(R.id.buttonSound));
		esperar("el aviso", () -> "El partido ha finalizado".equals(ShadowToast.getTextOfLatestToast()));
		// When the notice appears the screen is still open; it closes later.
		assertFalse(vivo.isFinishing());
		esperar("la vista cerrada", () -> vivo.isFinishing());
	}
}

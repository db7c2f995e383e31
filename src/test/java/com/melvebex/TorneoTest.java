/*
 * Checks the lobby's tournament tab end to end. Once the server configuration turns the tournament
 * on, signing up disables the button and waits for a rival until a game opens. Leaving the lobby
 * ends the wait, so no game starts.
 */
package com.melvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class TorneoTest extends Anfitrion {

	private lobby sala;
	private lobby_torneo torneo;
	private Button inscribir;

	@Before
	public void abrirTorneo() {
		entrar();
		// la configuracion del servidor llega al minuto y trae el torneo; la sala nueva lo muestra
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		esperar("la configuracion", () -> globalapp.show_tournament == 1);
		// The lobby is built only after show_tournament is 1, so this lobby is created with the
		// tournament tab at index 5.
		sala = Robolectric.buildActivity(lobby.class, new Intent()).setup().get();
		TabHost tabs = sala.getTabHost();
		assertEquals("Torneo", titulos(tabs).get(5));
		tabs.setCurrentTab(5);
		torneo = (lobby_torneo) solapa(sala);
		// The sign-up button is reached by position, as the second child of the content view's
		// first child; a layout change here breaks the cast or picks another view.
		inscribir = (Button) ((ViewGroup) ((ViewGroup) torneo.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	@Test
	public void inscribirseEsperaYAbreLaPartidaAlEmparejar() {
		assertTrue(textos(torneo).contains("Ronda del torneo: 0   Torneos ganados: 0"));
		// el aviso de la sala sale cada 20 s mientras se espera
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19500));
		// Cleared after idling, so any toast seen afterwards was shown after the click.
		ShadowToast.reset();
		inscribir.performClick();
		assertTrue(globalapp.torneo_esperando);
		assertFalse(inscribir.isEnabled());
		esperar("el aviso de espera", () -> "Esperando rival del torneo (Torneos)".equals(ShadowToast.getTextOfLatestToast()));
		abrio(game.class);
		assertEquals("Carla Díaz", globalapp.player2_name);
		// The bracket class keeps the pipe literal; a bare "|" in the regex would split between
		// every character.
		assertEquals("1", pedir("php/get_user.php").split("[|]")[12]);
	}

	@Test
	public void alSalirDeLaSalaSeDejaDeEsperar() {
		inscribir.performClick();
		sala.quit();
		correr(3000);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(pedir("php/android_reload_game.php").equals("ok|no"));
	}
}

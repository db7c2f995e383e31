package com.melvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class TorneoTest extends Anfitrion {

	@Test
	public void inscribirseEsperaYAbreLaPartidaAlEmparejar() {
		entrar();
		// la configuracion del servidor llega al minuto y trae el torneo; la sala nueva lo muestra
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		esperar("la configuracion", () -> globalapp.show_tournament == 1);
		lobby sala = Robolectric.buildActivity(lobby.class, new Intent()).setup().get();
		TabHost tabs = sala.getTabHost();
		assertEquals("Torneo", titulos(tabs).get(5));
		tabs.setCurrentTab(5);
		lobby_torneo torneo = (lobby_torneo) solapa(sala);
		assertTrue(textos(torneo.getWindow().getDecorView()).contains("Ronda del torneo: 0   Torneos ganados: 0"));

		Button inscribir = (Button) ((ViewGroup) ((ViewGroup) torneo.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		inscribir.performClick();
		assertTrue(globalapp.torneo_esperando);
		assertFalse(inscribir.isEnabled());
		abrio(game.class);
		assertEquals("Carla Díaz", globalapp.player2_name);
		assertTrue(Integer.parseInt(globalapp.game_id) > 0);
	}
}

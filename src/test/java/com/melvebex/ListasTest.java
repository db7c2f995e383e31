package com.melvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.List;

/** Las solapas de jugadores en linea y ranking. */
public class ListasTest extends Anfitrion {

	private lobby sala;
	private TabHost tabs;

	@Before
	public void abrirSala() {
		sala = entrar().get();
		tabs = sala.getTabHost();
	}

	@Test
	public void enLineaSeRefrescaYLaFotoAbreElHistorial() {
		tabs.setCurrentTab(0);
		lobby_online online = (lobby_online) solapa(sala);
		esperar("la lista", () -> textos(online).contains("Martín G."));
		List<String> t = textos(online);
		assertEquals(java.util.Arrays.asList("Martín G.", "1250", "120", "70"), t.subList(t.indexOf("Martín G."), t.indexOf("Martín G.") + 4));
		// la foto propia sale del dibujo del programa; las otras, del servidor
		ImageView mia = (ImageView) vista(online.getWindow().getDecorView(), "Mateo B.", -1);
		assertEquals(R.drawable.android, shadowOf(((BitmapDrawable) mia.getDrawable()).getBitmap()).getCreatedFromResId());

		// otro jugador entra y aparece en la proxima vuelta (cada 20 s)
		pedir("php/android_login.php?device_id=" + globalapp.String_to_base64("equipo-2"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		esperar("el jugador nuevo", () -> textos(online).contains("Valentina C."));

		vista(online.getWindow().getDecorView(), "Martín G.", -1).performClick();
		esperar("el historial", () -> dialogoCon("Martín G.") != null);
		assertTrue(textos(dialogoCon("Martín G.").getWindow().getDecorView()).contains("Ganados: 70 (58%)"));
	}

	@Test
	public void rankingGeneralYLosRankingsDelDiaSemanaYTorneo() {
		tabs.setCurrentTab(1);
		lobby_ranking ranking = (lobby_ranking) solapa(sala);
		esperar("el ranking general", () -> textos(ranking).contains("Martín G."));
		List<String> t = textos(ranking);
		assertEquals(java.util.Arrays.asList("1", "Martín G.", "1250", "120", "70"), t.subList(t.indexOf("Martín G.") - 1, t.indexOf("Martín G.") + 4));

		tocar(ranking, "Diario");
		esperar("el ranking diario", () -> textos(ranking).contains("Ranking diario"));
		t = textos(ranking);
		assertEquals(java.util.Arrays.asList("1", "Martín G.", "25"), t.subList(t.indexOf("Martín G.") - 1, t.indexOf("Martín G.") + 2));
		tocar(ranking, "Semanal");
		esperar("el ranking semanal", () -> textos(ranking).contains("Ranking semanal") && textos(ranking).contains("125"));
		// el torneo solo se ofrece con show_tournament
		assertTrue(!textos(ranking).contains("Torneos"));
		globalapp.show_tournament = 1;
		tocar(ranking, "General");
		esperar("el boton de torneos", () -> textos(ranking).contains("Torneos"));
		tocar(ranking, "Torneos");
		esperar("el ranking de torneos", () -> textos(ranking).contains("Ranking de torneos"));
	}

	@Test
	public void sinPagarLosRankingsPorPeriodoMuestranLaPromo() {
		globalapp.paid = false;
		tabs.setCurrentTab(1);
		lobby_ranking ranking = (lobby_ranking) solapa(sala);
		esperar("el ranking general", () -> textos(ranking).contains("Martín G."));
		tocar(ranking, "Diario");
		Dialog promo = dialogoCon("Cancelar");
		WebView pagina = buscarWebView(promo.getWindow().getDecorView());
		assertEquals(globalapp.url_app_promo + "?op=2&lang=0&funcionalidad=rankingdiario&shop=android", shadowOf(pagina).getLastLoadedUrl());
		assertTrue(textos(ranking).contains("Ranking"));
	}
}

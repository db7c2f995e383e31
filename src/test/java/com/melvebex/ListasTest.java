/*
 * Exercises the lobby's online-players and ranking tabs. Each test logs in through the shared
 * base, picks a tab by index and waits for its list to arrive from the server. It then checks
 * texts, photos, refresh timing, error handling and the paid gate. The @Before method keeps the
 * activity controller, the lobby and its TabHost in fields, so a test can drive the lifecycle,
 * switch tabs and reach the hosted activity through solapa. Timed refreshes are reached by
 * advancing the main Looper clock with idleFor instead of waiting in real time.
 */
package com.melvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Las solapas de jugadores en linea y ranking. */
public class ListasTest extends Anfitrion {

	/**
	 * Kept so a test can pause, stop, restart and resume the lobby, as the refresh test does.
	 */
	private ActivityController<lobby> control;
	private lobby sala;
	private TabHost tabs;

	/**
	 * Runs before every test, so each starts from a freshly entered lobby. The casts below show
	 * that tab 0 hosts lobby_online and tab 1 lobby_ranking.
	 */
	@Before
	public void abrirSala() {
		control = entrar();
		sala = control.get();
		tabs = sala.getTabHost();
	}

	@Test
	public void enLineaSeRefrescaYLaFotoAbreElHistorial() {
		tabs.setCurrentTab(0);
		lobby_online online = (lobby_online) solapa(sala);
		esperar("la lista", () -> textos(online).contains("Martín G."));
		List<String> t = textos(online);
		// An online row reads as the name followed by three figures. subList takes the four
		// entries starting at the name, so a name shortened another way or figures out of order
		// fail here.
		assertEquals(java.util.Arrays.asList("Martín G.", "1250", "120", "70"), t.subList(t.indexOf("Martín G."), t.indexOf("Martín G.") + 4));
		// la foto propia sale del dibujo del programa; las otras, del servidor
		ImageView mia = (ImageView) vista(online.getWindow().getDecorView(), "Mateo B.", -1);
		// The own photo must be a bitmap created from the app's R.drawable.android resource, not
		// one fetched for the row.
		assertEquals(R.drawable.android, shadowOf(((BitmapDrawable) mia.getDrawable()).getBitmap()).getCreatedFromResId());
		ImageView suya = (ImageView) vista(online.getWindow().getDecorView(), "Martín G.", -1);
		// Expected width of a fetched photo: 30dp converted to pixels for the test display, scaled
		// by screen_mult and truncated to int. At density 1 and screen_mult 1 that is 30.
		int lado = (int) (globalapp.screen_mult * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, online.getResources().getDisplayMetrics()));
		assertEquals(lado, ((BitmapDrawable) suya.getDrawable()).getBitmap().getWidth());

		// la sala se tapa y vuelve; otro jugador entra y aparece en la proxima vuelta (cada 20 s)
		control.pause().stop();
		control.restart().resume();
		// Logging in a second device puts a new player online on the server. The device id is sent
		// base64-encoded through the same helper the app uses.
		pedir("php/android_login.php?device_id=" + globalapp.String_to_base64("equipo-2"));
		// Advancing 20 s of clock reaches the next scheduled refresh after the pause and resume
		// above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		esperar("el jugador nuevo", () -> textos(online).contains("Valentina C."));

		// The photo is the view one place before the name text (offset -1), and clicking it must
		// open a dialog titled with that player.
		vista(online.getWindow().getDecorView(), "Martín G.", -1).performClick();
		esperar("el historial", () -> dialogoCon("Martín G.") != null);
		// 58% is 70 wins out of 120 games, which is 58.3 with the fraction dropped.
		assertTrue(textos(dialogoCon("Martín G.").getWindow().getDecorView()).contains("Ganados: 70 (58%)"));
	}

	@Test
	public void sinServidorEnLineaVuelveAPedirConPausa() throws IOException {
		tabs.setCurrentTab(0);
		lobby_online online = (lobby_online) solapa(sala);
		esperar("la lista", () -> textos(online).contains("Martín G."));
		AtomicInteger pedidos = new AtomicInteger();
		// sinRespuesta returns an address whose requests are counted in pedidos. Pointing
		// globalapp.url at it sends every following fetch there.
		globalapp.url = sinRespuesta(pedidos);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		quieto(300);
		// sin adelantar el reloj, lo que falla no se vuelve a pedir enseguida
		pedidos.set(0);
		quieto(1000);
		assertTrue(pedidos.toString(), pedidos.get() < 5);
		// Restoring the server address and advancing 500 ms must be enough for the pending retry
		// to fetch again and show the new player.
		globalapp.url = servidor.base();
		pedir("php/android_login.php?device_id=" + globalapp.String_to_base64("equipo-2"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		esperar("el jugador nuevo", () -> textos(online).contains("Valentina C."));
	}

	@Test
	public void unNombreConEspaciosDeMasSeAcortaIgual() {
		tabs.setCurrentTab(0);
		lobby_online online = (lobby_online) solapa(sala);
		// Feeds create_table a reply in which the name has a leading space and a doubled space,
		// split on the literal | character. The row must still show the short form.
		online.create_table(pedir("php/android_get_online.php").replace("Martín Gómez", " Martín  Gómez").split("[|]"));
		assertTrue(textos(online).toString(), textos(online).contains("Martín G."));
		tabs.setCurrentTab(1);
		lobby_ranking ranking = (lobby_ranking) solapa(sala);
		// The same check for the general ranking, with only the inner space doubled.
		ranking.create_table_general(pedir("php/android_get_ranking.php").replace("Martín Gómez", "Martín  Gómez").split("[|]"));
		assertTrue(textos(ranking).toString(), textos(ranking).contains("Martín G."));
	}

	@Test
	public void sinConexionElRankingCierraLaEsperaYAvisa() {
		tabs.setCurrentTab(1);
		lobby_ranking ranking = (lobby_ranking) solapa(sala);
		esperar("el ranking general", () -> textos(ranking).contains("Martín G."));
		// Port 1 on the local host refuses connections, so the daily ranking request fails without
		// reaching any server.
		globalapp.url = "http://127.0.0.1:1/truco/";
		tocar(ranking, "Diario");
		esperar("el aviso", () -> "Error de conexión...".equals(ShadowToast.getTextOfLatestToast()));
		// No progress dialog for the daily ranking may still be showing once the error toast is
		// up.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing() && textos(d.getWindow().getDecorView()).contains("Cargando ranking diario..."));
	}

	@Test
	public void rankingGeneralYLosRankingsDelDiaSemanaYTorneo() {
		tabs.setCurrentTab(1);
		lobby_ranking ranking = (lobby_ranking) solapa(sala);
		esperar("el ranking general", () -> textos(ranking).contains("Martín G."));
		List<String> t = textos(ranking);
		// A general ranking row is position, name, points, games and wins, so the slice starts one
		// entry before the name.
		assertEquals(java.util.Arrays.asList("1", "Martín G.", "1250", "120", "70"), t.subList(t.indexOf("Martín G.") - 1, t.indexOf("Martín G.") + 4));

		tocar(ranking, "Diario");
		esperar("el ranking diario", () -> textos(ranking).contains("Ranking diario"));
		t = textos(ranking);
		// A daily row has only position, name and points.
		assertEquals(java.util.Arrays.asList("1", "Martín G.", "25"), t.subList(t.indexOf("Martín G.") - 1, t.indexOf("Martín G.") + 2));
		tocar(ranking, "Semanal");
		esperar("el ranking semanal", () -> textos(ranking).contains("Ranking semanal") && textos(ranking).contains("125"));
		// el torneo solo se ofrece con show_tournament
		assertTrue(!textos(ranking).contains("Torneos"));
		// The flag is read when the buttons are drawn, so General is tapped again to rebuild them
		// before Torneos can appear.
		globalapp.show_tournament = 1;
		tocar(ranking, "General");
		esperar("el boton de torneos", () -> textos(ranking).contains("Torneos"));
		tocar(ranking, "Torneos");
		esperar("el ranking de torneos", () -> textos(ranking).contains("Ranking de torneos"));
	}

	@Test
	public void sinPagarLosRankingsPorPeriodoMuestranLaPromo() {
		// Cleared before the tab opens, so the period buttons lead to the promotion instead of
		// loading data.
		globalapp.paid = false;
		tabs.setCurrentTab(1);
		lobby_ranking ranking = (lobby_ranking) solapa(sala);
		esperar("el ranking general", () -> textos(ranking).contains("Martín G."));
		tocar(ranking, "Diario");
		Dialog promo = dialogoCon("Cancelar");
		WebView pagina = buscarWebView(promo.getWindow().getDecorView());
		// The promotion URL carries op=2, lang=0 and the feature name rankingdiario.
		assertEquals(globalapp.url_app_promo + "?op=2&lang=0&funcionalidad=rankingdiario&shop=android", shadowOf(pagina).getLastLoadedUrl());
		// The ranking tab itself stays in place behind the dialog.
		assertTrue(textos(ranking).contains("Ranking"));
	}
}

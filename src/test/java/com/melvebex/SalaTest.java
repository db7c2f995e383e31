/*
 * Tests the lobby shell around the tabs: tab highlighting and the tab_select extra, the timed
 * reload of user data and server configuration, resuming or abandoning an unfinished game, the
 * options menu, behaviour after destruction, and the one-time promo and Facebook publication.
 * otraSala builds another lobby from an intent, the way the lobby opens again after other screens.
 * pasar advances the main Looper clock by whole seconds to reach timed refreshes.
 */
package com.melvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SalaTest extends Anfitrion {

	private void pasar(int segundos) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
	}

	/**
	 * Tab backgrounds are ColorDrawables, and the cast fails for any other drawable.
	 */
	private static int fondo(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	/**
	 * The chosen tab has a #88FFFFFF background and a black title. Every other tab has #33FFFFFF
	 * and a #333333 title.
	 */
	private static void revisarResaltada(TabHost tabs, int elegida) {
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
			View tab = tabs.getTabWidget().getChildTabViewAt(i);
			TextView titulo = (TextView) tab.findViewById(android.R.id.title);
			assertEquals(Color.parseColor(i == elegida ? "#88FFFFFF" : "#33FFFFFF"), fondo(tab));
			assertEquals(Color.parseColor(i == elegida ? "#000000" : "#333333"), titulo.getCurrentTextColor());
		}
	}

	private lobby otraSala(Intent intent) {
		return Robolectric.buildActivity(lobby.class, intent).setup().get();
	}

	@Test
	public void laSolapaElegidaQuedaResaltada() {
		lobby sala = entrar().get();
		TabHost tabs = sala.getTabHost();
		// On entry, tab 4, the tables list, is the one highlighted.
		revisarResaltada(tabs, 4);
		tabs.setCurrentTab(1);
		revisarResaltada(tabs, 1);
		assertTrue(solapa(sala) instanceof lobby_ranking);

		// The tab_select extra picks the opening tab, and 2 is the profile.
		lobby perfil = otraSala(new Intent().putExtra("tab_select", 2));
		assertTrue(solapa(perfil) instanceof lobby_profile);
		revisarResaltada(perfil.getTabHost(), 2);
	}

	@Test
	public void losDatosDelUsuarioYLaConfiguracionSeRefrescan() {
		entrar();
		// The first user reply flags one new private message.
		esperar("el aviso de mensaje nuevo", () -> "Tenés un mensaje privado nuevo".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, globalapp.user_last_pm);
		assertEquals(1, globalapp.user_num_pm);
		assertEquals("7", globalapp.user_rank);

		// cada 30 s vuelve a pedirlos; el aviso es solo para mensajes nuevos
		ShadowToast.reset();
		globalapp.user_puntos = "";
		pasar(30);
		esperar("los datos otra vez", () -> globalapp.user_puntos.equals("0"));
		assertEquals(0, ShadowToast.shownToastCount());

		// la configuracion del servidor, una vez al minuto de abrir la sala
		assertEquals(3500, globalapp.delay_tables);
		pasar(30);
		esperar("la configuracion", () -> globalapp.delay_tables == 1000);
		assertEquals(globalapp.url + "promo.php", globalapp.url_app_promo);
		assertEquals(1, globalapp.show_lobby_alertbox);
	}

	@Test
	public void unaPartidaSinTerminarSeRetomaOSeAbandona() {
		lobby sala = entrar().get();
		lobby_tables mesas = (lobby_tables) solapa(sala);
		esperar("la lista de mesas", () -> textos(mesas).contains("Jugar con Robot"));
		tocar(mesas, "Jugar con Robot");
		abrio(game.class);
		// The game id is kept to check that resuming returns to the same game.
		String partida = globalapp.game_id;

		// A new lobby finds the unfinished game and asks about it. The positive button resumes it
		// with the same opponent.
		otraSala(new Intent());
		dialogo("Tenés una partida sin terminar. ¿Querés continuarla?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		abrio(game.class);
		assertEquals(partida, globalapp.game_id);
		assertEquals("Robot Truco", globalapp.player2_name);

		otraSala(new Intent());
		// The negative button abandons the game. The server then has nothing to reload and reports
		// the game finished with 999 on the robot's side.
		dialogo("Tenés una partida sin terminar. ¿Querés continuarla?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		esperar("la partida abandonada", () -> pedir("php/android_reload_game.php").equals("ok|no"));
		assertTrue(pedir("php/api.php").matches("ok\\|finish\\|\\d+\\|999"));
	}

	@Test
	public void elMenuAbreInfoYAyudaYSalirCierraLaSala() {
		lobby sala = entrar().get();
		ShadowActivity menu = Shadow.extract(sala);
		menu.clickMenuItem(R.id.inimenu_info);
		abrio(lobby_info.class);
		menu.clickMenuItem(R.id.inimenu_help);
		abrio(lobby_help.class);
		assertFalse(sala.isFinishing());
		menu.clickMenuItem(R.id.inimenu_exit);
		assertTrue(sala.isFinishing());
		// Exiting also sets torneo_esperando_cancel.
		assertTrue(globalapp.torneo_esperando_cancel);
	}

	@Test
	public void laSalaQueElSistemaDestruyeNoSigueCorriendo() {
		ActivityController<lobby> control = entrar();
		// After destroy, a live_id set afterwards must survive one second of posted tasks, so no
		// timer from the destroyed lobby changes it.
		control.pause().stop().destroy();
		globalapp.live_id = 102;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(102, globalapp.live_id);
	}

	@Test
	public void laPromoSeMuestraUnaVezYLaPublicacionVaAFacebook() {
		entrar();
		// Reaching 60 s loads the configuration, which switches show_lobby_alertbox on.
		pasar(60);
		esperar("la configuracion", () -> globalapp.show_lobby_alertbox == 1);
		// A lobby opened with publicar_st 1 publishes the given text at once, logged under
		// Facebook as a stream.publish call.
		otraSala(new Intent().putExtra("publicar_st", 1).putExtra("publicar", "Gané 15 a 9"));
		assertTrue(ShadowLog.getLogsForTag("Facebook").get(0).msg.contains("Gané 15 a 9"));
		assertTrue(ShadowLog.getLogsForTag("Facebook").get(0).msg.startsWith("stream.publish"));

		// Three seconds later the promo appears: a Continuar button above a WebView showing the
		// lobby promo page.
		pasar(3);
		Dialog promo = dialogoCon("Continuar");
		ViewGroup contenido = (ViewGroup) promo.findViewById(android.R.id.content);
		ViewGroup caja = (ViewGroup) contenido.getChildAt(0);
		assertEquals("Continuar", ((TextView) caja.getChildAt(0)).getText().toString());
		assertEquals(globalapp.url + "php/android_lobby_promo.php?lang=0&user_id=" + globalapp.user_uid + "&shop=android",
				shadowOf((WebView) caja.getChildAt(1)).getLastLoadedUrl());
		// Continuar closes the dialog.
		caja.getChildAt(0).performClick();
		assertFalse(promo.isShowing());

		// A later lobby does not show the promo again, even after 3 s.
		otraSala(new Intent());
		pasar(3);
		assertEquals(null, dialogoCon("Continuar"));
	}
}

/*
 * Tests for the info screen, the help page and the Facebook post. They cover the info screen's
 * version, news and poll, how often it retries while the server does not answer, the address of
 * the help page, and the feed post that fb_post logs.
 */
package com.melvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.melvebex.facebook.Facebook;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class InfoTest extends Anfitrion {

	@Test
	public void infoMuestraVersionNovedadesYLaEncuestaVuelveALaSala() {
		lobby sala = entrar().get();
		((ShadowActivity) Shadow.extract(sala)).clickMenuItem(R.id.inimenu_info);
		lobby_info info = Robolectric.buildActivity(lobby_info.class, abrio(lobby_info.class)).setup().get();
		esperar("la encuesta", () -> textos(info).contains("Muy bueno"));
		List<String> t = textos(info);
		assertEquals(Arrays.asList("Truco", "Versión 1.0", "Última versión: 1.0"), t.subList(0, 3));
		assertTrue(t.containsAll(Arrays.asList("Novedades", "Torneo de fin de año", "Inscribite desde la solapa Torneo.", "Encuestas",
				"¿Qué te parece el juego?", "Bueno", "Regular")));

		tocar(info, "Bueno");
		assertFalse(vista(info.getWindow().getDecorView(), "Muy bueno", 0).isEnabled());
		// Voting disables the poll options and returns to lobby with tab 3. A fresh lobby_info
		// then shows the news without the question.
		assertEquals(3, abrio(lobby.class).getIntExtra("tab_select", 0));
		lobby_info otra = Robolectric.buildActivity(lobby_info.class).setup().get();
		esperar("las novedades", () -> textos(otra).contains("Torneo de fin de año"));
		// correr lets the new screen finish loading, so the missing question is not just a load
		// that is still running.
		correr(300);
		assertFalse(textos(otra).contains("¿Qué te parece el juego?"));

		tocar(info, "Versión completa");
		// The promo dialog's WebView loads url_app_promo with op 3, language 0, the user id and
		// shop android.
		assertEquals(globalapp.url_app_promo + "?op=3&lang=0&user_id=" + globalapp.user_uid + "&shop=android",
				shadowOf(buscarWebView(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView())).getLastLoadedUrl());
	}

	@Test
	public void sinServidorInfoVuelveAPedirConPausa() throws IOException {
		AtomicInteger pedidos = new AtomicInteger();
		globalapp.url = sinRespuesta(pedidos);
		lobby_info info = Robolectric.buildActivity(lobby_info.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Every request to this address fails. quieto handles replies without moving the program
		// clock, so fewer than 10 connections in a second shows that retries wait on that clock
		// and do not fire at once.
		quieto(1000);
		assertTrue(pedidos.toString(), pedidos.get() < 10);
		globalapp.url = servidor.base();
		// esperar advances the clock, so once url points back at the server the pending retry
		// loads the news.
		esperar("las novedades", () -> textos(info).contains("Torneo de fin de año"));
	}

	@Test
	public void ayudaYPublicacion() {
		lobby sala = entrar().get();
		((ShadowActivity) Shadow.extract(sala)).clickMenuItem(R.id.inimenu_help);
		Intent ayuda = abrio(lobby_help.class);
		WebView pagina = (WebView) Robolectric.buildActivity(lobby_help.class, ayuda).setup().get().findViewById(R.id.wb);
		assertEquals(globalapp.url + "help.php?lang=0", shadowOf(pagina).getLastLoadedUrl());

		globalapp.fb_post(new Facebook("app"), "foto.jpg", "Truco", "Subtitulo", "Descripcion", "Mensaje");
		// fb_post is checked through the log under the tag Facebook, which must record a POST to
		// me/feed carrying the message and the store link.
		String publicado = ShadowLog.getLogsForTag("Facebook").get(0).msg;
		assertTrue(publicado, publicado.startsWith("POST me/feed"));
		assertTrue(publicado, publicado.contains("message=Mensaje") && publicado.contains("link=https://market.android.com/details?id=com.games.rummyfull"));
	}
}

/*
 * Checks the profile tab after one robot game has been joined and abandoned through direct server
 * calls. It covers the user's figures and photo, the match history and its paid gate, the
 * full-version promotion and store link, publishing to Facebook, and tapping the photo. The
 * @Before method waits until globalapp reports one played game before opening tab 2, so the
 * profile is drawn from updated user data.
 */
package com.melvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class PerfilTest extends Anfitrion {

	private lobby_profile perfil;

	@Before
	public void abrirPerfil() {
		// una partida con el robot, abandonada: queda en el historial como derrota por abandono
		lobby sala = entrar().get();
		pedir("php/join_robot.php");
		pedir("php/android_abandon_game.php");
		// Waits for the lobby's own refresh to bring the new count before the profile tab is
		// opened.
		esperar("los datos del usuario", () -> globalapp.user_partidos_jugados.equals("1"));
		sala.getTabHost().setCurrentTab(2);
		perfil = (lobby_profile) solapa(sala);
		esperar("el perfil", () -> textos(perfil).contains("Mateo Benítez"));
	}

	@Test
	public void muestraLasCifrasDelUsuarioYSuFoto() {
		List<String> t = textos(perfil);
		assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("Puntos: 0", "Ranking: # 7", "Jugados: 1", "Ganados: 0", "Perdidos: 1",
				"Racha: 0 (+0% bonus)")));
		// la foto viene del servidor, escalada a 50dp
		Bitmap foto = ((BitmapDrawable) ((ImageView) perfil.findViewById(R.id.imageProfile)).getDrawable()).getBitmap();
		// 50dp is converted to pixels and truncated to int, which is 50 at density 1.
		assertEquals((int) (50 * perfil.getResources().getDisplayMetrics().density), foto.getWidth());
	}

	@Test
	public void elHistorialDePartidos() {
		perfil.findViewById(R.id.buttonHistory).performClick();
		esperar("el historial", () -> dialogoCon("Robot Truco - [Mesa 103]") != null);
		// The abandoned game is listed as a loss by abandonment, with 0 - 0 and 0 points.
		assertTrue(textos(dialogoCon("Robot Truco - [Mesa 103]").getWindow().getDecorView()).contains("Perdiste por abandono 0 - 0 (0 Puntos)"));

		globalapp.paid = false;
		perfil.findViewById(R.id.buttonHistory).performClick();
		Dialog promo = dialogoCon("Cancelar");
		// With paid off, the history button opens the promotion instead, and its URL ends with the
		// history feature.
		assertTrue(shadowOf(buscarWebView(promo.getWindow().getDecorView())).getLastLoadedUrl().endsWith("funcionalidad=history&shop=android"));
	}

	@Test
	public void promoPublicarYFoto() {
		tocar(perfil, "Versión completa");
		AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
		// The full-version promotion uses op=3 and carries the user id.
		assertEquals(globalapp.url_app_promo + "?op=3&lang=0&user_id=" + globalapp.user_uid + "&shop=android",
				shadowOf(buscarWebView(shadowOf(promo).getView())).getLastLoadedUrl());
		// The neutral button leads to the store. Idling runs the posted start, and the started
		// intent's data is url_app_paid.
		promo.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent tienda = shadowOf(perfil).getNextStartedActivity();
		assertEquals(globalapp.url_app_paid, tienda.getData().toString());

		perfil.findViewById(R.id.buttonPublicar).performClick();
		// The publication is read back from the log under the tag Facebook, and its first entry
		// must carry the figures as description.
		String publicado = ShadowLog.getLogsForTag("Facebook").get(0).msg;
		assertTrue(publicado, publicado.contains("description=Puntos: 0 | Ranking: #7 | Torneos ganados: 0 | Jugados: 1 | Ganados: 0"));

		perfil.findViewById(R.id.imageProfile).performClick();
		// Tapping the photo only explains that it comes from the account.
		assertEquals("Tu foto es la de tu cuenta", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}

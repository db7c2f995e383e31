/*
 * Covers the lobby's tables tab: creating, cancelling and password-protecting one's own table,
 * joining free, locked and robot tables, watching a game live, and the expired-session path. The
 * @Before method enters the lobby, takes the tab shown first (lobby_tables) and waits for the
 * server list, so every test starts from a populated list. Joins are checked through the activity
 * that was started and the opponent fields left in globalapp.
 */
package com.melvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MesasTest extends Anfitrion {

	private lobby sala;
	private lobby_tables mesas;

	/**
	 * Waits for the Martín row because the list is filled asynchronously after the tab opens.
	 */
	@Before
	public void abrirMesas() {
		sala = entrar().get();
		mesas = (lobby_tables) solapa(sala);
		esperar("la lista de mesas", () -> textos(mesas).contains("Jugar con Martín"));
	}

	/**
	 * Fills the password box of the latest alert dialog and confirms it. The EditText is the
	 * second child of the dialog view, so every password test depends on that layout. The dialog
	 * is returned so a caller can inspect it afterwards.
	 */
	private AlertDialog escribirClave(String clave) {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(dialogo).getView()).getChildAt(1)).setText(clave);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialogo;
	}

	/**
	 * Waits until the most recent toast shows exactly this text. Earlier toasts do not count.
	 */
	private void esperarAviso(String texto) {
		esperar("el aviso " + texto, () -> texto.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void laListaMuestraLasMesasDelServidor() {
		// The first five texts are the two create buttons followed by the robot row, so the robot
		// table is listed before the others.
		assertEquals(textos(mesas).subList(0, 5), java.util.Arrays.asList("Crear mesa", "Crear mesa con clave", "Robot T.", "vs", "Jugar con Robot"));
		// A table in play shows Ver and the two scores, joined by a newline.
		assertTrue(textos(mesas).contains("Ver\n12 a 13"));
		// The separators around the dash are non-breaking spaces, so this compares the exact
		// characters of the row.
		assertTrue(textos(mesas).contains("Lucía F.\n# 2\u00a0-\u00a0980 p"));
	}

	@Test
	public void unNombreConEspaciosDeMasNoCortaLaLista() {
		mesas.create_table(pedir("php/android_get_tables_v5.php").replace("Martín Gómez", "Martín  Gómez").split("[|]"));
		assertTrue(textos(mesas).toString(), textos(mesas).contains("Jugar con Martín") && textos(mesas).contains("Ver\n12 a 13"));
	}

	@Test
	public void unRivalSeSientaEnMiMesaYAlAceptarEmpiezaLaPartida() {
		tocar(mesas, "Crear mesa");
		esperar("mi mesa en la lista", () -> textos(mesas).contains("Cancelar mesa"));
		// While one's own table is open, the create button (offset 0 from its text) is disabled.
		assertFalse(vista(mesas.getWindow().getDecorView(), "Crear mesa", 0).isEnabled());
		// The request names the challenger with rank and points. Accepting it opens the game with
		// that player, whose id s5 is checked below.
		AlertDialog aviso = dialogo("Pablo Sosa [ #5 | 640 Puntos ] quiere jugar con vos.");
		aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		abrio(game.class);
		assertEquals("Pablo Sosa", globalapp.player2_name);
		assertEquals("s5", globalapp.player2_id);
	}

	@Test
	public void cancelarMiMesa() {
		tocar(mesas, "Crear mesa");
		esperar("mi mesa en la lista", () -> textos(mesas).contains("Cancelar mesa"));
		tocar(mesas, "Cancelar mesa");
		esperarAviso("Mesa cancelada");
		esperar("la lista sin mi mesa", () -> !textos(mesas).contains("Cancelar mesa"));
		assertTrue(vista(mesas.getWindow().getDecorView(), "Crear mesa", 0).isEnabled());
	}

	@Test
	public void crearMesaConClave() {
		tocar(mesas, "Crear mesa con clave");
		// An empty password is refused with a toast and creates no table, so the button is tapped
		// again for the second attempt.
		escribirClave("");
		esperarAviso("Escribí una clave para la mesa");
		tocar(mesas, "Crear mesa con clave");
		escribirClave("secreta");
		esperar("mi mesa en la lista", () -> textos(mesas).contains("Cancelar mesa"));
	}

	@Test
	public void entrarAUnaMesaConClaveCorrectaEIncorrecta() {
		tocar(mesas, "Jugar con Lucía");
		escribirClave("mala");
		esperarAviso("Clave incorrecta...");
		tocar(mesas, "Jugar con Lucía");
		// With the accepted password, joining the locked table opens the game against its owner.
		escribirClave("truco");
		abrio(game.class);
		assertEquals("Lucía Fernández", globalapp.player2_name);
	}

	@Test
	public void mesaLibreYRobot() {
		tocar(mesas, "Jugar con Martín");
		abrio(game.class);
		assertEquals("Martín Gómez", globalapp.player2_name);
	}

	@Test
	public void jugarConElRobot() {
		tocar(mesas, "Jugar con Robot");
		abrio(game.class);
		assertEquals("Robot Truco", globalapp.player2_name);
	}

	@Test
	public void verUnaPartidaAbreLaVistaEnVivo() {
		tocar(mesas, "Ver");
		Intent vivo = abrio(game_live.class);
		// The watched table's game id, 102, reaches game_live as the game_id extra.
		assertEquals(102, vivo.getIntExtra("game_id", 0));
	}

	@Test
	public void conLaSesionCerradaVuelveAlInicio() {
		// la sala que se abre de nuevo (al volver de info o de una partida) pide el usuario
		globalapp.session_id = "vencida";
		Robolectric.buildActivity(lobby.class).setup();
		AlertDialog aviso = dialogo("Tu sesión se cerró. Volvé a entrar.");
		aviso.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		abrio(login.class);
	}
}

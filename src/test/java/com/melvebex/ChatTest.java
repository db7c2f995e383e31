/*
 * Tests for the Chat tab against the server started by Anfitrion. Messages load into tableChat
 * with the newest on top, sent text returns as a new top row, globalapp.limite_mensajes_chat caps
 * the number of rows, and private messages can be read, answered and deleted.
 */
package com.melvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChatTest extends Anfitrion {

	private lobby sala;
	private lobby_chat chat;
	private TableLayout tabla;

	/**
	 * Tab 3 is Chat. The wait checks both the row count and the first message, so a half-filled
	 * table does not count as loaded.
	 */
	private void abrirChat(int filas) {
		sala = entrar().get();
		sala.getTabHost().setCurrentTab(3);
		chat = (lobby_chat) solapa(sala);
		tabla = (TableLayout) chat.findViewById(R.id.tableChat);
		esperar("los mensajes", () -> tabla.getChildCount() == filas && mensaje(0).getText().toString().startsWith("Mi mesa"));
	}

	private TextView mensaje(int fila) {
		return (TextView) ((TableRow) tabla.getChildAt(fila)).getChildAt(1);
	}

	private String enviados() {
		return pedir("php/android_send_chatglobal_v34.php?mensaje=&desde=0").split("[|]")[1];
	}

	private void escribir(String texto) {
		((EditText) chat.findViewById(R.id.editMensaje)).setText(texto);
		chat.findViewById(R.id.buttonEnviar).performClick();
	}

	@Test
	public void alVolverASuSolapaElChatEsElMismoYSigueLlegando() {
		abrirChat(3);
		sala.getTabHost().setCurrentTab(4);
		sala.getTabHost().setCurrentTab(3);
		// Switching to tab 4 and back must reuse the same lobby_chat. A message posted straight to
		// the server must still appear, which shows that its polling kept running.
		assertSame(chat, solapa(sala));
		pedir("php/android_send_chatglobal.php?mensaje=Otra%20vuelta&desde=0");
		esperar("el mensaje nuevo", () -> mensaje(0).getText().toString().equals("Otra vuelta"));
	}

	@Test
	public void losMensajesLleganYElEnviadoVuelveArriba() {
		abrirChat(3);
		assertEquals("Mi mesa tiene clave, pídanmela", mensaje(0).getText().toString());
		assertEquals("¡Vengan a ver esta partida!", mensaje(2).getText().toString());

		escribir("");
		// The server's count still equals the three rows loaded at start, so an empty text must
		// not be sent.
		assertEquals("3", enviados());

		// The ampersand checks that the text survives the request. Sending clears the edit field,
		// and the user's own row gets globo_green while the others keep globo_white.
		escribir("Hola & chau");
		assertEquals("", ((EditText) chat.findViewById(R.id.editMensaje)).getText().toString());
		esperar("mi mensaje arriba", () -> mensaje(0).getText().toString().equals("Hola & chau"));
		assertEquals(R.drawable.globo_green, shadowOf(mensaje(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.globo_white, shadowOf(mensaje(1).getBackground()).getCreatedFromResId());

		// el mensaje de quien esta jugando lleva a su partida
		mensaje(3).performClick();
		// The user's own message pushed the loaded rows down by one, so row 3 is the former row 2,
		// and clicking it opens game 102.
		assertEquals(102, abrio(game_live.class).getIntExtra("game_id", 0));
	}

	@Test
	public void laListaGuardaSoloLosUltimosMensajes() {
		// With a limit of 2, only two messages load. Sending one more drops the oldest and moves
		// the former top row to row 1.
		globalapp.limite_mensajes_chat = 2;
		abrirChat(2);
		assertEquals("Hola a todos, ¿alguien juega?", mensaje(1).getText().toString());
		escribir("Otro más");
		esperar("mi mensaje arriba", () -> mensaje(0).getText().toString().equals("Otro más"));
		assertEquals(2, tabla.getChildCount());
		assertTrue(mensaje(1).getText().toString().startsWith("Mi mesa"));
	}

	@Test
	public void mensajesPrivadosSeLeenRespondenYBorran() {
		abrirChat(3);
		esperar("la cantidad de mensajes", () -> ((TextView) chat.findViewById(R.id.textNumPM)).getText().toString().equals("1"));
		chat.findViewById(R.id.buttonPM).performClick();
		esperar("la lista", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog lista = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[Nuevo] ¡Bienvenido! Cuando quieras jugamos una partida.", lista.getListView().getAdapter().getItem(0));
		shadowOf(lista).clickOnItem(0);
		esperar("el mensaje", () -> dialogoCon("De: Pablo Sosa") != null);
		AlertDialog leido = (AlertDialog) dialogoCon("De: Pablo Sosa");
		assertTrue(textos(leido.getWindow().getDecorView()).contains("¡Bienvenido! Cuando quieras jugamos una partida."));
		// Opening the message changes the server's list so that it ends in |1|1.
		assertTrue(pedir("php/android_get_pmlist.php").endsWith("|1|1"));

		leido.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the reply dialog, titled with the subject, show before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogoCon("Mensaje para: [Nuevo] ¡Bienvenido! Cuando quieras jugamos una partida.") != null);

		chat.findViewById(R.id.buttonPM).performClick();
		esperar("la lista", () -> ShadowAlertDialog.getLatestAlertDialog() != lista && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		esperar("el mensaje", () -> dialogoCon("De: Pablo Sosa") != null && dialogoCon("De: Pablo Sosa") != leido);
		AlertDialog otraVez = (AlertDialog) dialogoCon("De: Pablo Sosa");
		// The negative button deletes the message, which leaves the server's list at ok|0.
		otraVez.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		esperar("el mensaje borrado", () -> !otraVez.isShowing());
		assertEquals("ok|0", pedir("php/android_get_pmlist.php"));
	}
}

/*
 * Plays games against the robot through the real game activity. abrirPartida enters the lobby,
 * taps the robot table, builds game from the intent that tap started and waits for the opponent's
 * name. Small readers turn the screen into strings: enabled buttons as a nine-digit mask in
 * BOTONES order, playable cards as a three-digit mask, and images as their resource names. Each
 * test can then compare whole states and wait for them to change. The juego field feeds every
 * reader, so it must be set by abrirPartida or directly before any of them is called. The last
 * tests pass raw replies to api_game_procesa to check drawing and the final dialog.
 */
package com.melvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Una partida contra el robot, abierta desde la mesa del robot como lo hace el programa. */
public class PartidaTest extends Anfitrion {

	/**
	 * Defines the order of the mask from botones: position 0 is the deck, 6 is truco and 8 is vale
	 * 4.
	 */
	static final int[] BOTONES = { R.id.buttonMazo, R.id.buttonQuiero, R.id.buttonNoQuiero, R.id.buttonEnvido, R.id.buttonRealEnvido,
			R.id.buttonFaltaEnvido, R.id.buttonTruco, R.id.buttonReTruco, R.id.buttonVale4 };

	/**
	 * Set by abrirPartida or by tests that build the activity themselves. Every reader below uses
	 * it.
	 */
	protected game juego;

	protected game abrirPartida() {
		lobby sala = entrar().get();
		lobby_tables mesas = (lobby_tables) solapa(sala);
		esperar("la lista de mesas", () -> textos(mesas).contains("Jugar con Robot"));
		tocar(mesas, "Jugar con Robot");
		// Builds the game from the exact intent the tap started, so the extras set by the tables
		// tab reach it.
		juego = Robolectric.buildActivity(game.class, abrio(game.class)).setup().get();
		esperar("la mesa", () -> texto(R.id.txtNombreP2).equals("Robot Truco"));
		return juego;
	}

	protected String texto(int id) {
		return ((TextView) juego.findViewById(id)).getText().toString();
	}

	protected String imagen(int id) {
		// Maps the ImageView's drawable back to the name of the resource it was created from, such
		// as c12 or puntos_0.
		return juego.getResources().getResourceEntryName(shadowOf(((ImageView) juego.findViewById(id)).getDrawable()).getCreatedFromResId());
	}

	/** Los botones habilitados, en el orden de BOTONES: "100111100" es mazo, envidos y truco. */
	protected String botones() {
		// Each button adds 1 if enabled and 0 if not, so "000000000" means everything is locked
		// while an answer is awaited.
		StringBuilder s = new StringBuilder();
		for (int id : BOTONES)
			s.append(juego.findViewById(id).isEnabled() ? "1" : "0");
		return s.toString();
	}

	protected String cartasJugables() {
		// Playability is read from clickable, not enabled. "101" means the first and third cards
		// can be played.
		return "" + (juego.findViewById(R.id.imgP1C1).isClickable() ? 1 : 0) + (juego.findViewById(R.id.imgP1C2).isClickable() ? 1 : 0)
				+ (juego.findViewById(R.id.imgP1C3).isClickable() ? 1 : 0);
	}

	protected boolean miTurno() {
		// It is one's own turn when the turn light shows the turno_on image.
		return imagen(R.id.imgTurnoP1).equals("turno_on");
	}

	/** Toca pasado el bloqueo de 800 ms del toque anterior. */
	protected void tocarYEsperar(int id, String que, BooleanSupplier listo) {
		// The clock is advanced instead of sleeping, so tasks posted in that span also run before
		// the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		juego.findViewById(id).performClick();
		esperar(que, listo);
	}

	@Test
	public void laPrimeraRespuestaLlenaLaMesa() {
		abrirPartida();
		assertEquals("Mateo Benítez", texto(R.id.txtNombreP1));
		// The opponent's photo is 50dp in pixels, with a tolerance of 1 for rounding.
		assertEquals(50 * juego.getResources().getDisplayMetrics().density,
				((BitmapDrawable) ((ImageView) juego.findViewById(R.id.imgPlayer2)).getDrawable()).getBitmap().getWidth(), 1);
		assertEquals("0", texto(R.id.txtPuntosP1));
		assertEquals("puntos_0", imagen(R.id.imgPuntosP2));
		for (int id : new int[] { R.id.imgP1C1, R.id.imgP1C2, R.id.imgP1C3 })
			assertTrue(imagen(id).matches("c([1-9]|[1-3][0-9]|40)"));
		// c0 is a face-down rival card and c000 an empty played slot.
		assertEquals("c0", imagen(R.id.imgP2C1));
		assertEquals("c000", imagen(R.id.imgP1C1_2));
		// es mano: su turno, con mazo, los envidos y el truco, y las tres cartas
		assertTrue(miTurno());
		assertEquals(Color.parseColor("#FF00FF00"), ((TextView) juego.findViewById(R.id.textTurno)).getCurrentTextColor());
		assertEquals("100111100", botones());
		assertEquals("111", cartasJugables());
	}

	@Test
	public void laCartaJugadaPasaALaFilaDeJugadasYHayRondaNueva() {
		abrirPartida();
		String primera = imagen(R.id.imgP1C1);
		// Playing the first card moves its face into the played row and leaves c000 in the hand.
		tocarYEsperar(R.id.imgP1C1, "la carta jugada", () -> imagen(R.id.imgP1C1_2).equals(primera));
		assertEquals("c000", imagen(R.id.imgP1C1));
		assertFalse(miTurno());
		// With the turn passed to the robot, all nine buttons lock.
		assertEquals("000000000", botones());
		// el robot canta truco antes de su primera carta; se le quiere y juega
		esperar("el truco del robot", () -> miTurno());
		assertEquals("     Truco     ", texto(R.id.txtAccionP2));
		tocarYEsperar(R.id.buttonQuiero, "la carta del robot", () -> !imagen(R.id.imgP2C1).equals("c0"));
		// Action labels are padded with spaces to a fixed width, and the tests compare them
		// exactly.
		assertEquals("    Quiero    ", texto(R.id.txtAccionP1));
		// se juega hasta que se reparte otra vez
		while (!imagen(R.id.imgP1C1_2).equals("c000")) {
			esperar("el turno", () -> miTurno() || imagen(R.id.imgP1C1_2).equals("c000"));
			if (imagen(R.id.imgP1C1_2).equals("c000"))
				break;
			int carta = juego.findViewById(R.id.imgP1C2).isClickable() ? R.id.imgP1C2 : R.id.imgP1C3;
			if (juego.findViewById(R.id.buttonQuiero).isEnabled())
				carta = R.id.buttonQuiero;
			String antes = botones() + cartasJugables() + texto(R.id.txtAccionP2);
			tocarYEsperar(carta, "la jugada", () -> !(botones() + cartasJugables() + texto(R.id.txtAccionP2)).equals(antes));
		}
		// After the new deal, the rival's first card is face down again.
		assertEquals("c0", imagen(R.id.imgP2C1));
		assertTrue(imagen(R.id.imgP1C1).matches("c[1-9][0-9]?"));
		int puntos = Integer.parseInt(texto(R.id.txtPuntosP1)) + Integer.parseInt(texto(R.id.txtPuntosP2));
		// An accepted truco is worth 2, so at least 2 points have been given out.
		assertTrue(puntos >= 2);
		// Player 1's score image follows the number shown.
		assertEquals("puntos_" + texto(R.id.txtPuntosP1), imagen(R.id.imgPuntosP1));
	}

	private int puntos(int id) {
		return Integer.parseInt(texto(id));
	}

	private int fondo(int id) {
		// The action shapes and the clock use ColorDrawable backgrounds, and this cast fails for
		// any other drawable.
		return ((ColorDrawable) juego.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void cantosEsperanRespuestaYSeContestan() {
		abrirPartida();
		// envido: se espera la respuesta; el robot quiere y se ven los tantos
		tocarYEsperar(R.id.buttonEnvido, "el envido", () -> texto(R.id.txtAccionP1).equals("    Envido    "));
		// #163c89 is the colour of an envido call on one's own action shape.
		assertEquals(Color.parseColor("#163c89"), fondo(R.id.shapeAccionP1));
		assertEquals("000000000", botones());
		assertEquals("000", cartasJugables());
		esperar("los tantos", () -> texto(R.id.txtAccionP1).matches(" {3}\\d+ puntos {3}") && texto(R.id.txtAccionP2).matches(" {3}\\d+ puntos {3}"));
		// An accepted envido gives 2 points to its winner, so the two scores add up to 2.
		assertEquals(2, puntos(R.id.txtPuntosP1) + puntos(R.id.txtPuntosP2));

		// truco querido: el robot se queda con el quiero y sube a re truco; se contesta con vale 4
		tocarYEsperar(R.id.buttonTruco, "el quiero", () -> texto(R.id.txtAccionP2).equals("    Quiero    "));
		// Once the robot accepts truco, only the deck button stays on until a card is played.
		assertEquals("100000000", botones());
		tocarYEsperar(R.id.imgP1C1, "el re truco", () -> texto(R.id.txtAccionP2).equals("   Re Truco   ") && miTurno());
		// Mask 011000001 means Quiero, No Quiero and Vale 4 are the only answers to re truco.
		assertEquals("011000001", botones());
		// The "win / accept" label rises with each call: 3 for re truco and 4 for vale 4.
		assertEquals("Ganar / Quiero: 3 p.", texto(R.id.txtPuntosSi));
		tocarYEsperar(R.id.buttonVale4, "el quiero", () -> texto(R.id.txtAccionP2).equals("    Quiero    "));
		assertEquals("    Vale 4    ", texto(R.id.txtAccionP1));
		assertEquals(Color.parseColor("#b01717"), fondo(R.id.shapeAccionP1));
		assertEquals("Ganar / Quiero: 4 p.", texto(R.id.txtPuntosSi));

		// mazo: la ronda (vale 4) es del robot
		esperar("el turno", () -> miTurno());
		int rival = puntos(R.id.txtPuntosP2);
		// Going to the deck hands the whole vale 4 round, 4 points, to the robot.
		tocarYEsperar(R.id.buttonMazo, "la ronda nueva", () -> puntos(R.id.txtPuntosP2) == rival + 4);
		assertEquals("     Mazo     ", texto(R.id.txtAccionP1));

		// el robot es mano y canta truco: se contesta con re truco; despues canta vale 4 y no se quiere
		esperar("el truco del robot", () -> miTurno() && texto(R.id.txtAccionP2).equals("     Truco     "));
		// Against the robot's truco, Quiero, No Quiero, the three envidos and Re Truco are on
		// (011111010).
		assertEquals("011111010", botones());
		tocarYEsperar(R.id.buttonReTruco, "el vale 4 del robot", () -> texto(R.id.txtAccionP2).equals("    Vale 4    ") && miTurno());
		assertEquals("   Re Truco   ", texto(R.id.txtAccionP1));
		// Declining vale 4 gives the robot the 3 points of re truco, so its total becomes rival +
		// 4 + 3, that is rival + 7.
		tocarYEsperar(R.id.buttonNoQuiero, "la ronda nueva", () -> puntos(R.id.txtPuntosP2) == rival + 7);
		assertEquals("  No Quiero  ", texto(R.id.txtAccionP1));
	}

	@Test
	public void unSegundoToqueEnmenosDe800msNoSeEnviaYElRelojCuentaHaciaAtras() {
		// A 10 s limit is set before the game opens so the clock switches on within the test.
		globalapp.limite_tiempo_jugar = 10;
		abrirPartida();
		esperar("el reloj", () -> texto(R.id.textTiempo).length() > 0);
		int antes = Integer.parseInt(texto(R.id.textTiempo));
		// con el limite en 10, a los 2 s de turno el reloj se enciende
		esperar("el reloj encendido", () -> fondo(R.id.textTiempo) == Color.parseColor("#A0FF0000"));
		assertTrue(Integer.parseInt(texto(R.id.textTiempo)) < antes);

		String primera = imagen(R.id.imgP1C1), segunda = imagen(R.id.imgP1C2);
		// Two taps with no clock advance between them: the second falls inside the 800 ms lock and
		// must be ignored.
		juego.findViewById(R.id.imgP1C1).performClick();
		juego.findViewById(R.id.imgP1C2).performClick();
		esperar("la carta jugada", () -> imagen(R.id.imgP1C1_2).equals(primera));
		correr(300);
		// After 300 ms more, the second card is still in hand and its played slot is still empty.
		assertEquals(segunda, imagen(R.id.imgP1C2));
		assertEquals("c000", imagen(R.id.imgP1C2_2));
	}

	@Test
	public void elChatDeLaPartida() {
		abrirPartida();
		juego.findViewById(R.id.buttonMessage).performClick();
		AlertDialog chat = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming an empty message sends nothing, so the server's chat reply stays ok|no.
		chat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		correr(500);
		assertEquals("ok|no", pedir("php/android_get_chatgame.php"));

		juego.findViewById(R.id.buttonMessage).performClick();
		chat = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(chat).getView()).getChildAt(1)).setText("Hola robot");
		chat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String respuesta = "Robot Truco dice: Me dijiste «Hola robot». ¡Ahora te gano!";
		esperar("la respuesta", () -> respuesta.equals(ShadowToast.getTextOfLatestToast()));
		// A received message turns the chat button green until it is read.
		assertEquals(R.drawable.button_green_2, shadowOf(juego.findViewById(R.id.buttonMessage).getBackground()).getCreatedFromResId());
		juego.findViewById(R.id.buttonMessage).performClick();
		// Reopening the chat shows the received message as the first child and turns the button
		// black again.
		assertEquals(respuesta, ((TextView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0)).getText().toString());
		assertEquals(R.drawable.button_black, shadowOf(juego.findViewById(R.id.buttonMessage).getBackground()).getCreatedFromResId());
	}

	@Test
	public void sonidoPuntajeYAyuda() {
		List<ShadowMediaPlayer> sonidos = new ArrayList<ShadowMediaPlayer>();
		// Every media player reports 100 ms of length with no preparation delay, and each new one
		// is recorded, so sounds can be counted and their state checked.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((jugador, sombra) -> sonidos.add(sombra));
		abrirPartida();
		assertTrue(sonidos.size() > 0);
		juego.findViewById(R.id.buttonSound).performClick();
		// Muting shows in the button image, and no player is created for the truco that follows.
		assertEquals("sound_off", imagen(R.id.buttonSound));
		int antes = sonidos.size();
		tocarYEsperar(R.id.imgP1C1, "el truco del robot", () -> miTurno() && texto(R.id.txtAccionP2).equals("     Truco     "));
		assertEquals(antes, sonidos.size());
		juego.findViewById(R.id.buttonSound).performClick();
		assertEquals("sound_on", imagen(R.id.buttonSound));
		tocarYEsperar(R.id.buttonNoQuiero, "la ronda nueva", () -> texto(R.id.txtPuntosP2).equals("1"));
		assertTrue(sonidos.size() > antes);
		// cada sonido se libera al terminar
		List<ShadowMediaPlayer> sonaron = new ArrayList<ShadowMediaPlayer>(sonidos);
		// One second covers the 100 ms sounds, after which each must be released and in the END
		// state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (ShadowMediaPlayer sonido : sonaron)
			assertEquals(ShadowMediaPlayer.State.END, sonido.getState());

		ShadowActivity menu = Shadow.extract(juego);
		menu.clickMenuItem(R.id.gamemenu_score);
		// The score dialog reads 0 - 1 after the single point lost by declining truco, with one's
		// own first name against the robot's name.
		assertTrue(textos(dialogoCon("0 - 1").getWindow().getDecorView()).contains("Mateo   |   Robot Truco"));
		menu.clickMenuItem(R.id.gamemenu_help);
		WebView ayuda = buscarWebView(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView());
		// Help loads help.php from the server address with lang=0.
		assertEquals(globalapp.url + "help.php?lang=0", shadowOf(ayuda).getLastLoadedUrl());
	}

	@Test
	public void abandonarDesdeElMenuCierraLaPartida() {
		abrirPartida();
		((ShadowActivity) Shadow.extract(juego)).clickMenuItem(R.id.gamemenu_exit);
		// The exit item shows its toast at once, while the closing itself waits for the server.
		assertEquals("Terminando partido...", ShadowToast.getTextOfLatestToast());
		esperar("la partida cerrada", () -> juego.isFinishing());
		// Once the game is abandoned there is nothing to reload, and api.php reports it finished
		// with 999 on the robot's side. The final-result test reads that as a loss by abandonment.
		assertEquals("ok|no", pedir("php/android_reload_game.php"));
		assertTrue(pedir("php/api.php").matches("ok\\|finish\\|0\\|999"));
	}

	@Test
	public void sinServidorAbandonarCierraAlTercerIntento() {
		abrirPartida();
		// Stops the server so that every exit attempt fails.
		servidor.detener();
		((ShadowActivity) Shadow.extract(juego)).clickMenuItem(R.id.gamemenu_exit);
		// el primer intento sale a los 200 ms y los otros dos, 500 ms despues de cada falla
		for (int espera : new int[] { 200, 500 }) {
			// Clock jumps of 200 and 500 ms reach the first two attempts, and the game must still
			// be open after each one.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(espera));
			quieto(300);
			assertFalse(juego.isFinishing());
		}
		// The third attempt, 500 ms after the second failure, is the one that closes the game.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		quieto(300);
		assertTrue(juego.isFinishing());
	}

	@Test
	public void unaPartidaEnteraTerminaConElResultado() {
		abrirPartida();
		Dialog[] fin = new Dialog[1];
		// Plays a whole game, choosing Quiero when a call is pending and otherwise the first
		// playable card, until a dialog with Salir appears. fin is an array so the lambda can
		// store the dialog it found.
		while (fin[0] == null) {
			esperar("mi turno o el final", () -> (fin[0] = dialogoCon("Salir")) != null || miTurno());
			if (fin[0] != null)
				break;
			int jugada = juego.findViewById(R.id.buttonQuiero).isEnabled() ? R.id.buttonQuiero
					: juego.findViewById(R.id.imgP1C1).isClickable() ? R.id.imgP1C1 : juego.findViewById(R.id.imgP1C2).isClickable() ? R.id.imgP1C2 : R.id.imgP1C3;
			// The scores are part of the state string, so a round that ends with no other visible
			// change still counts as progress.
			String antes = botones() + cartasJugables() + texto(R.id.txtAccionP2) + texto(R.id.txtPuntosP1) + texto(R.id.txtPuntosP2);
			tocarYEsperar(jugada, "la jugada", () -> dialogoCon("Salir") != null
					|| !(botones() + cartasJugables() + texto(R.id.txtAccionP2) + texto(R.id.txtPuntosP1) + texto(R.id.txtPuntosP2)).equals(antes));
		}
		String[] resultado = pedir("php/android_get_history.php").split("[|]");
		// Fields 4 and 5 of the history reply are read as one's own points and the robot's.
		int mios = Integer.parseInt(resultado[4]), suyos = Integer.parseInt(resultado[5]);
		// The winner must have reached at least 15.
		assertTrue(Math.max(mios, suyos) >= 15);
		// The higher score comes first either way, and only the winning text ends with " !". For
		// 15 to 9 this reads "Ganaste 15 a 9 !" or "Perdiste 15 a 9".
		String esperado = mios > suyos ? "Ganaste " + mios + " a " + suyos + " !" : "Perdiste " + suyos + " a " + mios;
		assertTrue(textos(fin[0].getWindow().getDecorView()).contains(esperado));
		vista(fin[0].getWindow().getDecorView(), "Salir", 0).performClick();
		assertTrue(juego.isFinishing());
		// Field 7 of the user reply must read 1 after this single game.
		assertEquals("1", pedir("php/get_user.php").split("[|]")[7]);
	}

	@Test
	public void tresRespuestasDeFinCierranLaPartida() {
		entrar();
		// Built with no intent and no table joined. The finish notice comes as a toast while the
		// activity is still open, and the activity closes later.
		juego = Robolectric.buildActivity(game.class).setup().get();
		esperar("el aviso", () -> "El partido termino, o abandono uno de los jugadores".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(juego.isFinishing());
		esperar("la partida cerrada", () -> juego.isFinishing());
	}

	@Test
	public void elResultadoFinalSegunLosPuntos() {
		// Each case is own points|rival points. 999 marks a win by abandonment for the side that
		// holds it, so 999|4 gives Ganaste por abandono.
		String[][] casos = { { "15|9", "Ganaste 15 a 9 !" }, { "9|15", "Perdiste 15 a 9" }, { "999|4", "Ganaste por abandono!" },
				{ "4|999", "Perdiste por abandono!" } };
		for (String[] caso : casos) {
			// Only create() is run, and the reply goes straight to api_game_procesa.
			game g = Robolectric.buildActivity(game.class).create().get();
			g.api_game_procesa("ok|finish|" + caso[0], false);
			assertTrue(caso[1], dialogoCon(caso[1]) != null);
		}
	}

	@Test
	public void laMesaSeDibujaSegunLaRespuesta() {
		juego = Robolectric.buildActivity(game.class).create().get();
		// mano 5, 12, 33 con el 12 ya jugado; el rival jugo el 7; puntos 17 a 3; acciones: 27 de envido y son buenas
		juego.api_game_procesa("ok|game|1|1|s1|Yo|Rival|x|y|17|3|5_12_33|1|0|0|17_3|1|0|0|12_0_0_|7_0_0_|0|2|0|0|0|0|0|0|0|1|127|99|0", false);
		assertEquals("c5", imagen(R.id.imgP1C1));
		assertEquals("c000", imagen(R.id.imgP1C2));
		assertEquals("c12", imagen(R.id.imgP1C1_2));
		assertEquals("c000", imagen(R.id.imgP1C2_2));
		assertEquals("c7", imagen(R.id.imgP2C1));
		assertEquals("c0", imagen(R.id.imgP2C2));
		assertEquals("puntos_15", imagen(R.id.imgPuntosP1));
		assertEquals("17", texto(R.id.txtPuntosP1));
		assertEquals("   27 puntos   ", texto(R.id.txtAccionP1));
		assertEquals(" Son Buenas ", texto(R.id.txtAccionP2));
		// The played 12 leaves the middle card unplayable, giving 101. Only the deck and truco
		// buttons are on (100000100).
		assertEquals("101", cartasJugables());
		assertEquals("100000100", botones());
	}
}

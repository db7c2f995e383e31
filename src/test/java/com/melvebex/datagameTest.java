/*
 * Tests datagame's permission checks on built hands. mesa sets up a playing state with the turn,
 * the six call values, the truco turn flag and the played cards. Each test then changes one input
 * to show which buttons and cards open or close. Call values as the tests use them: 0 none, 1
 * pending, 2 answered, 3 envido called twice.
 */
package com.melvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Las reglas de la mesa: que botones y cartas habilita datagame segun el estado del juego. */
@RunWith(RobolectricTestRunner.class)
public class datagameTest {

	/**
	 * Application context, used only to build the views that datagame's setters take.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Estado de la mano: turno del usuario, cantos (envido, real, falta, truco, retruco, vale 4) y cartas jugadas. */
	private datagame mesa(boolean miTurno, int[] cantado, int turnoTruco, String jugadasP1, String jugadasP2) {
		datagame data = new datagame();
		data.setJugando(true);
		// The user's turn and the rival's are always opposite; fresh views are created on each
		// call, so no view state carries over between hands.
		data.setTurno(miTurno, !miTurno, new ImageView(ctx), new ImageView(ctx), new TextView(ctx), new ImageView(ctx), new ImageView(ctx), ctx, false);
		data.setCantado(cantado[0], cantado[1], cantado[2], cantado[3], cantado[4], cantado[5]);
		data.setTurnoTruco(turnoTruco);
		// The user's hand is always 12, 5 and 33; played-card strings use the same ids, with 0 for
		// a card not yet played.
		data.setP1Cards("12_5_33");
		data.setP1CardsJugadas(jugadasP1, ctx);
		data.setP2CardsJugadas(jugadasP2, ctx);
		return data;
	}

	private datagame mesa(int[] cantado) {
		// Default hand: the user's turn, truco turn flag 0, and nobody has played.
		return mesa(true, cantado, 0, "0_0_0_", "0_0_0_");
	}

	private static int[] cantos(int envido, int real, int falta, int truco, int retruco, int vale4) {
		return new int[] { envido, real, falta, truco, retruco, vale4 };
	}

	/**
	 * Shared across tests without harm, because mesa passes its elements to setCantado by value.
	 */
	private static final int[] NADA = cantos(0, 0, 0, 0, 0, 0);

	@Test
	public void esperandoRespuestaConCualquierCantoPendienteYEnvidoEnTres() {
		assertFalse(mesa(NADA).esperando_respuesta());
		// Every call answered (2) leaves nothing pending.
		assertFalse(mesa(cantos(2, 2, 2, 2, 2, 2)).esperando_respuesta());
		// Each call pending alone, at 1, makes the user owe an answer.
		for (int i = 0; i < 6; i++) {
			int[] c = cantos(0, 0, 0, 0, 0, 0);
			c[i] = 1;
			assertTrue("canto " + i, mesa(c).esperando_respuesta());
		}
		// Value 3 counts as pending only for envido; real envido at 3 does not.
		assertTrue(mesa(cantos(3, 0, 0, 0, 0, 0)).esperando_respuesta());
		assertFalse(mesa(cantos(0, 3, 0, 0, 0, 0)).esperando_respuesta());
	}

	@Test
	public void mazoSoloEnMiTurnoJugandoYSinCantoPendiente() {
		assertTrue(mesa(NADA).allow_mazo());
		assertFalse(mesa(cantos(0, 0, 0, 1, 0, 0)).allow_mazo());
		// On the rival's turn mazo is closed even with nothing pending.
		assertFalse(mesa(false, NADA, 0, "0_0_0_", "0_0_0_").allow_mazo());
		datagame terminado = mesa(NADA);
		terminado.setJugando(false);
		assertFalse(terminado.allow_mazo());
	}

	@Test
	public void quieroYNoQuieroSoloConUnCantoPendienteEnMiTurno() {
		datagame pendiente = mesa(cantos(1, 0, 0, 0, 0, 0));
		assertTrue(pendiente.allow_quiero());
		assertTrue(pendiente.allow_noquiero());
		datagame libre = mesa(NADA);
		assertFalse(libre.allow_quiero());
		assertFalse(libre.allow_noquiero());
		// A pending call on the rival's turn gives the user no answer buttons.
		datagame ajeno = mesa(false, cantos(0, 0, 0, 1, 0, 0), 0, "0_0_0_", "0_0_0_");
		assertFalse(ajeno.allow_quiero());
		assertFalse(ajeno.allow_noquiero());
	}

	@Test
	public void envidoAlPrincipioYComoSubidaPeroNoDespuesDeResuelto() {
		datagame inicio = mesa(NADA);
		assertTrue(inicio.allow_envido());
		assertTrue(inicio.allow_realenvido());
		assertTrue(inicio.allow_faltaenvido());

		// un envido ya resuelto y nada pendiente cierra los tres
		datagame resuelto = mesa(cantos(2, 0, 0, 0, 0, 0));
		assertFalse(resuelto.allow_envido());
		assertFalse(resuelto.allow_realenvido());
		assertFalse(resuelto.allow_faltaenvido());

		// con el envido pendiente se puede subir: envido, real o falta
		datagame pendiente = mesa(cantos(1, 0, 0, 0, 0, 0));
		assertTrue(pendiente.allow_envido());
		assertTrue(pendiente.allow_realenvido());
		assertTrue(pendiente.allow_faltaenvido());

		// despues del real envido solo queda la falta
		datagame real = mesa(cantos(1, 1, 0, 0, 0, 0));
		assertFalse(real.allow_envido());
		assertFalse(real.allow_realenvido());
		assertTrue(real.allow_faltaenvido());
		assertFalse(mesa(cantos(1, 1, 1, 0, 0, 0)).allow_faltaenvido());
	}

	@Test
	public void envidoSegunCartasJugadasYTruco() {
		// basta que uno de los dos no haya jugado
		assertTrue(mesa(true, NADA, 0, "7_0_0_", "0_0_0_").allow_envido());
		assertFalse(mesa(true, NADA, 0, "7_0_0_", "9_0_0_").allow_envido());
		assertFalse(mesa(true, NADA, 0, "7_0_0_", "9_0_0_").allow_faltaenvido());

		// con el truco sin responder el envido va primero, solo si nadie jugo
		datagame truco = mesa(cantos(0, 0, 0, 1, 0, 0));
		assertTrue(truco.allow_envido());
		assertTrue(truco.allow_realenvido());
		assertTrue(truco.allow_faltaenvido());
		// Truco is pending but the rival has played, so envido can no longer come before the truco
		// answer.
		assertFalse(mesa(true, cantos(0, 0, 0, 1, 0, 0), 0, "0_0_0_", "9_0_0_").allow_envido());

		// con el truco querido ya no hay envido
		datagame querido = mesa(cantos(0, 0, 0, 2, 0, 0));
		assertFalse(querido.allow_envido());
		assertFalse(querido.allow_realenvido());
		assertFalse(querido.allow_faltaenvido());
	}

	@Test
	public void trucoUnaSolaVezYSinCantoPendiente() {
		assertTrue(mesa(NADA).allow_truco());
		assertFalse(mesa(cantos(0, 0, 0, 2, 0, 0)).allow_truco());
		assertFalse(mesa(cantos(1, 0, 0, 0, 0, 0)).allow_truco());
		assertFalse(mesa(false, NADA, 0, "0_0_0_", "0_0_0_").allow_truco());
	}

	@Test
	public void retrucoConElQuieroOComoRespuestaAlTruco() {
		// Truco answered with turnoTruco 1 allows retruco; the same state with 0 denies it.
		assertTrue(mesa(true, cantos(0, 0, 0, 2, 0, 0), 1, "0_0_0_", "0_0_0_").allow_retruco());
		// sin el quiero (turno_truco) no se puede subir
		assertFalse(mesa(true, cantos(0, 0, 0, 2, 0, 0), 0, "0_0_0_", "0_0_0_").allow_retruco());
		assertFalse(mesa(true, cantos(0, 0, 0, 2, 2, 0), 1, "0_0_0_", "0_0_0_").allow_retruco());
		assertFalse(mesa(NADA).allow_retruco());
		// el truco sin responder permite el retruco como respuesta, aunque se espere respuesta
		assertTrue(mesa(true, cantos(0, 0, 0, 1, 0, 0), 0, "0_0_0_", "0_0_0_").allow_retruco());
		// The reply to a pending truco is offered only on the user's turn.
		assertFalse(mesa(false, cantos(0, 0, 0, 1, 0, 0), 0, "0_0_0_", "0_0_0_").allow_retruco());
		// con un envido pendiente la subida propia espera
		assertFalse(mesa(true, cantos(1, 0, 0, 2, 0, 0), 1, "0_0_0_", "0_0_0_").allow_retruco());
	}

	@Test
	public void vale4ConElQuieroOComoRespuestaAlRetruco() {
		assertTrue(mesa(true, cantos(0, 0, 0, 2, 2, 0), 1, "0_0_0_", "0_0_0_").allow_vale4());
		assertFalse(mesa(true, cantos(0, 0, 0, 2, 2, 0), 0, "0_0_0_", "0_0_0_").allow_vale4());
		assertFalse(mesa(true, cantos(0, 0, 0, 2, 0, 0), 1, "0_0_0_", "0_0_0_").allow_vale4());
		assertFalse(mesa(true, cantos(0, 0, 0, 2, 2, 2), 1, "0_0_0_", "0_0_0_").allow_vale4());
		// Retruco pending (1) allows vale 4 as the reply even with turnoTruco 0, like the retruco
		// reply to a pending truco.
		assertTrue(mesa(true, cantos(0, 0, 0, 2, 1, 0), 0, "0_0_0_", "0_0_0_").allow_vale4());
		assertFalse(mesa(true, cantos(0, 0, 0, 1, 0, 0), 0, "0_0_0_", "0_0_0_").allow_vale4());
	}

	@Test
	public void cadaCartaSeJuegaUnaSolaVezYSinCantoPendiente() {
		// Hand 12_5_33 with 5 played: card 2 holds 5, so only card 2 closes, which shows played
		// cards are matched by id, not by slot.
		datagame data = mesa(true, NADA, 0, "5_0_0_", "0_0_0_");
		assertTrue(data.allow_carta1());
		assertFalse(data.allow_carta2());
		assertTrue(data.allow_carta3());

		// With 5 and 12 played, cards 2 and 1 close and card 3 (33) stays open until it is played
		// too.
		datagame dos = mesa(true, NADA, 0, "5_12_0_", "0_0_0_");
		assertFalse(dos.allow_carta1());
		assertTrue(dos.allow_carta3());
		assertFalse(mesa(true, NADA, 0, "5_12_33", "0_0_0_").allow_carta3());

		assertFalse(mesa(true, cantos(0, 0, 0, 1, 0, 0), 0, "0_0_0_", "0_0_0_").allow_carta1());
		assertFalse(mesa(false, NADA, 0, "0_0_0_", "0_0_0_").allow_carta1());
		datagame sinCartas = mesa(NADA);
		// An empty hand opens no card.
		sinCartas.setP1Cards("");
		assertFalse(sinCartas.allow_carta1());
		// getTurno reports 1 for a hand built on the user's turn.
		assertEquals(1, mesa(NADA).getTurno());
	}
}

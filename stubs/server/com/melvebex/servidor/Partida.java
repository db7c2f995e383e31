package com.melvebex.servidor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*
 * Part of the game server stand-in (see ServidorJuego.java): one match of plain truco between two
 * players, to 15 points. Three cards each from ids 1-40; the stronger card ((id-1) % 10) takes the
 * trick, a tie goes to the hand (mano); two tricks take the round. The calls follow the client's
 * codes: 1 mazo, 2 quiero, 3 no quiero, 4 envido, 5 real envido, 6 falta envido, 7 truco,
 * 8 re truco, 9 vale 4, 11-13 the first to third card. Call states: 0 not called, 1 waiting for
 * the answer (3 for envido twice), 2 answered.
 */
class Partida {

	static final int ENVIDO = 0, REAL = 1, FALTA = 2, TRUCO = 3, RETRUCO = 4, VALE4 = 5;

	final int id;
	final Usuario[] jugador;
	final boolean torneo;
	private final Random azar;

	int[] puntos = new int[2];
	int[][] cartas = new int[2][3];
	int[][] jugadas = new int[2][3];
	int[] accion = new int[2];
	int[] canto = new int[6];
	int ronda = 0;
	int mano = 1;
	int turnoCarta;
	int quienEnvido = -1, quienTruco = -1, duenoQuiero = -1;
	int valorTruco = 1;
	long inicioTurno;
	StringBuilder score = new StringBuilder();

	boolean terminada = false;
	int ganador = -1;
	boolean abandono = false;
	boolean[] vioFinal = new boolean[2];
	List<List<String>> chat = List.of(new ArrayList<String>(), new ArrayList<String>());

	Partida(int id, Usuario p1, Usuario p2, boolean torneo, Random azar) {
		this.id = id;
		this.jugador = new Usuario[] { p1, p2 };
		this.torneo = torneo;
		this.azar = azar;
		repartir();
	}

	int lado(Usuario u) {
		return jugador[0] == u ? 0 : 1;
	}

	private void repartir() {
		ronda++;
		mano = 1 - mano;
		turnoCarta = mano;
		List<Integer> mazo = new ArrayList<Integer>();
		for (int c = 1; c <= 40; c++)
			mazo.add(c);
		java.util.Collections.shuffle(mazo, azar);
		for (int p = 0; p < 2; p++)
			for (int i = 0; i < 3; i++) {
				cartas[p][i] = mazo.get(p * 3 + i);
				jugadas[p][i] = 0;
			}
		canto = new int[6];
		quienEnvido = quienTruco = duenoQuiero = -1;
		valorTruco = 1;
		inicioTurno = System.currentTimeMillis();
	}

	private boolean envidoPendiente() {
		return quienEnvido >= 0;
	}

	private boolean trucoPendiente() {
		return quienTruco >= 0;
	}

	int turno() {
		if (envidoPendiente())
			return 1 - quienEnvido;
		if (trucoPendiente())
			return 1 - quienTruco;
		return turnoCarta;
	}

	private int jugadasDe(int p) {
		int n = 0;
		while (n < 3 && jugadas[p][n] != 0)
			n++;
		return n;
	}

	private static int fuerza(int carta) {
		return (carta - 1) % 10;
	}

	/* Tantos de envido: dos cartas del mismo palo suman 20 mas sus valores; si no, la mas alta. */
	int tantos(int p) {
		int mejor = 0;
		for (int i = 0; i < 3; i++) {
			mejor = Math.max(mejor, fuerza(cartas[p][i]) + 1);
			for (int j = i + 1; j < 3; j++)
				if ((cartas[p][i] - 1) / 10 == (cartas[p][j] - 1) / 10)
					mejor = Math.max(mejor, 20 + fuerza(cartas[p][i]) + fuerza(cartas[p][j]) + 2);
		}
		return mejor;
	}

	private int valorEnvido() {
		if (canto[FALTA] != 0)
			return Math.max(1, 15 - Math.max(puntos[0], puntos[1]));
		return (canto[ENVIDO] == 3 ? 4 : canto[ENVIDO] != 0 ? 2 : 0) + (canto[REAL] != 0 ? 3 : 0);
	}

	/* Puntos en juego: si se quiere (o se gana) y si no se quiere. */
	int[] acumulado() {
		if (envidoPendiente())
			return new int[] { valorEnvido(), 1 };
		if (trucoPendiente()) {
			int nivel = canto[VALE4] == 1 ? 4 : canto[RETRUCO] == 1 ? 3 : 2;
			return new int[] { nivel, nivel - 1 };
		}
		return valorTruco > 1 ? new int[] { valorTruco, valorTruco } : new int[] { 0, 0 };
	}

	private boolean envidoPermitido(int nivel, int p) {
		if (canto[ENVIDO] == 2 || canto[REAL] == 2 || canto[FALTA] == 2)
			return false;
		if (envidoPendiente() && quienEnvido == p)
			return false;
		if (canto[TRUCO] == 2 || canto[RETRUCO] != 0)
			return false;
		boolean nadieJugo = jugadasDe(0) == 0 && jugadasDe(1) == 0;
		if (trucoPendiente() ? !nadieJugo || envidoPendiente() : jugadasDe(0) > 0 && jugadasDe(1) > 0)
			return false;
		if (nivel == ENVIDO)
			return canto[ENVIDO] != 3 && canto[REAL] == 0 && canto[FALTA] == 0;
		if (nivel == REAL)
			return canto[REAL] == 0 && canto[FALTA] == 0;
		return canto[FALTA] == 0;
	}

	/* Aplica la accion del jugador p; false si no le toca o no esta permitida. */
	boolean jugar(int p, int codigo) {
		if (terminada || turno() != p || !aplicar(p, codigo))
			return false;
		inicioTurno = System.currentTimeMillis();
		return true;
	}

	private boolean aplicar(int p, int codigo) {
		boolean libre = !envidoPendiente() && !trucoPendiente();
		switch (codigo) {
		case 1:
			if (!libre)
				return false;
			accion[p] = 1;
			finRonda(1 - p, valorTruco);
			return true;
		case 2:
		case 3:
			if (libre)
				return false;
			accion[p] = codigo;
			if (envidoPendiente())
				responderEnvido(codigo == 2);
			else if (codigo == 2)
				quererTruco(p);
			else
				finRonda(quienTruco, acumulado()[1]);
			return true;
		case 4:
		case 5:
		case 6:
			int nivel = codigo - 4;
			if (!envidoPermitido(nivel, p))
				return false;
			canto[nivel] = nivel == ENVIDO && canto[ENVIDO] == 1 ? 3 : 1;
			quienEnvido = p;
			break;
		case 7:
			if (!libre || canto[TRUCO] != 0)
				return false;
			canto[TRUCO] = 1;
			quienTruco = p;
			break;
		case 8:
		case 9:
			int sube = codigo == 8 ? RETRUCO : VALE4;
			boolean respuesta = quienTruco == 1 - p && !envidoPendiente() && canto[sube - 1] == 1;
			boolean propio = libre && canto[sube - 1] == 2 && canto[sube] == 0 && duenoQuiero == p;
			if (!respuesta && !propio)
				return false;
			if (respuesta)
				quererTruco(p);
			canto[sube] = 1;
			quienTruco = p;
			break;
		case 11:
		case 12:
		case 13:
			int carta = cartas[p][codigo - 11];
			for (int i = 0; i < 3; i++)
				if (jugadas[p][i] == carta)
					return false;
			if (!libre)
				return false;
			jugadas[p][jugadasDe(p)] = carta;
			bazas();
			return true;
		default:
			return false;
		}
		accion[p] = codigo;
		return true;
	}

	private void quererTruco(int p) {
		int nivel = canto[VALE4] == 1 ? VALE4 : canto[RETRUCO] == 1 ? RETRUCO : TRUCO;
		canto[nivel] = 2;
		valorTruco = nivel - 1;
		duenoQuiero = p;
		quienTruco = -1;
	}

	private void responderEnvido(boolean quiero) {
		int caller = quienEnvido;
		int valor = quiero ? valorEnvido() : 1;
		for (int i = ENVIDO; i <= FALTA; i++)
			if (canto[i] != 0)
				canto[i] = 2;
		quienEnvido = -1;
		int gana = caller;
		if (quiero) {
			accion[0] = 100 + tantos(0);
			accion[1] = 100 + tantos(1);
			gana = tantos(0) == tantos(1) ? mano : tantos(0) > tantos(1) ? 0 : 1;
		}
		puntos[gana] += valor;
		if (puntos[gana] >= 15)
			terminar(gana, false);
	}

	/* Despues de cada carta: pasa el turno, cierra la baza y la ronda (dos bazas ganadas). */
	private void bazas() {
		int a = jugadasDe(turnoCarta), b = jugadasDe(1 - turnoCarta);
		if (a > b) {
			turnoCarta = 1 - turnoCarta;
			return;
		}
		int[] ganadas = new int[2];
		int ultima = mano;
		for (int i = 0; i < a; i++) {
			int f0 = fuerza(jugadas[0][i]), f1 = fuerza(jugadas[1][i]);
			ultima = f0 == f1 ? mano : f0 > f1 ? 0 : 1;
			ganadas[ultima]++;
		}
		if (ganadas[0] >= 2 || ganadas[1] >= 2 || a == 3)
			finRonda(ganadas[0] > ganadas[1] ? 0 : 1, valorTruco);
		else
			turnoCarta = ultima;
	}

	private void finRonda(int gana, int valor) {
		puntos[gana] += valor;
		score.append(score.length() == 0 ? "" : "_").append(puntos[0]).append("_").append(puntos[1]);
		if (puntos[gana] >= 15)
			terminar(gana, false);
		else
			repartir();
	}

	void terminar(int gana, boolean porAbandono) {
		terminada = true;
		ganador = gana;
		abandono = porAbandono;
	}

	/* Movida del jugador que maneja el servidor: quiere lo que le cantan, canta y sube el truco
	 * cuando puede, y si no juega su proxima carta. */
	void moverBot(int p) {
		if (turno() != p || terminada)
			return;
		if (envidoPendiente() || trucoPendiente())
			jugar(p, 2);
		else if (canto[TRUCO] == 0 && jugadasDe(p) == 0)
			jugar(p, 7);
		else if (!jugar(p, 8) && !jugar(p, 9))
			jugar(p, 11 + jugadasDe(p));
	}

	static String unir(int[] valores) {
		StringBuilder s = new StringBuilder();
		for (int v : valores)
			s.append(v).append("_");
		return s.toString();
	}

	/* Puntos que se informan al terminar: el que gana por abandono figura con 999. */
	int puntosFinales(int p) {
		return abandono && ganador == p ? 999 : puntos[p];
	}
}

package com.melvebex.servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToIntFunction;

import javax.imageio.ImageIO;

/*
 * Stand-in for the game's server (not rebuilt here). A small HTTP server on the JDK's own
 * com.sun.net.httpserver, bound to 127.0.0.1 on a free port, that answers under /truco/ every
 * path the client calls (../shared/protocol.md, plus android_login, android_get_lang and
 * join_torneo) from in-memory state that the requests change: players, sessions, tables,
 * matches (Partida.java), chat, private messages, rankings, history, news and a survey. The tests
 * and the start (Launch) run it in-process and point globalapp.url at base().
 */
public class ServidorJuego {

	static class Mesa {
		int id;
		Usuario dueno, rival;
		String clave;
		int consultas;
		Partida partida;
	}

	static class Privado {
		int id;
		Usuario de, para;
		String texto, hora;
		boolean leido;
	}

	private final HttpServer http;
	private final String base;
	private final Random azar = new Random(7);
	private int proximoId = 100;

	private final Map<String, Usuario> usuarios = new LinkedHashMap<String, Usuario>();
	private final Map<String, Usuario> sesiones = new HashMap<String, Usuario>();
	private final List<Mesa> mesas = new ArrayList<Mesa>();
	private final Map<Integer, Partida> partidas = new HashMap<Integer, Partida>();
	private final List<Partida> terminadas = new ArrayList<Partida>();
	private final List<Object[]> chat = new ArrayList<Object[]>();
	private final List<Privado> privados = new ArrayList<Privado>();
	private final List<String[]> encuestas = new ArrayList<String[]>();
	private final Set<String> respondidas = new HashSet<String>();
	private final Map<Usuario, Integer> torneo = new HashMap<Usuario, Integer>();
	private final Usuario robot;

	private static final String[] NOMBRES = { "Lucía", "Mateo", "Valentina", "Santiago", "Camila", "Joaquín" };
	private static final String[] APELLIDOS = { "Acosta", "Benítez", "Cabrera", "Domínguez", "Herrera", "Medina" };

	public static ServidorJuego iniciar() throws IOException {
		return new ServidorJuego();
	}

	private ServidorJuego() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/truco/";
		http.createContext("/truco/", this::atender);
		robot = jugador("robot", "Robot", "Truco", 0, 0, 0);
		sembrar();
		http.start();
	}

	public String base() {
		return base;
	}

	public void detener() {
		http.stop(0);
	}

	// ---------------------------------------------------------------- datos iniciales

	private Usuario jugador(String uid, String nombre, String apellido, int puntos, int ganados, int perdidos) {
		Usuario u = new Usuario(uid, nombre, apellido, base + "img_profiles/" + uid + ".jpg", true);
		u.puntos = puntos;
		u.puntosSemana = puntos / 10;
		u.puntosDia = puntos / 50;
		u.ganados = ganados;
		u.perdidos = perdidos;
		u.jugados = ganados + perdidos;
		u.torneosGanados = ganados / 20;
		usuarios.put(uid, u);
		return u;
	}

	private void sembrar() {
		Usuario martin = jugador("s1", "Martín", "Gómez", 1250, 70, 50);
		Usuario lucia = jugador("s2", "Lucía", "Fernández", 980, 50, 45);
		Usuario diego = jugador("s3", "Diego", "Pereyra", 870, 44, 40);
		Usuario sofia = jugador("s4", "Sofía", "Romero", 760, 38, 41);
		jugador("s5", "Pablo", "Sosa", 640, 30, 33);
		jugador("s6", "Carla", "Díaz", 520, 25, 31);

		mesa(martin, "");
		mesa(lucia, "truco");
		// una partida entre dos jugadores sembrados, cerca del final, para verla en vivo
		Mesa vivo = mesa(diego, "");
		vivo.rival = sofia;
		empezar(vivo);
		vivo.partida.puntos[0] = 12;
		vivo.partida.puntos[1] = 13;

		decir(diego, "¡Vengan a ver esta partida!");
		decir(martin, "Hola a todos, ¿alguien juega?");
		decir(lucia, "Mi mesa tiene clave, pídanmela");

		encuestas.add(new String[] { "1", "¿Qué te parece el juego?", "Muy bueno", "Bueno", "Regular", " ", " " });
	}

	private Mesa mesa(Usuario dueno, String clave) {
		Mesa m = new Mesa();
		m.id = proximoId++;
		m.dueno = dueno;
		m.clave = clave;
		mesas.add(m);
		return m;
	}

	private void decir(Usuario u, String texto) {
		chat.add(new Object[] { chat.size() + 1, u, texto.replace("|", "/") });
	}

	private Partida empezar(Mesa m) {
		if (m.partida == null) {
			m.partida = nueva(m.id, m.dueno, m.rival, false);
		}
		return m.partida;
	}

	private Partida nueva(int id, Usuario p1, Usuario p2, boolean deTorneo) {
		Partida p = new Partida(id, p1, p2, deTorneo, azar);
		partidas.put(id, p);
		for (Usuario u : p.jugador) {
			u.partida = p;
			u.partidosHoy++;
		}
		return p;
	}

	// ---------------------------------------------------------------- HTTP

	private synchronized void atender(HttpExchange ex) throws IOException {
		String ruta = ex.getRequestURI().getPath().substring("/truco/".length());
		Map<String, String> q = new HashMap<String, String>();
		String consulta = ex.getRequestURI().getRawQuery();
		if (consulta != null)
			for (String par : consulta.split("&")) {
				int i = par.indexOf('=');
				if (i > 0)
					q.put(par.substring(0, i), par.substring(i + 1));
			}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Usuario yo = cookie == null ? null : sesiones.get(cookie.replaceAll(".*PHPSESSID=([^;]*).*", "$1"));

		byte[] cuerpo;
		String tipo = "text/plain; charset=utf-8";
		int estado = 200;
		if (ruta.startsWith("img_profiles/")) {
			cuerpo = imagen(ruta);
			tipo = "image/png";
		} else if (ruta.equals("help.php") || ruta.endsWith("promo.php")) {
			// ayuda, la caja de la sala (php/android_lobby_promo.php) y la pagina de la version completa
			String titulo = ruta.equals("help.php") ? "Ayuda: cómo jugar al truco" : "Versión completa";
			cuerpo = ("<html><body><h2>" + titulo + "</h2><p>" + consulta + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
			tipo = "text/html; charset=utf-8";
		} else {
			String respuesta = responder(ruta, q, yo);
			if (respuesta == null) {
				estado = 404;
				respuesta = "";
			}
			cuerpo = respuesta.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
		OutputStream out = ex.getResponseBody();
		out.write(cuerpo);
		out.close();
	}

	private static String texto(Map<String, String> q, String nombre) {
		String valor = q.getOrDefault(nombre, "");
		try {
			valor = URLDecoder.decode(valor, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			// un texto que no llega codificado se deja como vino
		}
		return valor.replace("|", "/");
	}

	private static int numero(Map<String, String> q, String nombre) {
		try {
			return Integer.parseInt(q.getOrDefault(nombre, ""));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private byte[] imagen(String ruta) throws IOException {
		BufferedImage img = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		Color color = new Color(Color.HSBtoRGB((ruta.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
		for (int x = 0; x < 50; x++)
			for (int y = 0; y < 50; y++)
				img.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}

	private String responder(String ruta, Map<String, String> q, Usuario yo) {
		switch (ruta) {
		case "android_config_server.php":
			return "ok|" + base + "|127.0.0.1|/truco|1.0|1.0|1.0|5|1000|1000|30|20|1000|5000|8000|12000|2000|"
					+ base + "promo.php?tienda=android|" + base + "promo.php|1|1|30|" + base + "promo.php?tienda=amazon";
		case "php/android_login.php":
			return login(q.getOrDefault("device_id", ""));
		case "php/android_get_lang.php":
			return texto(q, "lang_id").equals("0") ? "ok|" + Textos.espanol() : "ok|error";
		case "php/android_get_online.php":
			return online();
		case "php/android_get_ranking.php":
			return ranking(u -> u.puntos, true);
		case "php/android_get_ranking_dia.php":
			return ranking(u -> u.puntosDia, false);
		case "php/android_get_ranking_semana.php":
			return ranking(u -> u.puntosSemana, false);
		case "php/android_get_ranking_torneos.php":
			return ranking(u -> u.torneosGanados, false);
		case "php/android_get_tables_v5.php":
			return mesas();
		case "php/android_send_chatglobal_v34.php":
		case "php/android_send_chatglobal.php":
			return chatGlobal(yo, texto(q, "mensaje"), numero(q, "desde"), ruta.endsWith("v34.php"));
		case "php/android_get_info.php":
			return "ok|1.0|Torneo de fin de año|Inscribite desde la solapa <b>Torneo</b>."
					+ "|Nueva mesa con clave|Ahora podés crear una mesa con <i>clave</i> para jugar con un amigo.";
		case "php/android_get_encuesta.php":
			return encuestas(usuarios.get(texto(q, "user_id")));
		case "php/android_get_resumen_historial_v34.php":
			return resumen(usuarios.get(texto(q, "user_id")), usuarios.get(texto(q, "user2_id")));
		}
		if (yo == null)
			return ruta.startsWith("php/create_table") ? "ok|exit" : "ok|error";
		switch (ruta) {
		case "php/get_user.php":
			return datosUsuario(yo);
		case "php/android_reload_game.php":
			if (!yo.jugando())
				return "ok|no";
			Usuario rival = yo.partida.jugador[1 - yo.partida.lado(yo)];
			return "ok|ok|" + rival.uid + "|" + rival.nombreCompleto() + "|" + rival.foto + "|" + rival.puntos + "|" + yo.partida.id;
		case "php/android_abandon_game.php":
			if (yo.jugando())
				terminar(yo.partida, 1 - yo.partida.lado(yo), true);
			return "ok";
		case "php/create_table.php":
			return numero(q, "check") == 1 ? sentarse(yo, numero(q, "table")) : crearMesa(yo, "");
		case "php/create_table_clave.php":
			return crearMesa(yo, texto(q, "clave"));
		case "php/join.php":
			return numero(q, "check") == 1 ? esperarRival(yo) : empezarMesa(yo);
		case "php/cancel_table.php":
			mesas.removeIf(m -> m.dueno == yo && m.partida == null);
			return "ok";
		case "php/join_robot.php":
			Partida p = nueva(proximoId++, yo, robot, false);
			return "ok|" + robot.uid + "|" + robot.nombreCompleto() + "|" + robot.foto + "|" + robot.puntos + "|" + p.id;
		case "php/join_torneo.php":
			return inscribirTorneo(yo);
		case "php/api.php":
			if (yo.partida != null && !yo.partida.terminada)
				for (int lado = 0; lado < 2; lado++)
					if (yo.partida.jugador[lado].bot)
						mover(yo.partida, lado);
			return estado(yo);
		case "php/accion_v34.php":
			if (yo.partida != null && !yo.partida.terminada && !yo.partida.jugar(yo.partida.lado(yo), numero(q, "action")))
				return "ok|error";
			cerrarSiTermino(yo.partida);
			return estado(yo);
		case "php/android_get_chatgame.php":
			if (yo.partida == null || yo.partida.chat.get(yo.partida.lado(yo)).isEmpty())
				return "ok|no";
			return "ok|ok|" + yo.partida.chat.get(yo.partida.lado(yo)).remove(0);
		case "php/android_send_chatgame.php":
			return chatPartida(yo, texto(q, "msg"));
		case "php/api_live.php":
			return enVivo(partidas.get(numero(q, "game_id")));
		case "php/android_get_history.php":
			return historial(yo);
		case "php/android_set_encuesta.php":
			respondidas.add(yo.uid + ":" + texto(q, "encuesta_id"));
			return "ok";
		case "php/android_get_pmlist.php":
			return listaPrivados(yo);
		case "php/android_get_pm.php":
			return leerPrivado(yo, numero(q, "msg_id"));
		case "php/android_delete_pm.php":
			privados.removeIf(m -> m.para == yo && m.id == numero(q, "msg_id"));
			return "ok";
		case "php/android_send_pm.php":
			Usuario para = usuarios.get(texto(q, "user_to"));
			if (para == null)
				return "ok|error";
			privado(yo, para, texto(q, "msg"));
			return "ok|ok";
		}
		return null;
	}

	// ---------------------------------------------------------------- usuarios

	private String login(String dispositivoCodificado) {
		String dispositivo;
		try {
			// String_to_base64 del cliente: Base64, al reves, y otra vez Base64
			String vuelta = new String(Base64.getDecoder().decode(dispositivoCodificado), StandardCharsets.UTF_8);
			dispositivo = new String(Base64.getDecoder().decode(new StringBuilder(vuelta).reverse().toString()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "ok|error";
		}
		if (dispositivo.isEmpty())
			return "ok|error";
		Usuario yo = null;
		for (Usuario u : usuarios.values())
			if (u.dispositivo.equals(dispositivo))
				yo = u;
		if (yo == null) {
			int n = usuarios.size();
			yo = new Usuario("u" + n, NOMBRES[n % NOMBRES.length], APELLIDOS[n % APELLIDOS.length], base + "img_profiles/android.jpg", false);
			yo.dispositivo = dispositivo;
			usuarios.put(yo.uid, yo);
			privado(usuarios.get("s5"), yo, "¡Bienvenido! Cuando quieras jugamos una partida.");
		}
		String sesion = UUID.randomUUID().toString().replace("-", "");
		sesiones.put(sesion, yo);
		return "ok|ok|" + yo.uid + "|" + yo.nombre + "|" + yo.apellido + "|" + yo.foto + "|" + sesion;
	}

	private int puesto(Usuario yo, ToIntFunction<Usuario> valor) {
		int puesto = 1;
		for (Usuario u : usuarios.values())
			if (u != robot && valor.applyAsInt(u) > valor.applyAsInt(yo))
				puesto++;
		return puesto;
	}

	private String datosUsuario(Usuario yo) {
		int ultimo = 0, sinLeer = 0;
		for (Privado m : privados)
			if (m.para == yo) {
				ultimo = Math.max(ultimo, m.id);
				sinLeer += m.leido ? 0 : 1;
			}
		return "ok|ok|" + yo.nombre + "|" + yo.apellido + "|" + yo.foto + "|" + yo.uid + "|" + yo.puntos + "|" + yo.jugados
				+ "|" + yo.ganados + "|" + yo.perdidos + "|0|" + yo.torneosGanados + "|" + yo.rondaTorneo
				+ "|" + puesto(yo, u -> u.puntos) + "|" + puesto(yo, u -> u.puntosDia) + "|" + puesto(yo, u -> u.puntosSemana)
				+ "|" + puesto(yo, u -> u.torneosGanados) + "|" + yo.racha + "|" + yo.partidosHoy + "|" + ultimo + "|" + sinLeer;
	}

	private String online() {
		StringBuilder s = new StringBuilder("ok");
		for (Usuario u : usuarios.values())
			if (u != robot)
				s.append("|").append(u.foto).append("|").append(u.nombreCompleto()).append("|").append(u.puntos)
						.append("|").append(u.jugados).append("|").append(u.ganados).append("|").append(u.uid);
		return s.toString();
	}

	private String ranking(ToIntFunction<Usuario> valor, boolean general) {
		List<Usuario> lista = new ArrayList<Usuario>(usuarios.values());
		lista.remove(robot);
		lista.sort((a, b) -> valor.applyAsInt(b) - valor.applyAsInt(a));
		StringBuilder s = new StringBuilder("ok");
		for (Usuario u : lista) {
			s.append("|").append(u.foto).append("|").append(puesto(u, valor)).append("|").append(u.nombreCompleto())
					.append("|").append(valor.applyAsInt(u));
			if (general)
				s.append("|").append(u.jugados).append("|").append(u.ganados);
			s.append("|").append(u.uid);
		}
		return s.toString();
	}

	// ---------------------------------------------------------------- mesas

	private String mesas() {
		StringBuilder s = new StringBuilder("ok|0|" + robot.nombreCompleto() + "||0|0|0|" + robot.foto + "|" + robot.uid + "||||||" + robot.puntos + "|0");
		for (Mesa m : mesas) {
			Partida p = m.partida;
			boolean vivo = p != null && !p.terminada;
			s.append("|").append(m.id).append("|").append(m.dueno.nombreCompleto())
					.append("|").append(m.rival == null ? "" : m.rival.nombreCompleto())
					.append("|").append(vivo ? "1" : "0").append("|").append(vivo ? p.puntos[0] : 0).append("|").append(vivo ? p.puntos[1] : 0)
					.append("|").append(m.dueno.foto).append("|").append(m.dueno.uid)
					.append("|").append(m.rival == null ? "" : m.rival.foto).append("|").append(m.rival == null ? "" : m.rival.uid)
					.append("|").append(m.clave).append("|").append(puesto(m.dueno, u -> u.puntos))
					.append("|").append(m.rival == null ? "" : puesto(m.rival, u -> u.puntos))
					.append("|").append(m.dueno.puntos).append("|").append(m.rival == null ? 0 : m.rival.puntos);
		}
		return s.toString();
	}

	private Mesa mesaDe(Usuario u) {
		for (Mesa m : mesas)
			if ((m.dueno == u || m.rival == u) && (m.partida == null || !m.partida.terminada))
				return m;
		return null;
	}

	private String crearMesa(Usuario yo, String clave) {
		mesas.removeIf(m -> m.dueno == yo && m.partida == null);
		mesa(yo, clave);
		return "ok|new";
	}

	private String sentarse(Usuario yo, int id) {
		for (Mesa m : mesas)
			if (m.id == id && m.rival == null && m.dueno != yo) {
				m.rival = yo;
				return "ok|join";
			}
		return "ok|error";
	}

	/* El dueño espera: en la tercera consulta se sienta un jugador sembrado que este libre. */
	private String esperarRival(Usuario yo) {
		Mesa m = mesaDe(yo);
		if (m == null || m.dueno != yo)
			return "ok|exit";
		if (m.rival == null && ++m.consultas >= 3)
			for (Usuario u : usuarios.values())
				if (u.bot && u != robot && !u.jugando() && mesaDe(u) == null) {
					m.rival = u;
					break;
				}
		if (m.rival == null)
			return "ok|wait";
		return "ok|join|" + m.rival.nombreCompleto() + "|" + m.rival.foto + "|" + puesto(m.rival, u -> u.puntos) + "|" + m.rival.puntos + "|" + m.rival.uid;
	}

	private String empezarMesa(Usuario yo) {
		Mesa m = mesaDe(yo);
		if (m == null || m.rival == null)
			return "ok|exit";
		Usuario rival = m.dueno == yo ? m.rival : m.dueno;
		return unirse(rival, empezar(m));
	}

	private String unirse(Usuario rival, Partida p) {
		return "ok|join|" + rival.nombre + "|" + rival.apellido + "|" + rival.ganados + "|" + rival.perdidos
				+ "|" + rival.uid + "|" + rival.nombreCompleto() + "|" + rival.foto + "|" + rival.puntos + "|" + p.id;
	}

	/* Torneo: la primera vez queda inscripto; en la consulta siguiente se lo empareja con un sembrado. */
	private String inscribirTorneo(Usuario yo) {
		if (yo.jugando())
			return "ok|exit";
		int esperas = torneo.getOrDefault(yo, -1) + 1;
		torneo.put(yo, esperas);
		Usuario rival = null;
		for (Usuario u : usuarios.values())
			if (u.bot && u != robot && !u.jugando() && mesaDe(u) == null)
				rival = u;
		if (esperas < 1 || rival == null)
			return "ok|wait";
		torneo.remove(yo);
		yo.rondaTorneo++;
		return unirse(rival, nueva(proximoId++, yo, rival, true));
	}

	// ---------------------------------------------------------------- partidas

	private void mover(Partida p, int lado) {
		p.moverBot(lado);
		cerrarSiTermino(p);
	}

	private void cerrarSiTermino(Partida p) {
		if (p != null && p.terminada && !terminadas.contains(p))
			terminar(p, p.ganador, p.abandono);
	}

	private void terminar(Partida p, int gana, boolean abandono) {
		p.terminar(gana, abandono);
		terminadas.add(0, p);
		Usuario g = p.jugador[gana], per = p.jugador[1 - gana];
		g.jugados++;
		g.ganados++;
		g.racha++;
		g.puntos += 10;
		g.puntosDia += 10;
		g.puntosSemana += 10;
		if (p.torneo)
			g.torneosGanados++;
		per.jugados++;
		per.perdidos++;
		per.racha = 0;
		mesas.removeIf(m -> m.partida == p);
	}

	private String estado(Usuario yo) {
		Partida p = yo.partida;
		if (p == null)
			return "ok|end";
		int l = p.lado(yo), r = 1 - l;
		if (p.terminada) {
			if (p.vioFinal[l])
				return "ok|end";
			p.vioFinal[l] = true;
			return "ok|finish|" + p.puntosFinales(l) + "|" + p.puntosFinales(r);
		}
		int[] acumulado = p.acumulado();
		return "ok|game|" + p.id + "|" + p.ronda + "|" + p.jugador[r].uid
				+ "|" + p.jugador[l].nombreCompleto() + "|" + p.jugador[r].nombreCompleto()
				+ "|" + p.jugador[l].foto + "|" + p.jugador[r].foto
				+ "|" + p.puntos[l] + "|" + p.puntos[r]
				+ "|" + p.cartas[l][0] + "_" + p.cartas[l][1] + "_" + p.cartas[l][2]
				+ "|" + (p.turno() == l ? "1" : "2")
				+ "|" + (System.currentTimeMillis() - p.inicioTurno) / 1000
				+ "|0|" + p.score + "|" + (l + 1) + "|0|0"
				+ "|" + Partida.unir(p.jugadas[l]) + "|" + Partida.unir(p.jugadas[r]) + "|0"
				+ "|" + p.canto[0] + "|" + p.canto[1] + "|" + p.canto[2] + "|" + p.canto[3] + "|" + p.canto[4] + "|" + p.canto[5]
				+ "|" + acumulado[0] + "|" + acumulado[1] + "|" + p.ronda
				+ "|" + p.accion[l] + "|" + p.accion[r] + "|" + (p.duenoQuiero == l ? 1 : 0);
	}

	private String chatPartida(Usuario yo, String mensaje) {
		Partida p = yo.partida;
		if (p == null || p.terminada || mensaje.isEmpty())
			return "ok|error";
		int r = 1 - p.lado(yo);
		if (p.jugador[r].bot)
			p.chat.get(p.lado(yo)).add("Me dijiste «" + mensaje + "». ¡Ahora te gano!");
		else
			p.chat.get(r).add(mensaje);
		return "ok|ok";
	}

	/* Vista en vivo: una partida entre sembrados avanza una jugada por consulta. */
	private String enVivo(Partida p) {
		if (p == null)
			return "ok|end";
		if (!p.terminada && p.jugador[0].bot && p.jugador[1].bot)
			mover(p, p.turno());
		return "ok|game|" + (p.terminada ? 2 : 1) + "|" + p.jugador[0].nombreCompleto() + "|" + p.jugador[1].nombreCompleto()
				+ "|" + p.jugador[0].foto + "|" + p.jugador[1].foto + "|" + p.accion[0] + "|" + p.accion[1]
				+ "|" + p.turno() + "|" + p.puntosFinales(0) + "|" + p.puntosFinales(1)
				+ "|" + Partida.unir(p.jugadas[0]) + "|" + Partida.unir(p.jugadas[1])
				+ "|" + p.canto[3] + "|" + p.canto[4] + "|" + p.canto[5];
	}

	/* Resultado visto por u: 0 perdio, 1 gano, 2 perdio por abandono, 3 gano por abandono. */
	private static int resultado(Partida p, Usuario u) {
		return (p.jugador[p.ganador] == u ? 1 : 0) + (p.abandono ? 2 : 0);
	}

	private String historial(Usuario yo) {
		StringBuilder s = new StringBuilder("ok");
		for (Partida p : terminadas) {
			if (p.jugador[0] != yo && p.jugador[1] != yo)
				continue;
			int l = p.lado(yo);
			Usuario rival = p.jugador[1 - l];
			s.append("|").append(rival.uid).append("|").append(rival.nombreCompleto()).append("|").append(rival.foto)
					.append("|").append(p.puntos[l]).append("|").append(p.puntos[1 - l])
					.append("|").append(p.ganador == l ? 10 : 0).append("|0|").append(resultado(p, yo))
					.append("|").append(p.torneo ? "Torneo" : "Mesa " + p.id);
		}
		return s.toString();
	}

	private String resumen(Usuario yo, Usuario otro) {
		if (yo == null || otro == null)
			return "ok|error";
		int[] cuenta = new int[4];
		StringBuilder ultimas = new StringBuilder();
		int n = 0;
		for (Partida p : terminadas)
			if ((p.jugador[0] == yo && p.jugador[1] == otro) || (p.jugador[0] == otro && p.jugador[1] == yo)) {
				int res = resultado(p, yo);
				cuenta[res]++;
				if (n++ < 5)
					ultimas.append("|").append(res).append("|").append(p.puntos[p.lado(yo)]).append("|").append(p.puntos[p.lado(otro)]);
			}
		for (; n < 5; n++)
			ultimas.append("|5|0|0");
		return "ok|ok|" + otro.puntos + "|" + puesto(otro, u -> u.puntos) + "|" + otro.jugados + "|" + otro.ganados
				+ "|" + (otro.jugando() ? otro.partida.id : 0) + "|" + cuenta[1] + "|" + cuenta[3] + "|" + cuenta[0] + "|" + cuenta[2] + ultimas;
	}

	// ---------------------------------------------------------------- chat y mensajes

	private String chatGlobal(Usuario yo, String mensaje, int desde, boolean consulta) {
		if (!mensaje.isEmpty() && yo != null)
			decir(yo, mensaje);
		if (!consulta)
			return "ok";
		StringBuilder s = new StringBuilder("ok|" + chat.size());
		for (Object[] linea : chat)
			if ((Integer) linea[0] > desde) {
				Usuario u = (Usuario) linea[1];
				s.append("|").append(u.uid).append("|").append(u.foto).append("|").append(linea[2])
						.append("|").append(u.nombreCompleto()).append("|").append(u.jugando() ? u.partida.id : 0);
			}
		return s.toString();
	}

	private void privado(Usuario de, Usuario para, String texto) {
		Privado m = new Privado();
		m.id = privados.isEmpty() ? 1 : privados.get(privados.size() - 1).id + 1;
		m.de = de;
		m.para = para;
		m.texto = texto.replace("|", "/");
		m.hora = new SimpleDateFormat("HH:mm").format(new Date());
		privados.add(m);
	}

	private String listaPrivados(Usuario yo) {
		StringBuilder s = new StringBuilder();
		int cantidad = 0;
		for (Privado m : privados)
			if (m.para == yo) {
				cantidad++;
				s.append("|").append(m.de.uid).append("|").append(m.texto).append("|").append(m.leido ? 1 : 0).append("|").append(m.id);
			}
		return "ok|" + cantidad + s;
	}

	private String leerPrivado(Usuario yo, int id) {
		for (Privado m : privados)
			if (m.para == yo && m.id == id) {
				m.leido = true;
				return "ok|" + m.texto + "|" + m.de.nombreCompleto() + "|1|" + m.hora + "|" + m.de.foto;
			}
		return "ok|error";
	}

	private String encuestas(Usuario yo) {
		StringBuilder s = new StringBuilder();
		for (String[] e : encuestas)
			if (yo != null && !respondidas.contains(yo.uid + ":" + e[0]))
				s.append(s.length() == 0 ? "" : "|").append(String.join("|", e));
		return s.toString();
	}
}

package com.melvebex.servidor;

/*
 * Part of the game server stand-in (see ServidorJuego.java): a player and the figures the client
 * shows. Seeded players (bot) are moved by the stand-in itself.
 */
class Usuario {

	final String uid, nombre, apellido, foto;
	final boolean bot;
	String dispositivo = "";
	int puntos, puntosDia, puntosSemana, jugados, ganados, perdidos, racha, torneosGanados, rondaTorneo, partidosHoy;
	Partida partida;

	Usuario(String uid, String nombre, String apellido, String foto, boolean bot) {
		this.uid = uid;
		this.nombre = nombre;
		this.apellido = apellido;
		this.foto = foto;
		this.bot = bot;
	}

	String nombreCompleto() {
		return nombre + " " + apellido;
	}

	boolean jugando() {
		return partida != null && !partida.terminada;
	}
}

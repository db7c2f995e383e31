package com.melvebex.servidor;

import java.util.Map;
import java.util.TreeMap;

/*
 * Part of the game server stand-in (see ServidorJuego.java): the Spanish interface texts
 * (lang_id 0) that android_get_lang.php sends, by the id each screen passes to get_lang.
 */
class Textos {

	static String espanol() {
		Map<Integer, String> t = new TreeMap<Integer, String>();
		t.put(4, "Continuar");
		t.put(11, "Cargando...");
		t.put(13, "Cancelar");
		t.put(31, "Ganados");
		t.put(32, "Perdidos");
		t.put(33, "Últimos partidos");
		t.put(34, "Perdiste por abandono");
		t.put(35, "Ganaste");
		t.put(36, "Perdiste");
		t.put(37, "por abandono");
		t.put(38, "Cargando jugadores en línea");
		t.put(39, "Nombre");
		t.put(40, "Puntos");
		t.put(41, "Jugados");
		t.put(42, "Ganados");
		t.put(43, "Cargando ranking");
		t.put(44, "General");
		t.put(45, "Torneos");
		t.put(46, "Cargando ranking de torneos");
		t.put(47, "Diario");
		t.put(48, "Cargando ranking diario");
		t.put(49, "Semanal");
		t.put(50, "Cargando ranking semanal");
		t.put(51, "Ranking");
		t.put(52, "Ranking semanal");
		t.put(53, "Ranking diario");
		t.put(54, "Ranking de torneos");
		t.put(56, "En línea");
		t.put(57, "Ranking");
		t.put(58, "Jugados");
		t.put(59, "Racha");
		t.put(60, "bonus");
		t.put(61, "Partidos");
		t.put(63, "Publicar mis estadísticas");
		t.put(64, "Cargando chat");
		t.put(65, "Perfil");
		t.put(66, "Chat");
		t.put(67, "Enviar");
		t.put(68, "Versión");
		t.put(69, "Última versión");
		t.put(70, "Encuestas");
		t.put(71, "Creando mesa");
		t.put(72, "Esperando rival");
		t.put(73, "Crear mesa");
		t.put(74, "Crear mesa con clave");
		t.put(75, "Cargando mesas");
		t.put(76, "Tu sesión se cerró. Volvé a entrar.");
		t.put(77, "Escribí una clave para la mesa");
		t.put(78, "La mesa ya no está disponible");
		t.put(79, "Clave incorrecta");
		t.put(80, "vs");
		t.put(81, "a");
		t.put(82, "Jugar con");
		t.put(83, "Preparando la partida con el robot");
		t.put(84, "Cancelar mesa");
		t.put(85, "Mesa cancelada");
		t.put(86, "Tocá la foto de un jugador para ver su <b>historial</b>");
		t.put(87, "Aceptar");
		t.put(88, "quiere jugar con vos");
		t.put(89, "Nueva mesa");
		t.put(90, "Error de conexión, reintentando");
		t.put(91, "Iniciando partida");
		t.put(92, "El rival dejó la mesa");
		t.put(94, "Mesas");
		t.put(96, "Esperando rival del torneo");
		t.put(133, "Error de conexión");
		t.put(142, "Truco en línea");
		t.put(143, "Torneos ganados");
		t.put(144, "Jugados");
		t.put(145, "Ganados");
		t.put(146, "Estadísticas de");
		t.put(147, "Novedades");
		t.put(148, "Continuar partida");
		t.put(149, "Abandonar");
		t.put(150, "Tenés una partida sin terminar. ¿Querés continuarla?");
		t.put(158, "Descargar la versión completa");
		t.put(159, "dice");
		t.put(160, "No se pudo enviar el mensaje");
		t.put(163, "está jugando al truco");
		t.put(164, "Torneo");
		t.put(165, "Clave de la mesa");
		t.put(167, "Cargando mensajes privados");
		t.put(168, "Nuevo");
		t.put(169, "Mensajes");
		t.put(170, "Cargando mensaje");
		t.put(171, "Responder");
		t.put(172, "Cerrar");
		t.put(173, "Borrar");
		t.put(175, "solo en la versión completa");
		t.put(176, "Mensaje para");
		t.put(177, "Mensaje privado");
		t.put(178, "Tenés un mensaje privado nuevo");
		t.put(179, "Aceptar");
		t.put(180, "Tu foto es la de tu cuenta");
		t.put(181, "Puntaje");
		t.put(183, "De");
		t.put(184, "Hora");
		t.put(186, "Historial de partidos");
		t.put(187, "Historial");
		t.put(190, "Ronda del torneo");
		t.put(191, "Torneos ganados");
		t.put(192, "Inscribirme en el torneo");
		t.put(193, "El torneo terminó");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i <= 193; i++)
			s.append(i == 0 ? "" : "|").append(t.getOrDefault(i, ""));
		return s.toString();
	}
}

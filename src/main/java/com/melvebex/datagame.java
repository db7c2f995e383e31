/*
 * Holds the client-side state of one two-player card game and draws it into Android views that the
 * caller passes in on each call. Setters store scores, turn flags, call states, hands and played
 * cards; several of them also update the given views at once and play a sound when a stored value
 * changes. The allow_* methods read the stored call states, turn flags and played-card strings to
 * decide which of player 1's actions are available, and most of them rely on esperando_respuesta
 * to know whether a call is waiting for an answer. Cards travel as underscore-separated id strings
 * that updateCards and get_imagename turn into drawables, so setP1Cards and the played-card
 * setters have to run before updateCards for the views to show them. Every sound goes through a
 * private helper that first checks globalapp.sound_state.
 */
package com.melvebex;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

public class datagame {

	/**
	 * Every allow_* method first checks this flag, so while it is false all of them return false.
	 */
	private boolean jugando = false;
	
	/**
	 * Scores last given to setPuntos, which also draws them.
	 */
	private int p1_points = 0;
	private int p2_points = 0;
		
	/**
	 * Action codes last drawn by setAccion, kept so that the next call can tell whether a code
	 * changed and a sound is due.
	 */
	private int p1_accion = 0;
	private int p2_accion = 0;
	
	/**
	 * Set by setTurno. Every allow_* method needs p1_turno, and getTurno folds the two flags into
	 * 1, 2 or 0.
	 */
	private boolean p1_turno = false;
	private boolean p2_turno = false;
	
	/**
	 * Call states set together by setCantado. esperando_respuesta counts 1 on any of them, and
	 * also 3 on cantado_envido, as a call waiting for an answer; the allow_* methods also test for
	 * 0 and 2.
	 */
	private int cantado_envido = 0;
	private int cantado_realenvido = 0;
	private int cantado_faltaenvido = 0;
	private int cantado_truco = 0;
	private int cantado_retruco = 0;
	private int cantado_vale4 = 0;
	
	/**
	 * Hands as underscore-separated card ids, e.g. "12_5_33". An empty string means no hand, which
	 * updateCards draws as blank slots.
	 */
	private String p1_cards = "";
	private String p2_cards = "";
	
	/**
	 * Played cards in the same format with three slots, where "0" marks a slot still unplayed,
	 * e.g. "5_0_0_" after the first card. The envido checks read "0_0_0_" as nothing played yet.
	 */
	private String p1_cards_jugadas = "";
	private String p2_cards_jugadas = "";
	
	private boolean click_habilitado = true;
	
	/**
	 * Stays -1 until setTiempoRestante is called; this class only stores it.
	 */
	private int tiempo_restante = -1;
	
	/**
	 * Points at stake, written by setPAcum and read back through the get_pAcum methods.
	 */
	private int p_acum_si = 0;
	private int p_acum_no = 0;
	
	/**
	 * Stays -1 until setNumRonda is called; this class only stores it.
	 */
	private int num_ronda = -1;
	private String msg_chat = "";
	
	/**
	 * allow_retruco and allow_vale4 need this to be 1 before their first branch offers a raise.
	 */
	private int turno_truco = 0;
	private int player = 0;
	
	private String score = "";
		
	
	public void setScore(String scr) {
		score = scr.toString();	
	}
	
	public String getScore() {
		return score;
		
	}
	
	
	public void setPlayer(int p) {
		player = p;
		
	}
	
	public int getPlayer() {
		return player;
		
	}
	
		
	
	public void setTurnoTruco(int truco) {
		turno_truco = truco;
	}
	
	public int getTurnoTruco() {
		return turno_truco;
	}
	
		
	
	/**
	 * Stores both action codes, then redraws each player's label and row background. Code 0 clears
	 * the label, 1 to 9 and 99 show fixed labels, and anything above 99 shows the code minus 100
	 * as points. Codes 10 to 98 and negative codes match no branch, so the label is left as it
	 * was.
	 */
	public void setAccion(int p1, int p2, TableRow shapeP1, TableRow shapeP2, TextView textP1, TextView textP2, Context ctx) {
		
		// The previous codes are saved before they are overwritten, so a repeated call with the
		// same code redraws the label without playing the sound again. Example: two calls with p1
		// = 7 play the truco sound only once.
		int p1_ant = p1_accion;
		int p2_ant = p2_accion;
		
		p1_accion = p1;
		p2_accion = p2;
		
		//--- Jugador 1 ---------------------------
		if (p1_accion == 0) {
			textP1.setText("              ");
			shapeP1.setBackgroundColor(Color.TRANSPARENT);	
		}
		
		if (p1_accion == 1) {
			textP1.setText("     Mazo     ");
			shapeP1.setBackgroundColor(Color.parseColor("#000000"));
			if (p1_ant != p1_accion) playSound_mazo(ctx);
		}
						
		if (p1_accion == 2) {
			textP1.setText("    Quiero    ");
			shapeP1.setBackgroundColor(Color.parseColor("#163c89"));
			if (p1_ant != p1_accion) playSound_quiero(ctx);
		}
		
		if (p1_accion == 3) {
			textP1.setText("  No Quiero  ");
			shapeP1.setBackgroundColor(Color.parseColor("#b01717"));
			if (p1_ant != p1_accion) playSound_noquiero(ctx);
		}
		
		if (p1_accion == 4) {
			textP1.setText("    Envido    ");
			shapeP1.setBackgroundColor(Color.parseColor("#163c89"));
			if (p1_ant != p1_accion) playSound_envido(ctx);
		}
		
		if (p1_accion == 5) {
			textP1.setText("  Real Envido  ");
			shapeP1.setBackgroundColor(Color.parseColor("#aaa21f"));
			if (p1_ant != p1_accion) playSound_realenvido(ctx);
		}
		
		if (p1_accion == 6) {
			textP1.setText(" Falta Envido ");
			shapeP1.setBackgroundColor(Color.parseColor("#b01717"));
			if (p1_ant != p1_accion) playSound_faltaenvido(ctx);
		}
		
		if (p1_accion == 7) {
			textP1.setText("    Truco    ");
			shapeP1.setBackgroundColor(Color.parseColor("#163c89"));
			if (p1_ant != p1_accion) playSound_truco(ctx);
		}
		
		if (p1_accion == 8) {
			textP1.setText("   Re Truco   ");
			shapeP1.setBackgroundColor(Color.parseColor("#aaa21f"));
			if (p1_ant != p1_accion) playSound_retruco(ctx);
		}
		
		if (p1_accion == 9) {
			textP1.setText("    Vale 4    ");
			shapeP1.setBackgroundColor(Color.parseColor("#b01717"));
			if (p1_ant != p1_accion) playSound_vale4(ctx);
		}
		
		if (p1_accion == 99) {
			textP1.setText(" Son Buenas ");
			shapeP1.setBackgroundColor(Color.parseColor("#000000"));
			if (p1_ant != p1_accion) playSound_quiero(ctx);
		}		
		
		// Scores travel offset by 100: a code of 127 shows "   27 puntos   " and plays the quiero
		// sound once when it first appears.
		if (p1_accion > 99) {
			textP1.setText("   " + (p1_accion - 100) + " puntos   ");
			shapeP1.setBackgroundColor(Color.parseColor("#163c89"));
			if (p1_ant != p1_accion) playSound_quiero(ctx);
		}
		
		
		//--- Jugador 2 ---------------------------
		if (p2_accion == 0) {
			textP2.setText("              ");
			shapeP2.setBackgroundColor(Color.TRANSPARENT);
		}
						
		if (p2_accion == 1) {
			textP2.setText("     Mazo     ");
			shapeP2.setBackgroundColor(Color.parseColor("#000000"));
			if (p2_ant != p2_accion) playSound_mazo(ctx);
		}
		
		if (p2_accion == 2) {
			textP2.setText("    Quiero    ");
			shapeP2.setBackgroundColor(Color.parseColor("#163c89"));
			if (p2_ant != p2_accion) playSound_quiero(ctx);
		}
		
		if (p2_accion == 3) {
			textP2.setText("  No Quiero  ");
			shapeP2.setBackgroundColor(Color.parseColor("#b01717"));
			if (p2_ant != p2_accion) playSound_noquiero(ctx);
		}
		
		if (p2_accion == 4) {
			textP2.setText("    Envido    ");
			shapeP2.setBackgroundColor(Color.parseColor("#163c89"));
			if (p2_ant != p2_accion) playSound_envido(ctx);
		}
		
		if (p2_accion == 5) {
			textP2.setText("  Real Envido  ");
			shapeP2.setBackgroundColor(Color.parseColor("#aaa21f"));
			if (p2_ant != p2_accion) playSound_realenvido(ctx);
		}
		
		if (p2_accion == 6) {
			textP2.setText(" Falta Envido ");
			shapeP2.setBackgroundColor(Color.parseColor("#b01717"));
			if (p2_ant != p2_accion) playSound_faltaenvido(ctx);
		}
		
		if (p2_accion == 7) {
			textP2.setText("     Truco     ");
			shapeP2.setBackgroundColor(Color.parseColor("#163c89"));
			if (p2_ant != p2_accion) playSound_truco(ctx);
		}
		
		if (p2_accion == 8) {
			textP2.setText("   Re Truco   ");
			shapeP2.setBackgroundColor(Color.parseColor("#aaa21f"));
			if (p2_ant != p2_accion) playSound_retruco(ctx);
		}
		
		if (p2_accion == 9) {
			textP2.setText("    Vale 4    ");
			shapeP2.setBackgroundColor(Color.parseColor("#b01717"));
			if (p2_ant != p2_accion) playSound_vale4(ctx);
		}
		
		// For player 2, code 99 and codes above 99 update only the label and colour; no sound is
		// played for them.
		if (p2_accion == 99) {
			textP2.setText(" Son Buenas ");
			shapeP2.setBackgroundColor(Color.parseColor("#000000"));
		}
		
		if (p2_accion > 99) {
			textP2.setText("   " + (p2_accion - 100) + " puntos   ");
			shapeP2.setBackgroundColor(Color.parseColor("#163c89"));
		}
		
	}
	
	
	/**
	 * Replaces the stored message rather than appending to it, so only the latest one is kept.
	 */
	public void addMsgChat(String msg) {
		msg_chat = msg;
	}
	
	public String getMsgChat() {
		return msg_chat;
	}
	
	public void setNumRonda(int r) {
		num_ronda = r;
	}
	
	public int getNumRonda() {
		return num_ronda;
	}

	
	/**
	 * When both values are zero or less, both lines are cleared. Otherwise both lines are shown,
	 * even when one value is 0: (3, 0) shows "Ganar / Quiero: 3 p." and "Perder / No Quiero: 0
	 * p.". Html.fromHtml turns the <b> tags into bold text.
	 */
	public void setPAcum(int si, int no, TextView txtPuntosSi, TextView txtPuntosNo) {
		p_acum_si = si;
		p_acum_no = no;
		
		if (si <= 0 && no <= 0) {
			txtPuntosSi.setText("");
			txtPuntosNo.setText("");
			
		} else {		
			txtPuntosSi.setText(Html.fromHtml("Ganar / Quiero: <b>" + si + "</b> p."));
			txtPuntosNo.setText(Html.fromHtml("Perder / No Quiero: <b>" + no + "</b> p."));
		}
	}
	
	
	public int get_pAcumSi() {
		return p_acum_si;
	}
	
	public int get_pAcumNo() {
		return p_acum_no;
	}
	
	
	/**
	 * Available only on player 1's turn while no call is waiting for an answer.
	 */
	public boolean allow_mazo() {
		boolean resultado = false;
		
		if (jugando) {
			if (p1_turno) {
				if (esperando_respuesta() == false) resultado = true;
			}
		}
		
		return resultado;
	}
	
	/**
	 * This is the reverse of allow_mazo: true only while a call is waiting for an answer.
	 * allow_noquiero uses exactly the same test.
	 */
	public boolean allow_quiero() {
		boolean resultado = false;
		
		if (jugando) {
			if (p1_turno) {
				if (esperando_respuesta()) resultado = true;
			}
		}
		
		return resultado;
	}
	
	public boolean allow_noquiero() {
		boolean resultado = false;
		
		if (jugando) {
			if (p1_turno) {
				if (esperando_respuesta()) resultado = true;
			}
		}
		
		return resultado;
	}
	
	/**
	 * Unlike most allow_* methods, the envido family does not call esperando_respuesta. It reads
	 * the raw call states and played-card strings instead.
	 */
	public boolean allow_envido() {
		boolean resultado = false;
		
		if (jugando) {
			if (p1_turno) {
				// Blocks the button when any envido-type call is at state 2 and none of them is
				// still waiting (envido not 1 or 3, real envido and falta envido not 1).
				if ((cantado_envido == 2 || cantado_realenvido == 2 || cantado_faltaenvido == 2) && (cantado_envido != 1 && cantado_envido != 3 && cantado_realenvido != 1 && cantado_faltaenvido != 1)) {
					// No allows click button
					
				} else {
					// Example: all calls at 0 and p1_cards_jugadas "0_0_0_" gives true. Only one
					// of the two players needs "0_0_0_", so the second player can still call
					// before playing a first card.
					if ((cantado_envido == 0 || cantado_envido == 1) && cantado_realenvido == 0 && cantado_faltaenvido == 0 && cantado_truco == 0 && (p1_cards_jugadas.equals("0_0_0_") || p2_cards_jugadas.equals("0_0_0_"))) resultado = true;
					// A second way in: while truco is at 1 and no envido-type call has been made,
					// envido can still be called, but only if neither player has played a card.
					if (cantado_truco == 1 && cantado_envido == 0 && cantado_realenvido == 0 && cantado_faltaenvido == 0 && p1_cards_jugadas.equals("0_0_0_") && p2_cards_jugadas.equals("0_0_0_")) resultado = true;
				}
			}
		}
		
		return resultado;
	}
	
	/**
	 * Looser than allow_envido: cantado_envido is not tested in the first branch, so real envido
	 * stays available after envido in any state, as long as real envido, falta envido and truco
	 * are all 0.
	 */
	public boolean allow_realenvido() {
		boolean resultado = false;
		
		if (jugando) {
			if (p1_turno) {
				if ((cantado_envido == 2 || cantado_realenvido == 2 || cantado_faltaenvido == 2) && (cantado_envido != 1 && cantado_envido != 3 && cantado_realenvido != 1 && cantado_faltaenvido != 1)) {
					// No allows click button
					
				} else {
					if (cantado_realenvido == 0  && cantado_faltaenvido == 0 && cantado_truco == 0 && (p1_cards_jugadas.equals("0_0_0_") || p2_cards_jugadas.equals("0_0_0_"))) resultado = true;
					if (cantado_truco == 1 && cantado_envido == 0 && cantado_realenvido == 0 && cantado_faltaenvido == 0 && p1_cards_jugadas.equals("0_0_0_") && p2_cards_jugadas.equals("0_0_0_")) resultado = true;
				}
			}
		}
		
		return resultado;
	}
	
	/**
	 * Loosest of the three: in the first branch only falta envido and truco need to be 0, so falta
	 * envido can follow envido or real envido.
	 */
	public boolean allow_faltaenvido() {
		boolean resultado = false;
		
		if (jugando) {
			if (p1_turno) {
				if ((cantado_envido == 2 || cantado_realenvido == 2 || cantado_faltaenvido == 2) && (cantado_envido != 1 && cantado_envido != 3 && cantado_realenvido != 1 && cantado_faltaenvido != 1)) {
					// No allows click button
					
				} else {
					if (cantado_faltaenvido == 0 && cantado_truco == 0 && (p1_cards_jugadas.equals("0_0_0_") || p2_cards_jugadas.equals("0_0_0_"))) resultado = true;
					if (cantado_truco == 1 && cantado_envido == 0 && cantado_realenvido == 0 && cantado_faltaenvido == 0 && p1_cards_jugadas.equals("0_0_0_") && p2_cards_jugadas.equals("0_0_0_")) resultado = true;
				}
			}
		}
		
		return resultado;
	}
	
	/**
	 * Offered only when nothing is waiting for an answer and none of truco, retruco or vale 4 has
	 * been called yet.
	 */
	public boolean allow_truco() {
		boolean resultado = false;
		
		if (jugando) {
			if (p1_turno) {
				if (esperando_respuesta() == false) {
					if (cantado_truco == 0 && cantado_retruco == 0 && cantado_vale4 == 0) {
						resultado = true;
					}
				}
			}
		}
		
		return resultado;
	}
	
	/**
	 * Two separate checks, and either one can set the result. The first offers a raise after an
	 * answered truco (state 2) when turno_truco is 1 and nothing is pending.
	 */
	public boolean allow_retruco() {
		boolean resultado = false;
		
		if (jugando) {
			if (p1_turno) {
				if (esperando_respuesta() == false) {
					if (cantado_truco == 2 && cantado_retruco == 0 && cantado_vale4 == 0 && turno_truco == 1) {
						resultado = true;
					}
				}
			}
		}
		
		// This check does not depend on the first one or on esperando_respuesta, so a truco at
		// state 1 makes the result true.
		if (jugando) {
			if (p1_turno) {
				if (cantado_truco == 1) {
					resultado = true;
				}
			}
		}
		
		return resultado;
	}
	
	/**
	 * Same two-check pattern as allow_retruco, one level up: the first check needs truco and
	 * retruco both at 2, and the second is met by retruco at state 1.
	 */
	public boolean allow_vale4() {
		boolean resultado = false;
		
		if (jugando) {
			if (p1_turno) {
				if (esperando_respuesta() == false) {
					if (cantado_truco == 2 && cantado_retruco == 2 && cantado_vale4 == 0 && turno_truco == 1) {
						resultado = true;
					}
				}
			}
		}
		
		if (jugando) {
			if (p1_turno) {
				if (cantado_retruco == 1) {
					resultado = true;
				}
			}
		}
		
		return resultado;
	}
	
	
	/**
	 * Card slot 1 can be played only if its id is in none of the three played slots. Example: hand
	 * "12_5_33" with played "12_0_0_" gives false, while played "5_0_0_" gives true.
	 */
	public boolean allow_carta1() {
		boolean resultado = false;
		
		if (jugando) {
			if (p1_turno) {
				if (esperando_respuesta() == false) {
					if (p1_cards_jugadas.equals("") == false && p1_cards.equals("") == false) {
						// split drops trailing empty strings, so "0_0_0_" gives exactly three
						// fields. The checks that follow read jugadas[0] to jugadas[2], so the
						// played string must hold at least three fields.
						String[] cartas = p1_cards.split("[_]");
						String[] jugadas = p1_cards_jugadas.split("[_]");
						
						if (cartas[0].equals(jugadas[0].toString()) == false && cartas[0].equals(jugadas[1].toString()) == false && cartas[0].equals(jugadas[2].toString()) == false) {
							resultado = true;
						}
					}
				}
			}
		}
		
		return resultado;
	}
	
	/**
	 * Same test as allow_carta1, applied to the second card of the hand.
	 */
	public boolean allow_carta2() {
		boolean resultado = false;
		
		if (jugando) {
			if (p1_turno) {
				if (esperando_respuesta() == false) {
					if (p1_cards_jugadas.equals("") == false && p1_cards.equals("") == false) {
						String[] cartas = p1_cards.split("[_]");
						String[] jugadas = p1_cards_jugadas.split("[_]");
						
						if (cartas[1].equals(jugadas[0].toString()) == false && cartas[1].equals(jugadas[1].toString()) == false && cartas[1].equals(jugadas[2].toString()) == false) {
							resultado = true;
						}
					}
				}
			}
		}
		
		return resultado;
	}
	
	/**
	 * Same test as allow_carta1, applied to the third card of the hand.
	 */
	public boolean allow_carta3() {
		boolean resultado = false;
		
		if (jugando) {
			if (p1_turno) {
				if (esperando_respuesta() == false) {
					if (p1_cards_jugadas.equals("") == false && p1_cards.equals("") == false) {
						
						String[] cartas = p1_cards.split("[_]");
						String[] jugadas = p1_cards_jugadas.split("[_]");
						
						if (cartas[2].equals(jugadas[0].toString()) == false && cartas[2].equals(jugadas[1].toString()) == false && cartas[2].equals(jugadas[2].toString()) == false) {
							resultado = true;
						}
					}
				}
			}
		}
		
		return resultado;
	}
	
	
	/**
	 * The flag is stored here and handed back to the caller; no method in this class reads it.
	 */
	public boolean getClickHabilitado() {
		return click_habilitado;
	}
	
	public void setClickHabilitado(boolean hab) {
		click_habilitado = hab;
	}
	
	public void setTiempoRestante(int tiempo) {
		tiempo_restante = tiempo;
	}
	
	public int getTiempoRestante() {
		return tiempo_restante;
	}
	
	
	public void setP1Cards(String cards) {
		p1_cards = cards.toString();
	}
	
	public void setP2Cards(String cards) {
		p2_cards = cards.toString();
	}
	
	public String getP1Cards() {
		return p1_cards;
	}
	
	public String getP2Cards() {
		return p2_cards;
	}
	
	
	/**
	 * Plays the card sound only for a real change: the new string must be non-empty, must not be
	 * the untouched "0_0_0_", and must differ from the stored value.
	 */
	public void setP1CardsJugadas(String cardsJugadas, Context ctx) {
		// The comparison reads the old value, so it has to run before the assignment below; in the
		// reverse order the sound would never play.
		if (cardsJugadas.equals("") == false && (cardsJugadas.equals("0_0_0_") == false) && (p1_cards_jugadas.equals(cardsJugadas.toString()) == false)) playSound_carta(ctx);
		
		p1_cards_jugadas = cardsJugadas.toString();
	}

	/**
	 * Same as setP1CardsJugadas, applied to player 2's played cards.
	 */
	public void setP2CardsJugadas(String cardsJugadas, Context ctx) {
		if (cardsJugadas.equals("") == false && (cardsJugadas.equals("0_0_0_") == false) && (p2_cards_jugadas.equals(cardsJugadas.toString()) == false)) playSound_carta(ctx);
		
		p2_cards_jugadas = cardsJugadas.toString();
	}
	
	
	public String getP1CardsJugadas() {
		return p1_cards_jugadas;
	}
	
	public String getP2CardsJugadas() {
		return p2_cards_jugadas;
	}
	
	
	/**
	 * Arguments arrive in the order envido, real envido, falta envido, truco, retruco, vale 4, and
	 * each overwrites its field with no checks.
	 */
	public void setCantado(int envido, int realenvido, int faltaenvido, int truco, int retruco, int vale4) {
		cantado_envido = envido;
		cantado_realenvido = realenvido;
		cantado_faltaenvido = faltaenvido;		
		cantado_truco = truco;
		cantado_retruco = retruco;
		cantado_vale4 = vale4;
	}
	
	public int getCantadoEnvido() {
		return cantado_envido;
	}	
	
	public int getCantadoRealEnvido() {
		return cantado_realenvido;
	}
	
	public int getCantadoFaltaEnvido() {
		return cantado_faltaenvido;
	}
	
	public int getCantadoTruco() {
		return cantado_truco;
	}
	
	public int getCantadoReTruco() {
		return cantado_retruco;
	}
	
	public int getCantadoVale4() {
		return cantado_vale4;
	}
	

	public void setJugando(boolean estado) {
		jugando = estado;
	}
	
	public boolean getJugando() {
		return jugando;
	}
		
	
	/**
	 * Stores the scores, writes them as text and then lets cambia_puntos pick the matching images.
	 */
	public void setPuntos(int p1, int p2, ImageView imgPuntosP1, ImageView imgPuntosP2, TextView txtPuntosP1, TextView txtPuntosP2) {
		
		p1_points = p1;
		p2_points = p2;
		
		txtPuntosP1.setText(String.valueOf(p1));
		txtPuntosP2.setText(String.valueOf(p2));
		
		cambia_puntos(p1, p2, imgPuntosP1, imgPuntosP2);
	}
	
	
	/**
	 * The assignments below only change the local parameters, so the caller's variables are not
	 * affected.
	 */
	public void getPuntos(int ptosP1, int ptosP2) {
		ptosP1 = p1_points;
		ptosP2 = p2_points;
	}
	
	
	/**
	 * Each score from 0 to 15 gets its own image. Scores above 15 reuse puntos_15, and the text
	 * view set by setPuntos still shows the exact number.
	 */
	private void cambia_puntos(int p1, int p2, ImageView imgPuntosP1, ImageView imgPuntosP2) {
		
		// A negative score passes this test but matches no branch, so the image stays as it was.
		if (p1 <= 15) {
			if (p1 == 0) imgPuntosP1.setImageResource(R.drawable.puntos_0);
			if (p1 == 1) imgPuntosP1.setImageResource(R.drawable.puntos_1);
			if (p1 == 2) imgPuntosP1.setImageResource(R.drawable.puntos_2);
			if (p1 == 3) imgPuntosP1.setImageResource(R.drawable.puntos_3);
			if (p1 == 4) imgPuntosP1.setImageResource(R.drawable.puntos_4);
			if (p1 == 5) imgPuntosP1.setImageResource(R.drawable.puntos_5);
			if (p1 == 6) imgPuntosP1.setImageResource(R.drawable.puntos_6);
			if (p1 == 7) imgPuntosP1.setImageResource(R.drawable.puntos_7);
			if (p1 == 8) imgPuntosP1.setImageResource(R.drawable.puntos_8);
			if (p1 == 9) imgPuntosP1.setImageResource(R.drawable.puntos_9);
			if (p1 == 10) imgPuntosP1.setImageResource(R.drawable.puntos_10);
			if (p1 == 11) imgPuntosP1.setImageResource(R.drawable.puntos_11);
			if (p1 == 12) imgPuntosP1.setImageResource(R.drawable.puntos_12);
			if (p1 == 13) imgPuntosP1.setImageResource(R.drawable.puntos_13);
			if (p1 == 14) imgPuntosP1.setImageResource(R.drawable.puntos_14);
			if (p1 == 15) imgPuntosP1.setImageResource(R.drawable.puntos_15);
			
		} else {
			// No existe imagen para mostrar los puntos, por lo tanto se muestra la imagen de 15 y el numero en el textView se actualiza normalmente
			imgPuntosP1.setImageResource(R.drawable.puntos_15);
		}
		
		if (p2 <= 15) {
			if (p2 == 0) imgPuntosP2.setImageResource(R.drawable.puntos_0);
			if (p2 == 1) imgPuntosP2.setImageResource(R.drawable.puntos_1);
			if (p2 == 2) imgPuntosP2.setImageResource(R.drawable.puntos_2);
			if (p2 == 3) imgPuntosP2.setImageResource(R.drawable.puntos_3);
			if (p2 == 4) imgPuntosP2.setImageResource(R.drawable.puntos_4);
			if (p2 == 5) imgPuntosP2.setImageResource(R.drawable.puntos_5);
			if (p2 == 6) imgPuntosP2.setImageResource(R.drawable.puntos_6);
			if (p2 == 7) imgPuntosP2.setImageResource(R.drawable.puntos_7);
			if (p2 == 8) imgPuntosP2.setImageResource(R.drawable.puntos_8);
			if (p2 == 9) imgPuntosP2.setImageResource(R.drawable.puntos_9);
			if (p2 == 10) imgPuntosP2.setImageResource(R.drawable.puntos_10);
			if (p2 == 11) imgPuntosP2.setImageResource(R.drawable.puntos_11);
			if (p2 == 12) imgPuntosP2.setImageResource(R.drawable.puntos_12);
			if (p2 == 13) imgPuntosP2.setImageResource(R.drawable.puntos_13);
			if (p2 == 14) imgPuntosP2.setImageResource(R.drawable.puntos_14);
			if (p2 == 15) imgPuntosP2.setImageResource(R.drawable.puntos_15);
			
		} else {
			// No existe imagen para mostrar los puntos, por lo tanto se muestra la imagen de 15 y el numero en el textView se actualiza normalmente
			imgPuntosP2.setImageResource(R.drawable.puntos_15);
		}
			
	}
	
	
	/**
	 * An empty string hides the view, and any other text is shown.
	 */
	public void cambia_accion(String p1, String p2, TextView txtAccionP1, TextView txtAccionP2) {
		
		if (p1.equals("")) {
			txtAccionP1.setText("");
			txtAccionP1.setVisibility(View.INVISIBLE);
			
		} else {		
			txtAccionP1.setText(p1.toString());
			txtAccionP1.setVisibility(View.VISIBLE);
		}
		
		if (p2.equals("")) {		
			txtAccionP2.setText("");
			txtAccionP2.setVisibility(View.INVISIBLE);
		
		} else {
			txtAccionP2.setText(p2.toString());
			txtAccionP2.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * The player whose turn it is gets turno_on and full alpha (255); the other gets turno_off and
	 * alpha 100. The beep plays only when the caller asks for it.
	 */
	public void cambia_turno(boolean p1, boolean p2, ImageView imgTurnoP1, ImageView imgTurnoP2, TextView textTurno, ImageView imgPlayer1, ImageView imgPlayer2, Context ctx, boolean beep) {
		// Jugador 1
		if (p1) {
			if (beep) playBeep(ctx);
			
			imgTurnoP1.setImageResource(R.drawable.turno_on);
	        // textTurno's colour follows only player 1's flag and does not change with player 2's
	        // turn.
	        textTurno.setTextColor(Color.parseColor("#FF00FF00"));
	        imgPlayer1.setAlpha(255);

		} else {
			imgTurnoP1.setImageResource(R.drawable.turno_off);
	        textTurno.setTextColor(Color.parseColor("#20FFFFFF"));
	        imgPlayer1.setAlpha(100);
		}
		
    	// Jugador 2
		if (p2) {
			imgTurnoP2.setImageResource(R.drawable.turno_on);
	        imgPlayer2.setAlpha(255);
	        
		} else {
			imgTurnoP2.setImageResource(R.drawable.turno_off);
	        imgPlayer2.setAlpha(100);
		}
	}
	
	
	/**
	 * Shares its pattern with every playSound_* helper. A new MediaPlayer is made for each call
	 * and released when playback ends. Any exception, such as create returning null, is swallowed
	 * so that a sound failure never interrupts the UI update.
	 */
	private void playBeep(Context ctx) {
		
		try {
			if (globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.beep_time);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		} catch (Exception e) {}
		
	}
	
	
	/**
	 * Works out whether to beep before it overwrites p1_turno, because the beep depends on the
	 * previous value.
	 */
	public void setTurno(boolean p1, boolean p2, ImageView imgTurnoP1, ImageView imgTurnoP2, TextView textTurno, ImageView imgPlayer1, ImageView imgPlayer2, Context ctx, boolean sonido_beep) {
	
		boolean beep = false;
		
		if (p1) {
			// Beeps only on a change from not-turn to turn. Example: p1_turno false and a call
			// with p1 true beeps; a second call with p1 true stays silent.
			if (p1_turno==false && sonido_beep) 
				beep = true;
		}
		
		p1_turno = p1;
		p2_turno = p2;
		
		cambia_turno(p1, p2, imgTurnoP1, imgTurnoP2, textTurno, imgPlayer1, imgPlayer2, ctx, beep);
	}
	
		
	/**
	 * Player 1 takes precedence: if both flags are true, the result is 1.
	 */
	public int getTurno() {
		int resultado;
		
		if (p1_turno) {
			resultado = 1;
		} else {
			if (p2_turno) {
				resultado = 2;
			} else {
				resultado = 0;
			}
		}
		
		return resultado;
	}
	
	
	
	/**
	 * Player 1's top row shows the hand, with each played card blanked; the second row (the _2
	 * views) shows what has been played. Player 2's slots show card backs or the cards played, and
	 * they are blanked when p1_cards is empty.
	 */
	public void updateCards(ImageView imgP1C1, ImageView imgP1C2, ImageView imgP1C3, ImageView imgP1C1_2, ImageView imgP1C2_2, ImageView imgP1C3_2, ImageView imgP2C1, ImageView imgP2C2, ImageView imgP2C3) {
		
		//-- JUGADOR 1 -------------------------------------------------------------------------
		
		if (p1_cards.equals("")) {
			// Nadie tiene cartas
			imgP1C1.setImageResource(R.drawable.c000);
	        imgP1C2.setImageResource(R.drawable.c000);
	        imgP1C3.setImageResource(R.drawable.c000);
	        
		} else {
			// Aun nadie jugo ninguna carta
			if (p1_cards_jugadas.equals("")) {			
				// Nothing played yet: all three hand cards are face up and the played row is
				// blank. Like every parseInt here, this needs numeric ids in the first three
				// fields.
				String[] cartas = p1_cards.split("[_]");
	          
				imgP1C1.setImageResource(get_imagename(Integer.parseInt(cartas[0])));
	        	imgP1C2.setImageResource(get_imagename(Integer.parseInt(cartas[1])));
	        	imgP1C3.setImageResource(get_imagename(Integer.parseInt(cartas[2])));
	        	imgP1C1_2.setImageResource(R.drawable.c000);
	        	imgP1C2_2.setImageResource(R.drawable.c000);
	        	imgP1C3_2.setImageResource(R.drawable.c000);
	        	
	        	
			} else {
				String[] cartas = p1_cards.split("[_]");
				String[] jugadas = p1_cards_jugadas.split("[_]");
				
		        // Each hand slot is blanked with c000 if its id matches any of the three played
		        // slots, and is shown face up otherwise.
		        if (cartas[0].equals(jugadas[0].toString())) {
		        	imgP1C1.setImageResource(R.drawable.c000);
		        } else {
		        	if (cartas[0].equals(jugadas[1].toString())) {
		        		imgP1C1.setImageResource(R.drawable.c000);
		        	} else {
		        		if (cartas[0].equals(jugadas[2].toString())) {
		        			imgP1C1.setImageResource(R.drawable.c000);
		        		} else {
		        			imgP1C1.setImageResource(get_imagename(Integer.parseInt(cartas[0])));
		        		}
		        	}
		        }
		        
		        if (cartas[1].equals(jugadas[0].toString())) {
		        	imgP1C2.setImageResource(R.drawable.c000);
		        } else {
		        	if (cartas[1].equals(jugadas[1].toString())) {
		        		imgP1C2.setImageResource(R.drawable.c000);
		        	} else {		        	
		        		if (cartas[1].equals(jugadas[2].toString())) {
		        			imgP1C2.setImageResource(R.drawable.c000);
		        		} else {
		        			imgP1C2.setImageResource(get_imagename(Integer.parseInt(cartas[1])));
		        		}
		        	}
		        }
		        
		        if (cartas[2].equals(jugadas[0].toString())) {
		        	imgP1C3.setImageResource(R.drawable.c000);
		        } else {
		        	if (cartas[2].equals(jugadas[1].toString())) {
		        		imgP1C3.setImageResource(R.drawable.c000);
		        	} else {
		        		if (cartas[2].equals(jugadas[2].toString())) {
		        			imgP1C3.setImageResource(R.drawable.c000);
		        		} else {
		        			imgP1C3.setImageResource(get_imagename(Integer.parseInt(cartas[2])));
		        		}
		        	}
		        }
		        
		        
		        // Played row: "0" gives a blank slot, and any other id shows that card.
		        if (jugadas[0].equals("0")) {
		        	imgP1C1_2.setImageResource(R.drawable.c000);
		        } else {
		        	imgP1C1_2.setImageResource(get_imagename(Integer.parseInt(jugadas[0])));
		        }
		        
		        if (jugadas[1].equals("0")) {
		        	imgP1C2_2.setImageResource(R.drawable.c000);
		        } else {
		        	imgP1C2_2.setImageResource(get_imagename(Integer.parseInt(jugadas[1])));
		        }
		        
		        if (jugadas[2].equals("0")) {
		        	imgP1C3_2.setImageResource(R.drawable.c000);
		        } else {
		        	imgP1C3_2.setImageResource(get_imagename(Integer.parseInt(jugadas[2])));
		        }
		        
			}	
		}
		
		
		//-- JUGADOR 2 ---------------------------------------------------------
		
		if (p1_cards.equals("")) {
			// Nadie tiene cartas
			imgP2C1.setImageResource(R.drawable.c000);
	        imgP2C2.setImageResource(R.drawable.c000);
	        imgP2C3.setImageResource(R.drawable.c000);
	        
		} else {
			// Aun nadie jugo ninguna carta
			if (p2_cards_jugadas.equals("")) {
				// With no played-card string for player 2, all three slots show card backs.
				imgP2C1.setImageResource(R.drawable.c0);
	        	imgP2C2.setImageResource(R.drawable.c0);
	        	imgP2C3.setImageResource(R.drawable.c0);
	        	        		        	
			} else {
				
				// An empty field shows a back; any other field is parsed and shown. A "0" field
				// maps to c0 through get_imagename, so an unplayed slot also shows as a back.
				String[] jugadas = p2_cards_jugadas.split("[_]");
				
				if (jugadas[0].equals("")) {
			   		imgP2C1.setImageResource(R.drawable.c0);
			    } else {
			    	imgP2C1.setImageResource(get_imagename(Integer.parseInt(jugadas[0])));
			   	}
			    
			    	
				if (jugadas[1].equals("")) {
			   		imgP2C2.setImageResource(R.drawable.c0);
			    } else {
			    	imgP2C2.setImageResource(get_imagename(Integer.parseInt(jugadas[1])));
			   	}
				
				
				if (jugadas[2].equals("")) {
			   		imgP2C3.setImageResource(R.drawable.c0);
			    } else {
			    	imgP2C3.setImageResource(get_imagename(Integer.parseInt(jugadas[2])));
			   	}
			    
			}
		}
				
	}
	
	
	
	/**
	 * Maps ids 0 to 40 onto drawables c0 to c40. Any other id returns 0, which is not a drawable
	 * resource id.
	 */
	public int get_imagename(int id) {
		
		int salida = 0;
		
		if (id == 0) salida = R.drawable.c0;
		if (id == 1) salida = R.drawable.c1;
		if (id == 2) salida = R.drawable.c2;
		if (id == 3) salida = R.drawable.c3;
		if (id == 4) salida = R.drawable.c4;
		if (id == 5) salida = R.drawable.c5;
		if (id == 6) salida = R.drawable.c6;
		if (id == 7) salida = R.drawable.c7;
		if (id == 8) salida = R.drawable.c8;
		if (id == 9) salida = R.drawable.c9;
		if (id == 10) salida = R.drawable.c10;
		if (id == 11) salida = R.drawable.c11;
		if (id == 12) salida = R.drawable.c12;
		if (id == 13) salida = R.drawable.c13;
		if (id == 14) salida = R.drawable.c14;
		if (id == 15) salida = R.drawable.c15;
		if (id == 16) salida = R.drawable.c16;
		if (id == 17) salida = R.drawable.c17;
		if (id == 18) salida = R.drawable.c18;
		if (id == 19) salida = R.drawable.c19;
		if (id == 20) salida = R.drawable.c20;
		if (id == 21) salida = R.drawable.c21;
		if (id == 22) salida = R.drawable.c22;
		if (id == 23) salida = R.drawable.c23;
		if (id == 24) salida = R.drawable.c24;
		if (id == 25) salida = R.drawable.c25;
		if (id == 26) salida = R.drawable.c26;
		if (id == 27) salida = R.drawable.c27;
		if (id == 28) salida = R.drawable.c28;
		if (id == 29) salida = R.drawable.c29;
		if (id == 30) salida = R.drawable.c30;
		if (id == 31) salida = R.drawable.c31;
		if (id == 32) salida = R.drawable.c32;
		if (id == 33) salida = R.drawable.c33;
		if (id == 34) salida = R.drawable.c34;
		if (id == 35) salida = R.drawable.c35;
		if (id == 36) salida = R.drawable.c36;
		if (id == 37) salida = R.drawable.c37;
		if (id == 38) salida = R.drawable.c38;
		if (id == 39) salida = R.drawable.c39;
		if (id == 40) salida = R.drawable.c40;
		
		return salida;
	}
	
	
	/**
	 * Used by most allow_* methods to tell answer-time actions (quiero, no quiero) apart from
	 * actions that are allowed only when nothing is pending.
	 */
	public boolean esperando_respuesta() {
		boolean respuesta = false;
		
		if (cantado_envido == 1 || cantado_envido == 3 || cantado_realenvido == 1 || cantado_faltaenvido == 1 || cantado_truco == 1 || cantado_retruco == 1 || cantado_vale4 == 1) {
			respuesta = true;
		}
		
		return respuesta;
	}
	
	
	/**
	 * All the playSound_* helpers follow the pattern described at playBeep and differ only in the
	 * raw resource they play.
	 */
	private void playSound_mazo(Context ctx) {
		
		try {
			if (globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_mazo);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		} catch (Exception e) {}
	}
	
	private void playSound_quiero(Context ctx) {
		
		try {
			if (globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_quiero);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		} catch (Exception e) {}	
	}
	
	private void playSound_noquiero(Context ctx) {
		
		try {
			if (globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_noquiero);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		} catch (Exception e) {}	
	}
	
	private void playSound_envido(Context ctx) {
		
		try {
			if (globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_envido);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		} catch (Exception e) {}
	}
	
	private void playSound_realenvido(Context ctx) {
		
		try {
			if (globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_realenvido);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		} catch (Exception e) {}
	}
	
	private void playSound_faltaenvido(Context ctx) {
		
		try {
			if (globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_faltaenvido);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		} catch (Exception e) {}
	}
	
	private void playSound_truco(Context ctx) {
		
		try {
			if (globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_truco);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		} catch (Exception e) {}
	}
	
	private void playSound_retruco(Context ctx) {
		
		try {
			if (globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_retruco);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		} catch (Exception e) {}
	}
	
	private void playSound_vale4(Context ctx) {
		
		try {
			if (globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_vale4);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Called from the played-card setters only when those setters detect a change.
	 */
	private void playSound_carta(Context ctx) {
		
		try {
			if (globalapp.sound_state.equals("on")) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, R.raw.sound_carta);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mMediaPlayer.start();
			}
		} catch (Exception e) {}
	}
	
	
}

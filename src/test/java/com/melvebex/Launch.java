package com.melvebex;

import android.app.Activity;
import android.widget.TabHost;

import org.junit.Test;

/**
 * The start (README): the program the way its host runs it, under Robolectric against the game
 * server stand-in. It opens login, taps Entrar, waits for the lobby and prints its tabs and the
 * open tab's texts (the tables list). Run with: mvn -q test -Dtest=Launch
 */
public class Launch extends Anfitrion {

	@Test
	public void arrancar() {
		lobby sala = entrar().get();
		TabHost tabs = sala.getTabHost();
		esperar("la lista de mesas", () -> textos(solapa(sala).getWindow().getDecorView()).size() > 3);
		Activity abierta = solapa(sala);
		System.out.println("Servidor: " + globalapp.url);
		System.out.println("Usuario: " + globalapp.user_firstname + " " + globalapp.user_lastname);
		System.out.println("Solapas: " + titulos(tabs) + " (abierta: " + titulos(tabs).get(tabs.getCurrentTab()) + ")");
		for (String texto : textos(abierta.getWindow().getDecorView()))
			System.out.println("  " + texto.replace("\n", " / "));
	}
}

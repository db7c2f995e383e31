/*
 * Login tests. A good login opens lobby with five tabs and the Mesas tab selected. A rejected or
 * unreachable login only shows a toast and opens nothing.
 */
package com.melvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class InicioTest extends Anfitrion {

	@Test
	public void entrarAbreLaSalaConSusSolapasEnMesas() {
		lobby sala = entrar().get();
		assertTrue(globalapp.user_uid.length() > 0);
		assertEquals("Mesas", globalapp.get_lang(94));
		TabHost tabs = sala.getTabHost();
		assertEquals(Arrays.asList("En línea", "Ranking", "Perfil", "Chat", "Mesas"), titulos(tabs));
		// Index 4 is Mesas, the last tab, so lobby starts on lobby_tables.
		assertEquals(4, tabs.getCurrentTab());
		assertTrue(solapa(sala) instanceof lobby_tables);
		// una sola barra, la de la sala; las solapas se leen sobre el gris de su fila
		assertNotNull(sala.getActionBar());
		assertNull(solapa(sala).getActionBar());
		assertEquals(0xFF808080, ((ColorDrawable) tabs.getTabWidget().getBackground()).getColor());
	}

	@Test
	public void unIngresoRechazadoAvisaYDejaElBotonParaReintentar() {
		// el servidor no reconoce el equipo: responde ok|error
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "");
		login inicio = Robolectric.buildActivity(login.class).setup().get();
		inicio.findViewById(R.id.button_android).performClick();
		esperar("el aviso", () -> ShadowToast.getLatestToast() != null);
		// The reply fails login's checks, so the else branch shows this toast and user_uid keeps
		// its empty start value.
		assertEquals("No se pudo iniciar la sesion", ShadowToast.getTextOfLatestToast());
		assertEquals("", globalapp.user_uid);

		// sin servidor
		ShadowToast.reset();
		globalapp.url = "http://127.0.0.1:1/truco/";
		inicio.findViewById(R.id.button_android).performClick();
		esperar("el aviso", () -> ShadowToast.getLatestToast() != null);
		// The refused connection reaches login as what 1, which shows the connection toast.
		assertEquals("No se pudo conectar con el servidor", ShadowToast.getTextOfLatestToast());
		// The button stays enabled and no activity starts, so the user can press Entrar again.
		assertTrue(inicio.findViewById(R.id.button_android).isEnabled());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}

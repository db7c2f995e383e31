package com.melvebex.anfitrion;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for the lobby's tabs. Robolectric's own TabHost and TabActivity shadows are
 * fakes (no tab reaches the TabWidget and no tab activity starts): these empty shadows let
 * Android's real code run, and the LocalActivityManager one starts and drives each tab's activity
 * as Android does: each tab id keeps its activity, the one left behind is paused, and the same tab id
 * with another activity replaces it.
 */
public class Pestanas {

	public static final Class<?>[] SOMBRAS = { SombraTabHost.class, SombraTabSpec.class, SombraTabActivity.class,
			SombraActivityGroup.class, SombraLocalActivityManager.class };

	@Implements(TabHost.class)
	public static class SombraTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class SombraTabSpec {
	}

	@Implements(TabActivity.class)
	public static class SombraTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class SombraActivityGroup extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class SombraLocalActivityManager {
		/** A tab's state, and the group's: created and never started, stopped, paused, in front. */
		private static final int CREADA = 0, DETENIDA = 1, PAUSADA = 2, AL_FRENTE = 3;

		private static class Solapa {
			ActivityController<? extends Activity> control;
			int estado = CREADA;
		}

		private final Map<String, Solapa> solapas = new LinkedHashMap<String, Solapa>();
		private Solapa actual;
		private int grupo = DETENIDA;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Solapa solapa = solapas.get(id);
			if (actual != null && actual != solapa)
				llevar(actual, Math.min(grupo, PAUSADA));
			if (solapa != null && !solapa.control.get().getComponentName().equals(intent.getComponent())) {
				destruir(solapa);
				solapa = null;
			}
			if (solapa == null) {
				solapa = new Solapa();
				Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				solapa.control = Robolectric.buildActivity(clase, intent).create();
				solapas.put(id, solapa);
			}
			llevar(solapa, grupo);
			actual = solapa;
			return solapa.control.get().getWindow();
		}

		private void llevar(Solapa solapa, int destino) {
			if (destino >= PAUSADA && solapa.estado == CREADA)
				solapa.control.start().postCreate(null);
			else if (destino >= PAUSADA && solapa.estado == DETENIDA)
				solapa.control.restart();
			if (destino >= PAUSADA && solapa.estado <= DETENIDA)
				solapa.estado = PAUSADA;
			if (destino == AL_FRENTE && solapa.estado == PAUSADA) {
				solapa.control.resume();
				solapa.estado = AL_FRENTE;
			}
			if (destino <= PAUSADA && solapa.estado == AL_FRENTE) {
				solapa.control.pause();
				solapa.estado = PAUSADA;
			}
			if (destino == DETENIDA && solapa.estado == PAUSADA) {
				solapa.control.stop();
				solapa.estado = DETENIDA;
			}
		}

		private void destruir(Solapa solapa) {
			llevar(solapa, DETENIDA);
			solapa.control.destroy();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return actual == null ? null : actual.control.get();
		}

		@Implementation
		protected void dispatchResume() {
			grupo = AL_FRENTE;
			if (actual != null)
				llevar(actual, AL_FRENTE);
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			grupo = PAUSADA;
			if (actual != null)
				llevar(actual, PAUSADA);
		}

		@Implementation
		protected void dispatchStop() {
			grupo = DETENIDA;
			for (Solapa solapa : solapas.values())
				llevar(solapa, DETENIDA);
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (Solapa solapa : solapas.values())
				destruir(solapa);
			solapas.clear();
			actual = null;
		}
	}
}

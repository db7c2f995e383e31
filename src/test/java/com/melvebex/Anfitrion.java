package com.melvebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.melvebex.anfitrion.Pestanas;
import com.melvebex.servidor.ServidorJuego;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host for the program under Robolectric, shared by the tests and the start (Launch): the game
 * server stand-in on this machine with globalapp.url pointing at it, the device's id, the lobby's
 * tabs (Pestanas) and the main looper run while replies arrive on HttpConnection's threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Pestanas.SombraTabHost.class, Pestanas.SombraTabSpec.class, Pestanas.SombraTabActivity.class,
		Pestanas.SombraActivityGroup.class, Pestanas.SombraLocalActivityManager.class })
public abstract class Anfitrion {

	private static Map<Field, Object> inicial;

	protected ServidorJuego servidor;

	@Before
	public void encender() throws Exception {
		// globalapp guarda todo en estaticos: cada prueba empieza con los valores del programa
		if (inicial == null) {
			inicial = new HashMap<Field, Object>();
			for (Field f : globalapp.class.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					inicial.put(f, f.get(null));
				}
		}
		for (Map.Entry<Field, Object> e : inicial.entrySet())
			e.getKey().set(null, e.getValue());
		servidor = ServidorJuego.iniciar();
		globalapp.url = servidor.base();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "equipo-1");
	}

	@After
	public void apagar() {
		servidor.detener();
	}

	/** Corre el looper (adelantando el reloj de a poco) hasta que se cumpla la condicion. */
	protected void esperar(String que, BooleanSupplier listo) {
		long limite = System.currentTimeMillis() + 15000;
		while (!listo.getAsBoolean()) {
			if (System.currentTimeMillis() > limite)
				throw new AssertionError("no se vio: " + que);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** La proxima actividad de esa clase que el programa abre. */
	protected Intent abrio(Class<? extends Activity> clase) {
		Intent[] abierta = new Intent[1];
		esperar("se abre " + clase.getSimpleName(), () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(clase.getName()))
				abierta[0] = i;
			return abierta[0] != null;
		});
		return abierta[0];
	}

	/** Inicio de sesion como un usuario: toca Entrar y abre la sala que el programa pidio. */
	protected ActivityController<lobby> entrar() {
		login inicio = Robolectric.buildActivity(login.class).setup().get();
		inicio.findViewById(R.id.button_android).performClick();
		return Robolectric.buildActivity(lobby.class, abrio(lobby.class)).setup();
	}

	protected static Activity solapa(lobby sala) {
		return sala.getLocalActivityManager().getCurrentActivity();
	}

	protected static List<String> titulos(TabHost tabs) {
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++)
			t.add(((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
		return t;
	}

	/** Los textos que se ven en una vista, en orden. */
	protected static List<String> textos(View v) {
		List<String> t = new ArrayList<String>();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0)
			t.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				t.addAll(textos(((ViewGroup) v).getChildAt(i)));
		return t;
	}
}

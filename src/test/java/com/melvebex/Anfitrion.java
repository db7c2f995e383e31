package com.melvebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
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

	private static String agujero;

	/**
	 * El programa reintenta cada pedido que falla: lo que quede pidiendo al terminar una prueba se
	 * manda a una direccion que acepta la conexion y nunca contesta, y alli se queda.
	 */
	@After
	public void apagar() throws IOException {
		synchronized (Anfitrion.class) {
			if (agujero == null) {
				ServerSocket escucha = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
				List<Socket> abiertas = new ArrayList<Socket>();
				Thread aceptar = new Thread(() -> {
					try {
						while (true)
							abiertas.add(escucha.accept());
					} catch (IOException e) {
						// no se cierra nunca
					}
				});
				aceptar.setDaemon(true);
				aceptar.start();
				agujero = "http://127.0.0.1:" + escucha.getLocalPort() + "/truco/";
			}
		}
		globalapp.url = agujero;
		correr(200);
		servidor.detener();
	}

	/** Una direccion que cuenta cada conexion y la cierra sin contestar: cada pedido falla. */
	protected static String sinRespuesta(AtomicInteger pedidos) throws IOException {
		ServerSocket escucha = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread cerrar = new Thread(() -> {
			try {
				while (true) {
					escucha.accept().close();
					pedidos.incrementAndGet();
				}
			} catch (IOException e) {
				// no se cierra nunca
			}
		});
		cerrar.setDaemon(true);
		cerrar.start();
		return "http://127.0.0.1:" + escucha.getLocalPort() + "/truco/";
	}

	/** Corre el looper (adelantando el reloj de a poco) hasta que se cumpla la condicion. */
	protected void esperar(String que, BooleanSupplier listo) {
		long limite = System.currentTimeMillis() + 30000;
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

	protected static List<String> textos(Activity a) {
		return textos(a.getWindow().getDecorView());
	}

	/** La vista con ese texto (o que empieza con el), o la que esta a tantos lugares de ella en su fila. */
	protected static View vista(View raiz, String texto, int corrimiento) {
		if (raiz instanceof TextView && raiz.getVisibility() == View.VISIBLE && ((TextView) raiz).getText().toString().startsWith(texto)) {
			ViewGroup fila = (ViewGroup) raiz.getParent();
			return fila.getChildAt(fila.indexOfChild(raiz) + corrimiento);
		}
		if (raiz instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
				View v = vista(((ViewGroup) raiz).getChildAt(i), texto, corrimiento);
				if (v != null)
					return v;
			}
		return null;
	}

	/** Toca la vista con ese texto en la ventana de la actividad. */
	protected static void tocar(Activity a, String texto) {
		View v = vista(a.getWindow().getDecorView(), texto, 0);
		if (v == null)
			throw new AssertionError("no hay \"" + texto + "\" en " + textos(a));
		v.performClick();
	}

	/** Pregunta al servidor sustituto, con la sesion del usuario, lo que la pantalla no muestra. */
	protected static String pedir(String ruta) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(globalapp.url + ruta).openConnection();
			c.setRequestProperty("Cookie", "PHPSESSID=" + globalapp.session_id);
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Un dialogo a la vista (no la ruedita de espera) que muestra ese texto. */
	protected static Dialog dialogoCon(String texto) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && !(d instanceof ProgressDialog) && textos(d.getWindow().getDecorView()).contains(texto))
				return d;
		return null;
	}

	/** Espera el dialogo que muestra ese mensaje. */
	protected AlertDialog dialogo(String mensaje) {
		AlertDialog[] visto = new AlertDialog[1];
		esperar("el dialogo " + mensaje, () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getMessage() != null
						&& shadowOf((AlertDialog) d).getMessage().toString().equals(mensaje))
					visto[0] = (AlertDialog) d;
			return visto[0] != null;
		});
		return visto[0];
	}

	/** Corre el programa un rato, sin esperar nada en particular. */
	protected void correr(int milisegundos) {
		long fin = System.currentTimeMillis() + milisegundos;
		esperar("", () -> System.currentTimeMillis() > fin);
	}

	/** Atiende las respuestas que llegan durante un rato, sin adelantar el reloj del programa. */
	protected void quieto(int milisegundos) {
		long fin = System.currentTimeMillis() + milisegundos;
		while (System.currentTimeMillis() < fin) {
			shadowOf(Looper.getMainLooper()).idle();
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
		if (v.getVisibility() != View.VISIBLE)
			return t;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			t.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				t.addAll(textos(((ViewGroup) v).getChildAt(i)));
		return t;
	}

	/** La pagina web dentro de una vista (la promo, la ayuda). */
	protected static WebView buscarWebView(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = buscarWebView(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}
}

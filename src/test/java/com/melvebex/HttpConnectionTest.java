/*
 * Tests the two outcomes of HttpConnection and checks that the session id travels as a cookie.
 */
package com.melvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import com.melvebex.connection.HttpConnection;

import org.junit.Test;

public class HttpConnectionTest extends Anfitrion {

	private final Message[] recibido = new Message[1];

	private Message recibir(String url) {
		recibido[0] = null;
		new HttpConnection(new Handler() {
			public void handleMessage(Message msg) {
				// The message is copied because the looper recycles the original once
				// handleMessage returns.
				recibido[0] = Message.obtain(msg);
			}
		}).get(url);
		esperar("la respuesta", () -> recibido[0] != null);
		return recibido[0];
	}

	@Test
	public void unaRespuestaEsWhat2ConElTextoYUnaConexionRechazadaWhat1() {
		Message ok = recibir(globalapp.url + "php/android_get_online.php");
		assertEquals(2, ok.what);
		assertTrue(((String) ok.obj).startsWith("ok|"));

		// Port 1 on the loopback refuses the connection, so the exception arrives as what 1.
		Message falla = recibir("http://127.0.0.1:1/truco/php/api.php");
		assertEquals(1, falla.what);
		assertTrue(falla.obj instanceof Exception);
	}

	@Test
	public void laSesionViajaEnLaCookie() {
		// Before login session_id is empty, so no cookie is sent and the server answers ok|error.
		// After entrar, the request with the user's id returns their data.
		assertEquals("ok|error", recibir(globalapp.url + "php/get_user.php?user_id=").obj);
		entrar();
		String usuario = (String) recibir(globalapp.url + "php/get_user.php?user_id=" + globalapp.user_uid).obj;
		assertTrue(usuario, usuario.startsWith("ok|ok|" + globalapp.user_firstname + "|"));
	}
}

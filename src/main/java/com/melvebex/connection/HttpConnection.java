package com.melvebex.connection;

import android.os.Handler;
import android.os.Message;

import com.melvebex.globalapp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * Pedido GET asincronico: corre en un hilo propio y avisa al Handler con what 2 y la respuesta
 * (String UTF-8) en obj, o con what 1 y la Exception en obj si algo falla.
 */
public class HttpConnection {

	private Handler handler;

	public HttpConnection(Handler handler) {
		this.handler = handler;
	}

	public void get(final String url) {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// la mayoria de los pedidos no llevan el id del usuario: el servidor lo saca de la sesion
					if (!globalapp.session_id.equals(""))
						conn.setRequestProperty("Cookie", "PHPSESSID=" + globalapp.session_id);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream salida = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) != -1)
						salida.write(buffer, 0, n);
					in.close();
					handler.sendMessage(Message.obtain(handler, 2, salida.toString("UTF-8")));
				} catch (Exception e) {
					handler.sendMessage(Message.obtain(handler, 1, e));
				}
			}
		}.start();
	}
}

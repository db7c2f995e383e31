/*
 * Startup screen: clickEntrar logs in with the device's ANDROID_ID, get_lang then loads the user's
 * texts, and lobby opens only after both succeed. The session id from the login reply goes into
 * globalapp.session_id before get_lang runs, so HttpConnection sends it as the PHPSESSID cookie on
 * that request and every later one.
 */
package com.melvebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.melvebex.connection.HttpConnection;

import java.util.ArrayList;
import java.util.Arrays;

/*
 * Class Descripcion
 * Inicio de la aplicacion: entra con el id del dispositivo, carga los textos y abre la sala
 */
public class login extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
	}

	public void clickEntrar(View v) {
		globalapp.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 1:
					Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) message.obj;
					String[] salida = response.split("[|]");
					// The length check guarantees field 6 exists before the reads below, so a
					// short reply such as ok|error falls to the toast.
					if (salida.length > 6 && globalapp.response_ok(response) && salida[1].equals("ok")) {
						globalapp.user_uid = salida[2];
						globalapp.user_firstname = salida[3];
						globalapp.user_lastname = salida[4];
						globalapp.user_picture = salida[5];
						globalapp.session_id = salida[6];
						get_lang();
					} else {
						Toast.makeText(getApplicationContext(), "No se pudo iniciar la sesion", Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};
		new HttpConnection(handler).get(globalapp.url + "php/android_login.php?device_id=" + globalapp.String_to_base64(globalapp.deviceId));
	}

	// carga los textos del idioma del usuario y abre la sala
	private void get_lang() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == 2 && globalapp.response_ok((String) message.obj)) {
					String[] textos = ((String) message.obj).split("[|]");
					// user_lang selects one of the six lists, so it must be between 0 and 5, and
					// the selected globalapp list itself is cleared and refilled.
					ArrayList<String> lang = Arrays.asList(globalapp.lang_0, globalapp.lang_1, globalapp.lang_2, globalapp.lang_3, globalapp.lang_4, globalapp.lang_5).get(globalapp.user_lang);
					lang.clear();
					// Field 0 is the status and is dropped, so a reply "ok|A|B" leaves the list as
					// [A, B].
					lang.addAll(Arrays.asList(textos).subList(1, textos.length));

					Intent myIntent = new Intent(getApplicationContext(), lobby.class);
					startActivityForResult(myIntent, 0);
				} else {
					Toast.makeText(getApplicationContext(), "No se pudieron cargar los textos", Toast.LENGTH_LONG).show();
				}
			}
		};
		new HttpConnection(handler).get(globalapp.url + "php/android_get_lang.php?lang_id=" + globalapp.user_lang);
	}
}

package com.melvebex.anfitrion;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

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
 * as Android does, replacing the previous one when the same tab id comes with another activity.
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
		private String id;
		private ActivityController<? extends Activity> actual;
		private boolean pausada, detenida;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			if (actual != null && id.equals(this.id) && actual.get().getComponentName().equals(intent.getComponent()))
				return actual.get().getWindow();
			dispatchDestroy(true);
			this.id = id;
			Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			actual = Robolectric.buildActivity(clase, intent).create().start().postCreate(null).resume();
			pausada = detenida = false;
			return actual.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return actual == null ? null : actual.get();
		}

		@Implementation
		protected void dispatchResume() {
			if (actual != null && detenida)
				actual.restart();
			if (actual != null && pausada)
				actual.resume();
			pausada = detenida = false;
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (actual != null && !pausada)
				actual.pause();
			pausada = true;
		}

		@Implementation
		protected void dispatchStop() {
			dispatchPause(false);
			if (actual != null && !detenida)
				actual.stop();
			detenida = true;
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			if (actual != null) {
				dispatchStop();
				actual.destroy();
			}
			actual = null;
		}
	}
}

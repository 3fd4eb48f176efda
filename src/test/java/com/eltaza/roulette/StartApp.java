package com.eltaza.roulette;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the device would (run with -Dtest=StartApp): grants the manifest's
 * permissions, gives the device an id, binds the manifest's services, launches the launcher activity, opens each activity that it
 * starts in turn, then goes through -Dtaps (comma separated view id names, "android:id/button1" for
 * a dialog's button; NAME=TEXT types TEXT into that view, NAME alone taps it, in the dialog on top
 * if one shows) and saves the last screen (its dialog, if one
 * shows) as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId("000000000000001");
		for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
			Class<? extends Service> type = Class.forName(service.name).asSubclass(Service.class);
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
					Robolectric.buildService(type).create().get().onBind(null));
		}

		Activity activity = follow(null, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (!tap.isEmpty()) {
				String[] nameText = tap.split("=", 2);
				int id = app.getResources().getIdentifier(nameText[0], "id", app.getPackageName());
				Dialog dialog = ShadowDialog.getLatestDialog();
				View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
				view = view != null ? view : activity.findViewById(id);
				if (nameText.length > 1) {
					((TextView) view).setText(nameText[1]);
				} else {
					view.performClick();
				}
				activity = follow(activity, null);
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + activity.getClass().getSimpleName() + " -> target/screen.png");
	}

	/** Opens the given intent, then each activity started after it, and returns the last. */
	private Activity follow(Activity activity, Intent intent) throws Exception {
		for (;;) {
			if (intent != null) {
				activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			}
			for (int i = 0; i < 50; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent == null || intent.getComponent() == null) {
				return activity;
			}
		}
	}
}

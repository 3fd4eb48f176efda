/*
 * Robolectric tests of the settings screen and the music choice screen. Each test starts from a
 * fresh application, in which the notification service's binder is registered so that binds from
 * SettingsActivity succeed. The first test drives the volume bar, the notification switch,
 * Facebook logout and the music button, and checks the preferences, intents and dialogs each one
 * produces. The other tests put files on shadowed external storage, pick rows through
 * openMusicSelect and choose, and check the "config" preferences and the return to
 * SettingsActivity.
 */
package com.eltaza.roulette.options;

import static com.eltaza.roulette.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Environment;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.eltaza.roulette.R;
import com.eltaza.roulette.notification.BonusNotificationService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the host's part: a bind to the service hands over the service's own binder
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BonusNotificationService.class),
				Robolectric.buildService(BonusNotificationService.class).create().get().onBind(null));
	}

	private Intent nextActivity() {
		// Each call removes and returns the oldest activity intent that has not been read yet, or
		// null if there is none, so calls must follow the order in which activities were started.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void settingsSaveVolumeAndNotificationLogOutOfFacebookAndOpenMusicChoice() {
		// Every data source gets an empty MediaInfo, so the shadowed player accepts whatever file
		// the activity sets instead of rejecting it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The shadows are collected in creation order, so players.get(0) is the first player the
		// settings screen creates.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		Activity settings = controller.get();
		((SeekBar) settings.findViewById(R.id.se)).setProgress(5);
		assertEquals(5, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(5, app.getSharedPreferences(app.getPackageName() + ".SoundPref", Context.MODE_PRIVATE).getInt("MusicVolume", -1));

		SharedPreferences credit = app.getSharedPreferences("KEY_PREF_CREDIT", Context.MODE_PRIVATE);
		RadioGroup notification = (RadioGroup) settings.findViewById(R.id.notification_group);
		assertEquals(R.id.notification_on_button, notification.getCheckedRadioButtonId());
		// The empty loop removes every service intent queued during setup, so the null check after
		// the "off" click only sees what the clicks start.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		// Switching off writes false and must start no service.
		settings.findViewById(R.id.notification_off_button).performClick();
		assertFalse(credit.getBoolean("KEY_NOTIFICATION_ENABLE", true));
		assertEquals(null, shadowOf(app).getNextStartedService());
		// Switching back on writes true and starts the notification service with ACTION_INTERVAL,
		// the same action TopActivity uses.
		settings.findViewById(R.id.notification_on_button).performClick();
		assertTrue(credit.getBoolean("KEY_NOTIFICATION_ENABLE", false));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BonusNotificationService.class.getName(), service.getComponent().getClassName());
		assertEquals(BonusNotificationService.ACTION_INTERVAL, service.getAction());

		SharedPreferences session = app.getSharedPreferences("facebook_session", Context.MODE_PRIVATE);
		// A token is stored first, so an empty file afterwards shows that logout removed the
		// session entries rather than never writing them.
		session.edit().putString("access_token", "token").commit();
		settings.findViewById(R.id.facebook_logout_button).performClick();
		assertTrue(session.getAll().isEmpty());
		assertEquals(app.getString(R.string.facebook_logout_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The music button opens MusicSelectActivity and finishes the settings screen.
		settings.findViewById(R.id.music_button).performClick();
		assertEquals(MusicSelectActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		// Taking the activity through destroy must leave its first media player in the END state,
		// meaning it was released.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	/**
	 * The file list is filled after setup returns, so the list is only handed back once its
	 * adapter has been set.
	 */
	private ListView openMusicSelect() throws InterruptedException {
		Activity music = Robolectric.buildActivity(MusicSelectActivity.class).setup().get();
		ListView list = (ListView) music.findViewById(R.id.select_file);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Every row whose "name" value matches is clicked. The positive button of the latest dialog
	 * then confirms the choice, and idling the main looper runs the work the click posted before
	 * the next started activity is checked.
	 */
	private void choose(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
				list.performItemClick(null, i, i);
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(SettingsActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void musicChoiceListsSoundFilesAndStoresTheChoiceOrOff() throws Exception {
		// The storage must report as mounted, or the screen shows the missing-card dialog instead
		// of scanning.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		new File(root, "music").mkdirs();
		// Five files are created, one of them inside a subfolder.
		for (String name : new String[] { "a.mp3", "music/b.wav", "c.wma", "notes.txt", "D.MP3" }) {
			new File(root, name).createNewFile();
		}
		ListView list = openMusicSelect();
		// The list has four rows: the "off" entry at position 0 and three of the five files.
		// b.wav, in the music subfolder, can still be chosen below, so the scan goes into folders.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(app.getString(R.string.music_select_off), ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));

		SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
		choose(list, "b.wav");
		assertTrue(config.getBoolean("bgm_enable", false));
		// The absolute path of the chosen file is stored, not just its name.
		assertEquals(new File(root, "music/b.wav").getAbsolutePath(), config.getString("bgm_path", null));

		// A fresh screen is opened, and choosing the "off" row turns background music off again.
		choose(openMusicSelect(), app.getString(R.string.music_select_off));
		assertFalse(config.getBoolean("bgm_enable", true));
	}

	@Test
	public void musicChoiceWithoutStorageOffersOnlyTheWayBack() {
		// With storage removed, only the SD card dialog is shown, and its positive button leads
		// back to SettingsActivity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(MusicSelectActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.system_sdcard_msg), shadowOf(dialog).getMessage().toString());
		assertEquals(app.getString(R.string.system_sdcard_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(SettingsActivity.class.getName(), nextActivity().getComponent().getClassName());
	}
}

/*
 * Settings screen for sound volume, bonus notifications, Facebook logout and the music picker. The
 * seek bar is the STREAM_MUSIC volume itself: loadSettings sets it from AudioManager on each
 * resume and attaches the listener, and every change writes the volume back and saves the sound
 * preferences through SoundManager. The radio group switches KEY_NOTIFICATION_ENABLE in the same
 * preferences BonusNotificationService reads. The activity stays bound to that service from
 * onCreate to onDestroy.
 */
package com.eltaza.roulette.options;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.eltaza.roulette.R;
import com.eltaza.roulette.common.BaseActivity;
import com.eltaza.roulette.common.Coins7Log;
import com.eltaza.roulette.common.FacebookManager;
import com.eltaza.roulette.game.SoundManager;
import com.eltaza.roulette.notification.BonusNotificationManager;

/**
 * 設定画面.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener,
    SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {

  private MediaPlayer seSample;

  BonusNotificationManager bonusNotification = new BonusNotificationManager();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, "SettingActivity");
    setContentView(R.layout.settings);

    // MediaPlayer.create returns null on failure, hence the null checks where the sample is played
    // and released.
    seSample = MediaPlayer.create(this, R.raw.bell02_short);

    // A fully transparent drawable hides the bar's progress track.
    ColorDrawable colorDrawable = new ColorDrawable(Color.argb(0, 0, 0, 0));
    SeekBar seekBar = (SeekBar) findViewById(R.id.se);
    seekBar.setProgressDrawable(colorDrawable);

    Button backButton = (Button) findViewById(R.id.back_button);
    backButton.setOnClickListener(this);

    Button facebookLogoutButton = (Button) findViewById(R.id.facebook_logout_button);

    facebookLogoutButton.setOnClickListener(this);

    Button musicButton = (Button) findViewById(R.id.music_button);
    musicButton.setOnClickListener(this);

    RadioGroup radioGroup = (RadioGroup) findViewById(R.id.notification_group);

    SharedPreferences pref = getSharedPreferences("KEY_PREF_CREDIT", Context.MODE_PRIVATE);
    boolean notificationEnable = pref.getBoolean("KEY_NOTIFICATION_ENABLE", true);

    // The initial state is set before the listener is attached, so it neither writes preferences
    // nor starts the service.
    if (notificationEnable) {
      radioGroup.check(R.id.notification_on_button);
    } else {
      radioGroup.check(R.id.notification_off_button);
    }

    radioGroup.setOnCheckedChangeListener(this);

    // This binding is paired with the unbindService call in onDestroy.
    bonusNotification.bindService(this);
  }

  @Override
  protected void onDestroy() {
    bonusNotification.unbindService(this);
    if (seSample != null) {
      seSample.release();
    }
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    loadSettings();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    loadSettings();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    saveSettings();
  }

  @Override
  protected void backActivity() {
    finish();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.back_button:
        backActivity();
        break;

      case R.id.facebook_logout_button:
        FacebookManager facebookManager = FacebookManager.share();
        facebookManager.logout(this);
        alertDialog("", getResources().getString(R.string.facebook_logout_message), null);
        break;

      case R.id.music_button:
        startActivity(new Intent(this, MusicSelectActivity.class));
        // Finishing avoids a second copy of this screen, since MusicSelectActivity starts a fresh
        // one when it leaves.
        finish();
        break;
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    seekBarChange(seekBar);
    Coins7Log.d(SettingsActivity.class.getSimpleName(), "onProgressChanged");
    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    // Only a move by the user plays the sample, not the reload on resume.
    if (seekBar.getId() == R.id.se) {
      if (seSample != null && fromUser) {
        seSample.start();
      }
    }
    // progress is used as the volume index unchanged, and flags 0 shows no system volume panel.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    SoundManager.saveSoundPrefferences(this);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    seekBarChange(seekBar);
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    seekBarChange(seekBar);
  }

  private void seekBarChange(SeekBar seekBar) {
    seekBar.getId();
  }

  private void loadSettings() {
    SoundManager.loadSoundPrefferences(this);
    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    SeekBar soundSE;

    soundSE = (SeekBar) findViewById(R.id.se);
    // On the first call the listener is not yet set, so setting the progress fires nothing. On
    // later resumes it calls onProgressChanged with fromUser false, which writes the same volume
    // back.
    soundSE.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    soundSE.setOnSeekBarChangeListener(this);
  }

  private void saveSettings() {
    SoundManager.saveSoundPrefferences(this);
  }

  /**
   * ラジオボタンの押下イベント
   * 
   * @param group
   *        RadioGroup
   * @param checkedId
   *        R.id
   */
  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    SharedPreferences pref = getSharedPreferences("KEY_PREF_CREDIT", Context.MODE_PRIVATE);

    switch (checkedId) {
      case R.id.notification_on_button:
        pref.edit().putBoolean("KEY_NOTIFICATION_ENABLE", true).commit();
        // Switching on restarts the service so that a pending due time is checked again. Switching
        // off only writes the flag, which the service checks before each step.
        bonusNotification.startService(this);
        break;
      case R.id.notification_off_button:
        pref.edit().putBoolean("KEY_NOTIFICATION_ENABLE", false).commit();
        break;
    }
  }
}

/*
 * Shows three sliders that set the system, music and alarm stream volumes, plus a boost toggle
 * that raises streams to their maximum. The toggle state lives in bosstActive and is saved under
 * "bosstActive" in the same "MTPSpkAds" preferences AppRater uses, so onCreate can restore it and
 * boost again. Moving any slider switches the boost off. Each state change refreshes a status
 * line, an ongoing notification and an alarm that starts VolumeBoosterService. HfAds receives the
 * lifecycle calls and handles the back key.
 */
package media.tools.pro.speakerboosterpro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import hundred.five.tools.ads.HfAds;

import java.util.Calendar;

public class MainActivity extends Activity {
	/**
	 * All three slider listeners read this flag; while it is true, any slider change turns it off
	 * and saves false.
	 */
	protected Boolean bosstActive = false;
	protected Vibrator vib = null;
	private SeekBar ringVolumeBar = null;
	private SeekBar mediaVolumeBar = null;
	private SeekBar alarmVolumeBar = null;
	private SharedPreferences mySettings = null;
	private AudioManager audio = null;
	protected ImageView mySpeakers = null;
	private ImageView ringImg = null;
	private ImageView mediaImg = null;
	private ImageView alarmImg = null;
	private ImageView onOffBtn = null;
	private AppRater appRater = null;
	private HfAds hfAds = null;
	/**
	 * Lets the back key offer HfAds' app of the day at most once per activity instance.
	 */
	private boolean showAppOfTheDay = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // will hide the title
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide the status bar

		hfAds = new HfAds(this, null);
		setContentView(R.layout.activity_main);
		ringImg = (ImageView) findViewById(R.id.ringImageView);
		mediaImg = (ImageView) findViewById(R.id.mediaImageView);
		alarmImg = (ImageView) findViewById(R.id.alarmImageView);
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mySettings = getSharedPreferences("MTPSpkAds",Context.MODE_PRIVATE);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// audio must be fetched before initSliders, which reads stream volumes. initSliders must
		// also run before doBoost, which moves the bars.
		initSliders();
		appRater = new AppRater(this);
		bosstActive = mySettings.getBoolean("bosstActive", false);

		// onOffBtn is still null at this point. doBoost clears bosstActive while it moves the
		// sliders, so the listeners skip the branch that would touch the button.
		if (bosstActive) {
			doBoost();
		}

		onOffBtn = (ImageView) findViewById(R.id.onOffImageView);
		onOffBtn.setImageResource(bosstActive ? R.drawable.button_enabled : R.drawable.button_disabled);
		checkNotification();
		checkService();
		setDisplay(0);
		hfAds.onCreate();
		
		
	}

	protected void initSliders() {
		ringVolumeBar = (SeekBar) findViewById(R.id.ringSeekBar);
		int ringVol = audio.getStreamVolume(AudioManager.STREAM_SYSTEM);
		int ringMax = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		// The slider for ringing drives STREAM_SYSTEM, and its icon switches to the disabled image
		// at volume 0.
		ringImg.setImageResource(ringVol == 0 ? R.drawable.ringtone_disabled : R.drawable.ringtone_enabled);
		ringVolumeBar.setMax(ringMax);
		// Progress is set before the listener is attached, so loading the current volume does not
		// write it back or cancel the boost.
		ringVolumeBar.setProgress(ringVol);
		ringVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// This also runs for changes made in code, because fromUser is not checked; that is
			// why doBoost clears bosstActive first.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				audio.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, AudioManager.FLAG_PLAY_SOUND);

				if (bosstActive) {
					bosstActive = false;
					onOffBtn.setImageResource(R.drawable.button_disabled);
					Editor editor = mySettings.edit();
					editor.putBoolean("bosstActive", bosstActive);
					editor.commit();
				}

				checkNotification();
				checkService();
				// Mode 2 shows the system-stream level under the label "RING".
				setDisplay(2);
				ringImg.setImageResource(progress == 0 ? R.drawable.ringtone_disabled : R.drawable.ringtone_enabled);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Gives a short vibration when the user lets go of the slider.
				vib.vibrate(20);

			}
		});

		mediaVolumeBar = (SeekBar) findViewById(R.id.mediaSeekBar);
		int mediaVol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		int mediaMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mediaImg.setImageResource(mediaVol == 0 ? R.drawable.music_disabled : R.drawable.music_enabled);
		mediaVolumeBar.setMax(mediaMax);
		mediaVolumeBar.setProgress(mediaVol);
		mediaVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);

				if (bosstActive) {
					bosstActive = false;
					onOffBtn.setImageResource(R.drawable.button_disabled);
					Editor editor = mySettings.edit();
					editor.putBoolean("bosstActive", bosstActive);
					editor.commit();
				}

				checkNotification();
				checkService();
				setDisplay(1);
				mediaImg.setImageResource(progress == 0 ? R.drawable.music_disabled : R.drawable.music_enabled);

			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				vib.vibrate(20);

			}
		});

		alarmVolumeBar = (SeekBar) findViewById(R.id.alarmSeekBar);
		int alarmVol = audio.getStreamVolume(AudioManager.STREAM_ALARM);
		int alarmMax = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		alarmImg.setImageResource(alarmVol == 0 ? R.drawable.alarm_disabled : R.drawable.alarm_enabled);
		alarmVolumeBar.setMax(alarmMax);
		alarmVolumeBar.setProgress(alarmVol);
		alarmVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				audio.setStreamVolume(AudioManager.STREAM_ALARM, progress, AudioManager.FLAG_PLAY_SOUND);

				if (bosstActive) {
					bosstActive = false;
					onOffBtn.setImageResource(R.drawable.button_disabled);
					Editor editor = mySettings.edit();
					editor.putBoolean("bosstActive", bosstActive);
					editor.commit();
				}

				checkNotification();
				checkService();
				setDisplay(3);
				alarmImg.setImageResource(progress == 0 ? R.drawable.alarm_disabled : R.drawable.alarm_enabled);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				vib.vibrate(20);
			}
		});
	}

	/**
	 * Rewrites both labels. Mode 0 shows ON or OFF with a blank type; modes 1 to 3 show "current /
	 * max" for music, system and alarm, so music at 7 of 15 gives "7 / 15" and "MUSIC". Any other
	 * mode leaves both labels as they were.
	 */
	private void setDisplay(int mode) {
		TypefacedTextView value = (TypefacedTextView) findViewById(R.id.valueTextView);
		TypefacedTextView type = (TypefacedTextView) findViewById(R.id.typeTextView);
		switch (mode) {
		case 0:
			value.setText(bosstActive ? "ON" : "OFF");
			type.setText(" ");
			break;
		case 1:
			value.setText(audio.getStreamVolume(AudioManager.STREAM_MUSIC) + " / "
					+ audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			type.setText("MUSIC");
			break;
		case 2:
			value.setText(audio.getStreamVolume(AudioManager.STREAM_SYSTEM) + " / "
					+ audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
			type.setText("RING");
			break;
		case 3:
			value.setText(audio.getStreamVolume(AudioManager.STREAM_ALARM) + " / "
					+ audio.getStreamMaxVolume(AudioManager.STREAM_ALARM));
			type.setText("ALARM");
			break;
		}
	}

	/**
	 * Click handler for the toggle image. It flips and saves the state before boosting, then lets
	 * AppRater prompt, then refreshes the notification, the service alarm and the display.
	 */
	public void onOnOffClick(View view) {
		bosstActive = !bosstActive;
		onOffBtn.setImageResource(bosstActive ? R.drawable.button_enabled : R.drawable.button_disabled);
		vib.vibrate(50);
		Editor editor = mySettings.edit();
		editor.putBoolean("bosstActive", bosstActive);
		editor.commit();

		if (bosstActive) {
			this.doBoost();
		}

		appRater.doRate();
		checkNotification();
		checkService();
		setDisplay(0);
	}

	// Move all sliders to their maximum, then raise the remaining streams to max
	protected void doBoost() {
		bosstActive = false; // keep the slider listeners from switching the boost off
		alarmVolumeBar.setProgress(alarmVolumeBar.getMax());
		ringVolumeBar.setProgress(ringVolumeBar.getMax());
		mediaVolumeBar.setProgress(mediaVolumeBar.getMax());
		bosstActive = true;
		// These streams are set with FLAG_REMOVE_SOUND_AND_VIBRATE, so no feedback sound plays.
		// Music is raised only through its slider listener, which uses FLAG_PLAY_SOUND, and the
		// notification and ring streams have no slider at all.
		audio.setStreamVolume(AudioManager.STREAM_ALARM,
				audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
				audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		audio.setStreamVolume(AudioManager.STREAM_RING,
				audio.getStreamMaxVolume(AudioManager.STREAM_RING), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		audio.setStreamVolume(AudioManager.STREAM_SYSTEM,
				audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	/**
	 * Passes resume and pause on to HfAds so its state follows the activity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		hfAds.onResume();
		
	}
	
	@Override
	public void onBackPressed() {
	
		// The activity closes if the flag is already cleared or HfAds shows nothing. Otherwise
		// this press is used up and the next one closes it.
		if (!showAppOfTheDay || !hfAds.showAppOfTheDay()) {
			super.onBackPressed();
		} else {
			showAppOfTheDay = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		hfAds.onPause();
	}

	private void checkNotification() {
		NotificationManager notifier = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (bosstActive) {
			Notification notify = new Notification();
			notify.icon = R.drawable.ic_launcher;
			notify.when = System.currentTimeMillis();
			// FLAG_NO_CLEAR keeps the user from clearing the notification, and tapping it opens
			// SplashActivity. Reusing the fixed id replaces the earlier notification instead of
			// stacking a new one.
			notify.flags |= Notification.FLAG_NO_CLEAR;

			Intent toLaunch = new Intent(getBaseContext(), SplashActivity.class);
			PendingIntent intentBack = PendingIntent.getActivity(this, 0, toLaunch, 0);
			notify.setLatestEventInfo(this, "Speaker Booster Pro", "Booster enabled", intentBack);
			notifier.notify(710927, notify);

		} else {
			// Cancels every notification this app has posted, not only the boost one.
			notifier.cancelAll();
		}
	}

	/**
	 * Sets a one-shot RTC_WAKEUP alarm at the current time, so VolumeBoosterService starts right
	 * away. The PendingIntent is the same on every call, so each set replaces any pending alarm
	 * instead of adding one. This runs whether the boost is on or off.
	 */
	private void checkService() {
		Intent intent = new Intent(this, VolumeBoosterService.class);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	
		
	}

}

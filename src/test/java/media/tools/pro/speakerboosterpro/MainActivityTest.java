/*
 * Robolectric tests that drive MainActivity only through its views and then check what it left in
 * the emulated services: stream volumes in AudioManager, the "bosstActive" and "dontshowagain"
 * flags in the "MTPSpkAds" preferences, posted notifications, scheduled alarms and vibration
 * length. Each test builds its screens with open(), acts through clicks or seek bar listeners, and
 * reads results back through the small helpers. The service fields are looked up once per test
 * instance.
 */
package media.tools.pro.speakerboosterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("MTPSpkAds", Context.MODE_PRIVATE);
	private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * Shadows of the notification and alarm managers let tests count posted notifications and read
	 * the PendingIntent of each scheduled alarm.
	 */
	private final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	private MainActivity open() {
		// setup() takes the activity through create, start and resume, so anything onCreate posts
		// or schedules has already happened; each call makes a new screen, which the rate dialog
		// tests use to check per-screen behaviour.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static int image(MainActivity activity, int id) {
		// Compares by the resource id the drawable was loaded from, so callers pass R.drawable
		// constants rather than drawables.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertBar(MainActivity activity, int id, int progress, int max) {
		SeekBar bar = (SeekBar) activity.findViewById(id);
		assertEquals(max, bar.getMax());
		assertEquals(progress, bar.getProgress());
	}

	private long vibrated() {
		// Length in milliseconds of the last vibration requested; tests expect 20 for a slider
		// move and 50 for the toggle.
		return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	/**
	 * Performs a slide as a touch would, with setProgress between start and stop tracking, then
	 * checks the stream followed the bar and the display shows it; for example ring to 0 expects
	 * "0 / 7" and the name "RING".
	 */
	private void assertSlide(MainActivity activity, int id, int progress, int stream, String name, int icon, int image) {
		SeekBar bar = (SeekBar) activity.findViewById(id);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
		assertEquals(progress, audio.getStreamVolume(stream));
		assertEquals(progress + " / " + bar.getMax(), text(activity, R.id.valueTextView));
		assertEquals(name, text(activity, R.id.typeTextView));
		assertEquals(image, image(activity, icon));
	}

	@Test
	public void mainScreenShowsEachStreamVolume() {
		// The ring bar follows STREAM_SYSTEM, so it shows 0 of 7 below even though STREAM_RING is
		// 4.
		audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
		audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
		MainActivity activity = open();

		assertBar(activity, R.id.ringSeekBar, 0, 7);
		assertEquals(R.drawable.ringtone_disabled, image(activity, R.id.ringImageView));
		assertBar(activity, R.id.mediaSeekBar, 5, 15);
		assertEquals(R.drawable.music_enabled, image(activity, R.id.mediaImageView));
		assertBar(activity, R.id.alarmSeekBar, 3, 7);
		assertEquals(R.drawable.alarm_enabled, image(activity, R.id.alarmImageView));
		// With boost off the value text reads "OFF" instead of a volume.
		assertEquals("OFF", text(activity, R.id.valueTextView));
		TextView value = (TextView) activity.findViewById(R.id.valueTextView);
		// The shadow reports the asset path the typeface was created from as its family name.
		assertEquals("fonts/DejaVuSansMono.ttf",
				((ShadowTypeface) Shadow.extract(value.getTypeface())).getFontDescription().getFamilyName());
		assertEquals(R.drawable.button_disabled, image(activity, R.id.onOffImageView));
	}

	@Test
	public void movingSlidersSetsTheirStreamsAndEndsBoost() {
		// Boost is stored as on before opening, so onCreate posts the one notification counted
		// below.
		prefs.edit().putBoolean("bosstActive", true).commit();
		MainActivity activity = open();
		assertEquals(1, notifications.size());

		// Moving any slider ends the boost: flag cleared, button disabled, notification removed.
		assertSlide(activity, R.id.ringSeekBar, 0, AudioManager.STREAM_SYSTEM, "RING", R.id.ringImageView,
				R.drawable.ringtone_disabled);
		assertEquals(20, vibrated());
		assertFalse(prefs.getBoolean("bosstActive", true));
		assertEquals(R.drawable.button_disabled, image(activity, R.id.onOffImageView));
		assertEquals(0, notifications.size());

		// Music at 0 shows the disabled icon, while alarm at 2 keeps the enabled one.
		assertSlide(activity, R.id.mediaSeekBar, 0, AudioManager.STREAM_MUSIC, "MUSIC", R.id.mediaImageView,
				R.drawable.music_disabled);
		assertSlide(activity, R.id.alarmSeekBar, 2, AudioManager.STREAM_ALARM, "ALARM", R.id.alarmImageView,
				R.drawable.alarm_enabled);
	}

	@Test
	public void toggleTurnsBoostOn() {
		// An alarm stream whose maximum is not the system stream's
		ReflectionHelpers.setField(((Map<?, ?>) ReflectionHelpers.getField(shadowOf(audio), "streamStatus"))
				.get(AudioManager.STREAM_ALARM), "maxVolume", 9);
		MainActivity activity = open();
		// Removes the alarm set during onCreate, so the next read gets the one the click
		// schedules.
		alarms.getNextScheduledAlarm(); // the one onCreate set
		activity.findViewById(R.id.onOffImageView).performClick();

		assertTrue(prefs.getBoolean("bosstActive", false));
		assertEquals(50, vibrated());
		assertBar(activity, R.id.ringSeekBar, 7, 7);
		assertBar(activity, R.id.mediaSeekBar, 15, 15);
		assertBar(activity, R.id.alarmSeekBar, 9, 9);
		// Turning boost on raises all five streams to their own maxima, not only the three shown
		// on bars.
		for (int stream : new int[] { AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION,
				AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_MUSIC }) {
			assertEquals(audio.getStreamMaxVolume(stream), audio.getStreamVolume(stream));
		}
		Notification notification = notifications.getNotification(710927);
		assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
		assertEquals("Speaker Booster Pro", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Booster enabled", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(SplashActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The service alarm fires within a second of now, that is, straight away.
		assertTrue(Math.abs(System.currentTimeMillis() - alarm.getTriggerAtMs()) < 1000);
		assertEquals(VolumeBoosterService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals("ON", text(activity, R.id.valueTextView));
	}

	@Test
	public void toggleTurnsBoostOffAndLeavesVolumes() {
		// Starts with boost on, so the click below turns it off.
		prefs.edit().putBoolean("bosstActive", true).commit();
		MainActivity activity = open();
		alarms.getNextScheduledAlarm();
		activity.findViewById(R.id.onOffImageView).performClick();

		assertFalse(prefs.getBoolean("bosstActive", true));
		assertEquals(0, notifications.size());
		// Volumes stay at their boosted levels; turning off only clears the flag, the notification
		// and the display, and still schedules the service.
		assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(VolumeBoosterService.class.getName(),
				shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		assertEquals("OFF", text(activity, R.id.valueTextView));
		assertEquals(R.drawable.button_disabled, image(activity, R.id.onOffImageView));
	}

	@Test
	public void savedBoostIsAppliedOnOpen() {
		prefs.edit().putBoolean("bosstActive", true).commit();
		MainActivity activity = open();

		// A stored boost is applied as soon as the screen opens, before any click.
		assertBar(activity, R.id.ringSeekBar, 7, 7);
		assertBar(activity, R.id.mediaSeekBar, 15, 15);
		assertBar(activity, R.id.alarmSeekBar, 7, 7);
		assertEquals(R.drawable.button_enabled, image(activity, R.id.onOffImageView));
		assertEquals("ON", text(activity, R.id.valueTextView));
	}

	@Test
	public void rateDialogOpensTheStoreOnceLoved() {
		MainActivity activity = open();
		// The first toggle click on a screen also shows the rate dialog, with its other-app button
		// hidden.
		activity.findViewById(R.id.onOffImageView).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, dialog.findViewById(R.id.another_cool_app_btn).getVisibility());

		dialog.findViewById(R.id.i_love_it).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=media.tools.pro.speakerboosterpro", market.getDataString());
		assertTrue(prefs.getBoolean("dontshowagain", false));
		assertFalse(dialog.isShowing());

		// A fresh screen then shows no dialog, so the shown count stays at 1.
		open().findViewById(R.id.onOffImageView).performClick();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void rateDialogLaterClosesAndShowsOncePerScreen() {
		MainActivity activity = open();
		activity.findViewById(R.id.onOffImageView).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// "Maybe later" closes the dialog without starting any activity.
		dialog.findViewById(R.id.maybe_later).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A second click on the same screen shows no new dialog, but a new screen shows one again,
		// giving two in all.
		activity.findViewById(R.id.onOffImageView).performClick();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		open().findViewById(R.id.onOffImageView).performClick();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void backLeavesAtOnce() {
		MainActivity activity = open();
		// No dialog or delay: a single back press finishes the screen.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}

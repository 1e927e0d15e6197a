/*
 * Tests VolumeBoosterService as the alarm would start it: each test has its own MainActivity,
 * toggles boost with clicks, then builds the service from the intent held by the next scheduled
 * alarm. Service state is read back through its private equalizer field, the music stream volume
 * and the alarms it schedules.
 */
package media.tools.pro.speakerboosterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VolumeBoosterServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

	private Intent scheduled() {
		// Peeks rather than removes, so repeated calls keep returning the next alarm until a later
		// schedule replaces it.
		return shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
	}

	private ServiceController<VolumeBoosterService> start() {
		return Robolectric.buildService(VolumeBoosterService.class, scheduled()).create();
	}

	private static Equalizer equalizer(ServiceController<VolumeBoosterService> service) {
		// Reads the field by name, so renaming it in the service breaks these tests.
		return ReflectionHelpers.getField(service.get(), "equalizer");
	}

	@Test
	public void boostOnRaisesEqualizerAndMusicAndComesBack() {
		activity.findViewById(R.id.onOffImageView).performClick();
		// Music is lowered to 1 so that finding 15 afterwards proves the service raised it.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		long scheduledAt = alarms.peekNextScheduledAlarm().getTriggerAtMs();
		ServiceController<VolumeBoosterService> service = start();
		Equalizer equalizer = equalizer(service);
		// Sets the emulated equalizer's level range to -1500..1500 as two shorts in native order,
		// after create but before startCommand, so the run below sees that range; each band is
		// then expected at the upper end, 1500.
		equalizer.setParameter(Equalizer.PARAM_LEVEL_RANGE,
				ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500).array());
		service.startCommand(0, 1);

		for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
			assertEquals(1500, equalizer.getBandLevel(band));
		}
		assertTrue(equalizer.getEnabled());
		assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		long delay = alarms.peekNextScheduledAlarm().getTriggerAtMs() - scheduledAt;
		// The service schedules its next run about ten seconds after the previous alarm, between
		// 10000 and 10999 ms later.
		assertTrue(delay >= 10000 && delay < 11000);
		assertEquals(VolumeBoosterService.class.getName(), scheduled().getComponent().getClassName());
	}

	@Test
	public void boostOffDisablesEqualizerAndStops() {
		activity.findViewById(R.id.onOffImageView).performClick();
		// First run happens with boost on; the second click turns it off and schedules the service
		// again.
		ServiceController<VolumeBoosterService> service = start().startCommand(0, 1);
		activity.findViewById(R.id.onOffImageView).performClick();
		long scheduledAt = alarms.peekNextScheduledAlarm().getTriggerAtMs();
		service.withIntent(scheduled()).startCommand(0, 2);

		assertFalse(equalizer(service).getEnabled());
		// After the off run the equalizer is disabled and the one alarm keeps its old trigger
		// time, so the service scheduled no further run.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(scheduledAt, alarms.peekNextScheduledAlarm().getTriggerAtMs());
	}
}

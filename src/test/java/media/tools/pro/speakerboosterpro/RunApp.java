/*
 * Steps through the launch chain, each turn draining the main looper so posted delays fire, such
 * as the splash's one second, then building whatever activity the last one started, until
 * MainActivity is reached. It then prints the display's value and type text and each bar's
 * progress out of its maximum.
 */
package media.tools.pro.speakerboosterpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The run command (README): opens the app from its launcher intent, follows it to the main screen
 * and prints what that shows. It asserts nothing, so the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = start(intent);
		// If an activity in the chain starts nothing, getNextStartedActivity gives null and start
		// fails on it rather than looping forever.
		while (!(activity instanceof MainActivity)) {
			shadowOf(Looper.getMainLooper()).runToEndOfTasks();
			activity = start(shadowOf(activity).getNextStartedActivity());
		}
		System.out.println("display: " + text(activity, R.id.valueTextView) + " " + text(activity, R.id.typeTextView));
		print(activity, "RING (STREAM_SYSTEM)", R.id.ringSeekBar);
		print(activity, "MUSIC (STREAM_MUSIC)", R.id.mediaSeekBar);
		print(activity, "ALARM (STREAM_ALARM)", R.id.alarmSeekBar);
	}

	private static Activity start(Intent intent) throws Exception {
		// Needs an explicit component in the intent; the built activity receives the intent it was
		// started with.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void print(Activity activity, String stream, int id) {
		SeekBar bar = (SeekBar) activity.findViewById(id);
		System.out.println(stream + ": " + bar.getProgress() + " of " + bar.getMax());
	}
}

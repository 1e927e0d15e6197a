/*
 * Checks the launch path: the launcher intent names SplashActivity, the splash shows the launcher
 * icon, and once its posted task runs it starts MainActivity and finishes.
 */
package media.tools.pro.speakerboosterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Test
	public void launcherShowsSplashThenOpensMainScreen() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// The first child of the content frame is the root of splash_layout, expected to be a lone
		// ImageView.
		ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
		ImageView icon = (ImageView) content.getChildAt(0);
		assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Runs the delayed task at once by advancing the emulated clock, without waiting a real
		// second.
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}

/*
 * Stand-in for the maker's ad library, which no registry serves: it shows no ads and has no app
 * of the day. Only the members MainActivity calls.
 */
package hundred.five.tools.ads;

import android.app.Activity;

public class HfAds {
	public HfAds(Activity activity, Object listener) {
	}

	public void onCreate() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public boolean showAppOfTheDay() {
		return false;
	}
}

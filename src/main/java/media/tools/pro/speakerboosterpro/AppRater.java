/*
 * Decides when to show a rate-this-app dialog and keeps its counters in the "MTPSpkAds"
 * preferences file. doRate adds one to a saved launch count, checks it and the saved first-launch
 * time against the two thresholds, and calls showRateDialog when both are met. The dialog's first
 * button opens the store page and sets "dontshowagain", after which every later doRate returns at
 * once.
 */
package media.tools.pro.speakerboosterpro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 0;
	private final static int LAUNCHES_UNTIL_PROMPT = 0;
	/**
	 * Guard for this instance only: once the dialog has been shown, this object never shows it
	 * again, even if the preferences would allow it.
	 */
	private Boolean showDialog = true;

	private Context context;
	private SharedPreferences prefs;

	public AppRater(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("MTPSpkAds", Context.MODE_PRIVATE);
	}

	/**
	 * Returns false when the dialog was just shown or the launch count is below its threshold, and
	 * true otherwise. Both thresholds are 0 and "date_firstlaunch" defaults to 0, so the time test
	 * becomes now >= 0 + 0 and the first call on a fresh install shows the dialog.
	 */
	public Boolean doRate() {
		if (!showDialog || prefs.getBoolean("dontshowagain", false)) {
			return true;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		editor.commit();

		// Wait at least n launches before opening
		if (launch_count < LAUNCHES_UNTIL_PROMPT) {
			return false;
		}

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(editor);
				// This is overwritten each time the dialog appears, so the day wait counts from
				// the latest prompt.
				editor.putLong("date_firstlaunch", System.currentTimeMillis());
				editor.commit();
				showDialog = false;
				return false;
			}
		}

		return true;
	}

	public void showRateDialog(final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_dialog);

		Button iloveitButton = (Button) dialog.findViewById(R.id.i_love_it);
		iloveitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a market: URI from this app's package name, then sets "dontshowagain" so
				// doRate stops prompting.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + context.getPackageName())));
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("dontshowagain", true);
				editor.commit();
				dialog.dismiss();
			}
		});

		Button laterButton = (Button) dialog.findViewById(R.id.maybe_later);
		laterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button anotherBtn = (Button) dialog.findViewById(R.id.another_cool_app_btn);
		// The third button is hidden, so only the two handlers above can be reached.
		anotherBtn.setVisibility(View.GONE);
		
		dialog.show();
	}
}

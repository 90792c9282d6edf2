/*
 * Sends back presses to finish() for any subclass that does not override onBackPressed itself, so
 * closing work placed in finish() runs.
 */
package lanbetra.mtsoundsleep.deluxe;

import android.app.Activity;

/**
 * Common superclass of the app's screens.
 */
public class BaseActivity extends Activity {

	/**
	 * The screens do their closing work in finish(), which back reached on the Android versions
	 * they were written for; newer versions close or hide a task's first screen without it.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}

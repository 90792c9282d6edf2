/*
 * Starts the main screen as the host does, records every controller it builds and runs the main
 * looper for tests. start() fixes sound length, resets a static flag and waits for the licence
 * answer dialog; closeAll() destroys whatever is still alive.
 */
package lanbetra.mtsoundsleep.deluxe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the main screen as the host does and runs the main looper.
 */
public final class App {
	/** How long the host's stand-in decoder says each sound lasts. */
	public static int soundMillis = 600_000;
	private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

	public static ActivityController<MainActivity> start() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(soundMillis, 0));
		// The static survives between tests in one JVM, so it is reset before every start.
		com.drasatia.esp.MainActivity.ischenge = false;
		// Kept so the wait can tell the new answer dialog from one an earlier start left behind.
		Dialog before = ShadowDialog.getLatestDialog();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.setup().windowFocusChanged(true);
		started.add(controller);
		// The licence check answers from a Timer thread through the main looper.
		for (int i = 0; i < 300 && !licenceAnswered(before); i++) {
			sleep(10);
			idle();
		}
		return controller;
	}

	/**
	 * Closes the main screens a test started.
	 */
	public static void closeAll() {
		for (ActivityController<MainActivity> controller : started) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		started.clear();
	}

	private static boolean licenceAnswered(Dialog before) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Answered means a newer dialog exists that is not the waiting ProgressDialog.
		return dialog != before && !(dialog instanceof ProgressDialog);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}

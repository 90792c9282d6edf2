/*
 * Renders the started main screen into a bitmap with native graphics, overlays the latest dialog
 * centred on top and lists visible text, so the result can be checked by eye. The loops give timer
 * threads time to post their results before the tap.
 */
package lanbetra.mtsoundsleep.deluxe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app the way its host does: MainActivity is created, started, resumed and given
 * window focus, then the main looper runs for a few seconds and the screen is tapped. Prints what is on screen and saves
 * target/start.png. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The host decodes no sound: each track is taken to last ten minutes.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup()
				.windowFocusChanged(true).get();
		// Real sleep lets Timer threads run; idleFor then advances the paused looper by the same
		// 100 ms so posted and delayed work executes, about three seconds in all.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// A tap brings back the panels that hide while the screen is idle.
		View screen = activity.getWindow().getDecorView();
		// Down and up at x=10, y=300 form a tap near the screen's left edge.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
		// Two seconds of looper time let work posted by the tap complete before drawing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("== screen ==");
		print(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog lives in its own window, not in the decor view, so it is drawn separately; the
		// translate centres it, e.g. a 400-wide dialog on a 480-wide screen shifts 40 px.
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			System.out.println("== dialog ==");
			print(top);
			canvas.translate((screen.getWidth() - top.getWidth()) / 2f,
					(screen.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	private static void print(View view) {
		// Skips invisible or gone views with their whole subtree, so hidden panels add no text.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

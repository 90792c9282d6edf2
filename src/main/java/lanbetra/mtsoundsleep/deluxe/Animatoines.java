/*
 * Builds the four horizontal slide animations used to swap background pages. Each public factory
 * passes start and end offsets, in parent widths, to slide, so a paired in and out animation moves
 * in one direction at the same 500 ms pace.
 */
package lanbetra.mtsoundsleep.deluxe;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for the background flipper: a new page comes in from one side while the old
 * one leaves on the other.
 */
public class Animatoines {

	public static Animation inFromRightAnimation() {
		return slide(1.0f, 0.0f);
	}

	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation outToRightAnimation() {
		return slide(0.0f, 1.0f);
	}

	/**
	 * Moves horizontally by parent widths, e.g. 1.0 to 0.0 slides in from the right edge.
	 */
	private static Animation slide(float fromX, float toX) {
		// Both vertical offsets are zero, so only the x coordinate moves.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		return animation;
	}
}

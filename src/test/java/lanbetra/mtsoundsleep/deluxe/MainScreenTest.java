/*
 * Robolectric tests for the main player screen: track choice and wrapping, play and stop, the
 * track list, play modes and end-of-track behaviour, the volume bar, the options menu, the
 * settings screen and idle panel hiding. Tests start through MainScreenCase, and assertPlaying
 * checks that title, list box, play button, media player and environment players agree on one
 * track. SetActivity statics and shared preferences carry state across a restart, so tests relying
 * on them set them first.
 */
package lanbetra.mtsoundsleep.deluxe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.drasatia.esp.Sounds;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MainScreenCase {

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String title(int track) {
		return activity.getString(com.drasatia.esp.LiteOrFullDate.mainSoundTitle[track]);
	}

	private View row(int track) {
		return ((ViewGroup) activity.findViewById(R.id.layout)).getChildAt(track);
	}

	private CheckBox listBox(int track) {
		return (CheckBox) row(track).findViewById(R.id.play_checkbox);
	}

	/**
	 * currentMediaPlayer is the main track's player, apart from the environment players Sounds
	 * reads.
	 */
	private boolean playing() {
		return activity.currentMediaPlayer.isPlaying();
	}

	private static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/**
	 * The flipper's current child is the background page; its drawable's resource id names the
	 * track's image.
	 */
	private int background() {
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.backgroundViewFlipper);
		return resId(((ImageView) flipper.getCurrentView()).getDrawable());
	}

	/**
	 * The environment check compares with defaltplay directly, so it fails when a saved mix
	 * differs from the defaults.
	 */
	private void assertPlaying(int track) {
		assertEquals(title(track), text(R.id.musicnametext));
		assertTrue(listBox(track).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.playbutton)).isChecked());
		assertTrue(playing());
		assertArrayEquals(Sounds.defaults(track), Sounds.playing());
	}

	/**
	 * Down and up 200 px apart at y=250, 50 ms apart; right to left moves to the next track, left
	 * to right to the previous.
	 */
	private void swipe(float fromX, float toX) {
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 250, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 250, 0));
	}

	/**
	 * Opens the mode dialog, clicks one row and returns the dialog for further checks or
	 * dismissal.
	 */
	private Dialog chooseMode(int row) {
		click(R.id.modeChecBox);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(row).performClick();
		return dialog;
	}

	@Test
	public void startShowsTheSavedTrackAndPlaysItUnderTheLicenceDialog() {
		// A saved currentMusicIndex of 2 must select, show and play the third track on start, with
		// the order label and off in the time label, while the licence dialog stays on top.
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
				.edit().putInt("currentMusicIndex", 2).commit();
		start();
		assertPlaying(2);
		assertEquals(R.drawable.images3, background());
		assertEquals(activity.getString(R.string.order), text(R.id.modetext));
		assertEquals(activity.getString(R.string.off), text(R.id.timetext));
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(licence.isShowing());
		assertEquals(activity.getString(R.string.unlicensed_dialog_title), shadowOf(licence).getTitle());
	}

	@Test
	public void playButtonStopsAndRestartsTheTrackAndItsListBoxFollows() {
		start();
		// The play button toggles the main player and the list row's box together.
		click(R.id.playbutton);
		assertFalse(playing());
		assertFalse(listBox(0).isChecked());
		click(R.id.playbutton);
		assertPlaying(0);
	}

	@Test
	public void backTwiceClosesAndTheNextStartRestoresTheState() {
		start();
		click(R.id.nextframe);
		// Random mode, volume 80, hiding off and idle choice 2 are set before exit so the next
		// start can be checked to restore each.
		chooseMode(R.id.random);
		((SeekBar) activity.findViewById(R.id.musicProgress)).setProgress(80);
		SetActivity.isAnimationPlay = false;
		SetActivity.animationModeIndex = 2;
		// The first back only shows the exit toast; the second finishes.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.exit_messege), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// After destroy the panel timer is cancelled, which makes schedule throw
		// IllegalStateException.
		Timer panelTimer = ReflectionHelpers.getField(activity, "closeWindowTimer");
		assertThrows(IllegalStateException.class, () -> panelTimer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));

		// The statics are set to other values so the restore from storage is visible.
		SetActivity.isAnimationPlay = true;
		SetActivity.animationModeIndex = 0;
		start();
		assertPlaying(1);
		assertEquals(activity.getString(R.string.random), text(R.id.modetext));
		assertEquals(80, ((SeekBar) activity.findViewById(R.id.musicProgress)).getProgress());
		assertFalse(SetActivity.isAnimationPlay);
		assertEquals(2, SetActivity.animationModeIndex);
	}

	@Test
	public void nextPreviousAndSwipeChangeTheTrackAndWrap() {
		start();
		// From track 0 previous wraps to 7 and next from 7 wraps to 0; the background follows.
		click(R.id.prvframe);
		assertPlaying(7);
		assertEquals(R.drawable.images8, background());
		click(R.id.nextframe);
		assertPlaying(0);
		assertEquals(R.drawable.images1, background());
		// Swiping from x 250 to 50 goes forward, the reverse goes back.
		swipe(250, 50);
		assertPlaying(1);
		swipe(50, 250);
		assertPlaying(0);
	}

	@Test
	public void whileStoppedNextOnlyMovesTheIndexAndPlayStartsThatTrack() {
		start();
		click(R.id.playbutton);
		// While stopped, two nexts move to track 2 without starting it or checking its box; play
		// then starts track 2.
		click(R.id.nextframe);
		click(R.id.nextframe);
		assertEquals(title(2), text(R.id.musicnametext));
		assertFalse(playing());
		assertFalse(listBox(2).isChecked());
		click(R.id.playbutton);
		assertPlaying(2);
	}

	@Test
	public void trackListShowsTheRowsAndPlaysTheTappedOne() {
		start();
		// Tapping the title opens the list of all eight tracks.
		click(R.id.musicnametext);
		View list = activity.findViewById(R.id.musiclistview);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(8, ((ViewGroup) activity.findViewById(R.id.layout)).getChildCount());
		View row = row(3);
		assertEquals(title(3), ((TextView) row.findViewById(R.id.text_title)).getText().toString());
		assertEquals(R.drawable.music_icon_3,
				resId(((ImageView) row.findViewById(R.id.play_icon)).getDrawable()));
		TextView content = (TextView) row.findViewById(R.id.text_content);
		// open_checkbox toggles the description between visible and gone.
		row.findViewById(R.id.open_checkbox).performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(activity.getString(R.string.music_content_4), content.getText().toString());
		row.findViewById(R.id.open_checkbox).performClick();
		assertEquals(View.GONE, content.getVisibility());

		// Tapping a row plays that track, unchecks the old row, enables only the new row's mixer
		// button and closes the list, which is gone after one second of looper time.
		row.findViewById(R.id.musicitem).performClick();
		assertPlaying(3);
		assertFalse(listBox(0).isChecked());
		assertTrue(row.findViewById(R.id.setmixer).isEnabled());
		assertFalse(row(0).findViewById(R.id.setmixer).isEnabled());
		assertFalse(((CheckBox) activity.findViewById(R.id.openmusiclist)).isChecked());
		App.idleFor(1000);
		assertEquals(View.GONE, list.getVisibility());

		// The row's mixer button starts the mixer screen of the com.drasatia.esp package.
		row.findViewById(R.id.setmixer).performClick();
		assertEquals(com.drasatia.esp.MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backClosesAnOpenTrackListInsteadOfExiting() {
		start();
		click(R.id.openmusiclist);
		// With the list open, back only closes it: no toast and no finish.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) activity.findViewById(R.id.openmusiclist)).isChecked());
		App.idleFor(1000);
		assertEquals(View.GONE, activity.findViewById(R.id.musiclistview).getVisibility());
	}

	@Test
	public void modeDialogHighlightsTheChosenRowAndUpdatesTheLabel() {
		start();
		int selected = activity.getResources().getColor(R.drawable.modeselecttrue);
		int unselected = activity.getResources().getColor(R.drawable.modeselectfalse);
		// The chosen row gets the selected colour and its _true icon, the others keep the plain
		// icon and unselected colour, and the label takes the mode's name and icon.
		Dialog dialog = chooseMode(R.id.random);
		assertEquals(unselected, ((TextView) dialog.findViewById(R.id.textorder)).getCurrentTextColor());
		assertEquals(R.drawable.order, resId(((ImageView) dialog.findViewById(R.id.order_i)).getDrawable()));
		assertEquals(selected, ((TextView) dialog.findViewById(R.id.textrandom)).getCurrentTextColor());
		assertEquals(R.drawable.random_true,
				resId(((ImageView) dialog.findViewById(R.id.random_i)).getDrawable()));
		TextView label = (TextView) activity.findViewById(R.id.modetext);
		assertEquals(activity.getString(R.string.random), label.getText().toString());
		assertEquals(R.drawable.random, resId(label.getCompoundDrawables()[0]));
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theModeDecidesWhatFollowsTheEndOfATrack() {
		// Track 6 loads with the ten-minute length; after next, track 7 loads with one second, so
		// idleFor(1000) reaches its end.
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
				.edit().putInt("currentMusicIndex", 6).putBoolean("SetActivity.isAnimationPlay", false).commit();
		start();
		// Tracks loaded from here on last one second.
		App.soundMillis = 1000;
		try {
			click(R.id.nextframe);
			// In order mode the end of the last track stops playback instead of wrapping.
			App.idleFor(1000);
			assertFalse("in order stops after the last track", playing());
			assertEquals(title(7), text(R.id.musicnametext));
			// Next while stopped there plays the first track; stop and step back to the last again.
			click(R.id.nextframe);
			click(R.id.playbutton);
			assertPlaying(0);
			click(R.id.playbutton);
			click(R.id.prvframe);

			// repeat_2 wraps the list: track 7 ending plays track 0.
			chooseMode(R.id.repeat_2).dismiss();
			click(R.id.playbutton);
			App.idleFor(1000);
			assertPlaying(0);

			// Switched to order mid-track, track 0 ends and track 1 follows.
			chooseMode(R.id.order).dismiss();
			App.idleFor(1000);
			assertPlaying(1);

			// repeat_1 replays the same track, so after two and a half lengths it is still track
			// 1.
			chooseMode(R.id.repeat_1).dismiss();
			App.idleFor(2500);
			assertPlaying(1);

			// single ends playback when the track ends and unchecks the play button.
			chooseMode(R.id.single).dismiss();
			App.idleFor(1000);
			assertFalse(playing());
			assertFalse(((CheckBox) activity.findViewById(R.id.playbutton)).isChecked());

			// The random pick is unknown, so the check uses whatever index the screen chose.
			chooseMode(R.id.random).dismiss();
			click(R.id.playbutton);
			App.idleFor(1000);
			assertPlaying(activity.currentMusicIndex);
		} finally {
			// Restored in finally so later tests load the ten-minute length even if an assertion
			// fails.
			App.soundMillis = 600_000;
		}
	}

	@Test
	public void volumeBarSetsTheMusicStreamVolume() {
		start();
		SeekBar bar = (SeekBar) activity.findViewById(R.id.musicProgress);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(50, bar.getProgress());
		// Progress is a percentage of the stream maximum truncated to int, e.g. max 15 at 50 gives
		// 7.
		assertEquals((int) (max / 100.0f * 50), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		bar.setProgress(80);
		assertEquals((int) (max / 100.0f * 80), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void optionsMenuOpensProductsAboutInfoAndSettings() {
		start();
		ShadowActivity screen = shadowOf(activity);
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());
		assertEquals(activity.getString(R.string.set), menu.getItem(3).getTitle().toString());
		// Item 8 opens the products page, 5 the about dialog whose neutral button opens the
		// homepage and negative closes it, 10 the info screen and 1 SetActivity.
		screen.clickMenuItem(8);
		assertEquals("http://homepage.example/products.php", screen.getNextStartedActivity().getDataString());
		screen.clickMenuItem(5);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.about_Name), shadowOf(about).getTitle());
		about.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		App.idle();
		assertEquals("http://homepage.example", screen.getNextStartedActivity().getDataString());
		screen.clickMenuItem(5);
		about = ShadowAlertDialog.getLatestAlertDialog();
		about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertFalse(about.isShowing());
		screen.clickMenuItem(10);
		assertEquals(InfoActvity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
		screen.clickMenuItem(1);
		assertEquals(SetActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Clicks the list row holding this preference object as a user would; fails if it is not
	 * listed.
	 */
	private static void clickPreference(SetActivity settings, Preference preference) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == preference) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		fail("no row for " + preference.getKey());
	}

	@Test
	public void settingsTurnPanelHidingOnAndOffAndPickTheIdleTime() {
		SetActivity.isAnimationPlay = true;
		SetActivity.animationModeIndex = 0;
		SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
		CheckBoxPreference hiding = (CheckBoxPreference) settings.findPreference("animationEnbled");
		Preference idleTime = settings.findPreference("setSlideTime");
		assertTrue(hiding.isChecked());
		// Unchecking hiding clears SetActivity.isAnimationPlay, switches title and summary to
		// their false strings and disables the idle-time choice.
		clickPreference(settings, hiding);
		assertFalse(SetActivity.isAnimationPlay);
		assertFalse(hiding.isChecked());
		assertEquals(settings.getString(R.string.titleAnimationPlayfalse), hiding.getTitle().toString());
		assertEquals(settings.getString(R.string.setAnimationPlayfalse), hiding.getSummary().toString());
		assertFalse(idleTime.isEnabled());
		clickPreference(settings, hiding);
		assertTrue(SetActivity.isAnimationPlay);
		assertEquals(settings.getString(R.string.titleAnimationPlaytrue), hiding.getTitle().toString());
		assertTrue(idleTime.isEnabled());

		// The idle time comes from a three-item list; choosing item 2 stores 2 in
		// animationModeIndex.
		clickPreference(settings, idleTime);
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(3, choices.getCount());
		assertEquals(settings.getResources().getStringArray(R.array.animationtime)[2], choices.getItemAtPosition(2));
		shadowOf(choices).performItemClick(2);
		assertEquals(2, SetActivity.animationModeIndex);
	}

	/**
	 * Up to 50 rounds of 100 ms real sleep and a looper idle, about five seconds, until
	 * isDisplayWindows equals shown.
	 */
	private void waitForPanels(boolean shown) {
		for (int i = 0; i < 50 && activity.isDisplayWindows != shown; i++) {
			App.sleep(100);
			App.idle();
		}
	}

	@Test
	public void panelsHideAfterTheIdleTimeAndComeBackOnATouch() {
		SetActivity.isAnimationPlay = true;
		SetActivity.animationModeIndex = 0;
		start();
		View up = activity.findViewById(R.id.upWindows);
		View down = activity.findViewById(R.id.downWindows);
		// Backdating prevSystemTime by six seconds lets the hiding check see the screen as idle
		// without waiting.
		activity.prevSystemTime = System.currentTimeMillis() - 6000;
		waitForPanels(false);
		// Seven more seconds of looper time let posted hiding work complete before visibility is
		// checked.
		App.idleFor(7000);
		assertEquals(View.GONE, up.getVisibility());
		assertEquals(View.GONE, down.getVisibility());
		assertEquals(View.INVISIBLE, activity.mixerButton.getVisibility());

		// A single down event brings all three back at once.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 250, 0));
		assertEquals(View.VISIBLE, up.getVisibility());
		assertEquals(View.VISIBLE, down.getVisibility());
		assertEquals(View.VISIBLE, activity.mixerButton.getVisibility());

		// With hiding off, the same backdating and waiting leave the panels shown.
		SetActivity.isAnimationPlay = false;
		activity.prevSystemTime = System.currentTimeMillis() - 6000;
		App.sleep(1500);
		App.idleFor(7000);
		assertTrue(activity.isDisplayWindows);
		assertEquals(View.VISIBLE, up.getVisibility());
	}
}

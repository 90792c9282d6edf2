/*
 * Robolectric tests for the environment-sound mixer, opened from the main screen's mixer button.
 * Each test starts the main screen through App, follows the mixer intent into a second controller,
 * then drives rows, the all box, save, reset and close while reading the shared SoundPlayerTask
 * players through Sounds. App.closeAll in the After method destroys the main screens between
 * tests.
 */
package com.drasatia.esp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import lanbetra.mtsoundsleep.deluxe.App;
import lanbetra.mtsoundsleep.deluxe.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MixerTest {
	/**
	 * Main screen of the other package; the simple name MainActivity below is the mixer screen of
	 * this package.
	 */
	ActivityController<lanbetra.mtsoundsleep.deluxe.MainActivity> main;
	ActivityController<MainActivity> mixer;

	@After
	public void closeScreens() {
		App.closeAll();
	}

	private void startMain() {
		main = App.start();
	}

	/**
	 * The click only records an intent in Robolectric; building an activity from
	 * getNextStartedActivity is what actually starts the mixer with that intent's extras.
	 */
	private MainActivity openMixer() {
		main.get().findViewById(R.id.mixer).performClick();
		mixer = Robolectric.buildActivity(MainActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		return mixer.get();
	}

	/**
	 * Rows in R.id.layout follow EnvironmentSound order, so child i is environment sound i and its
	 * column in the default tables.
	 */
	private View row(int sound) {
		return ((ViewGroup) mixer.get().findViewById(R.id.layout)).getChildAt(sound);
	}

	private CheckBox box(int sound) {
		return (CheckBox) row(sound).findViewById(R.id.playbox);
	}

	private void click(int id) {
		mixer.get().findViewById(id).performClick();
	}

	/**
	 * Works on a copy so the shared defaltplay row from Sounds.defaults is never changed; e.g.
	 * {F,F,T} with sound 0 on gives {T,F,T}.
	 */
	private static boolean[] only(boolean[] row, int sound, boolean on) {
		boolean[] copy = row.clone();
		copy[sound] = on;
		return copy;
	}

	/**
	 * Resource id the main screen's mixer button background was created from: e_button_on or
	 * e_button_off in these tests.
	 */
	private int mixerButtonLook() {
		return shadowOf(main.get().mixerButton.getBackground()).getCreatedFromResId();
	}

	@Test
	public void mixerShowsTheTrackSoundsAndEachRowPlaysPausesAndSetsItsVolume() {
		startMain();
		MainActivity screen = openMixer();
		assertEquals(screen.getString(R.string.music_title_1),
				((TextView) screen.findViewById(R.id.title)).getText().toString());
		assertEquals(14, ((ViewGroup) screen.findViewById(R.id.layout)).getChildCount());
		assertEquals(screen.getResources().getStringArray(R.array.emusicnames)[2],
				((TextView) row(2).findViewById(R.id.playName)).getText().toString());
		assertTrue(box(2).isChecked());
		assertEquals("Vol. 60%", ((TextView) row(2).findViewById(R.id.volumview)).getText().toString());
		// Opening the mixer for track 0 leaves exactly its default sounds playing, e.g. sound 2 at
		// 60%.
		assertArrayEquals(Sounds.defaults(0), Sounds.playing());

		box(0).performClick();
		assertArrayEquals(only(Sounds.defaults(0), 0, true), Sounds.playing());
		((SeekBar) row(0).findViewById(R.id.volumsize)).setProgress(45);
		assertEquals(0.45f, SoundPlayerTask.soundPlayers[0].getVolume(), 0.001f);
		assertEquals("Vol. 45%", ((TextView) row(0).findViewById(R.id.volumview)).getText().toString());
		box(2).performClick();
		assertArrayEquals(only(only(Sounds.defaults(0), 0, true), 2, false), Sounds.playing());
		assertFalse(row(2).findViewById(R.id.volumsize).isEnabled());
	}

	@Test
	public void allBoxTurnsEverySoundOffAndBackToTheSavedRow() {
		startMain();
		MainActivity screen = openMixer();
		assertEquals(R.xml.e_button_on, mixerButtonLook());
		// Turning the all box off stops every player and disables rows and reset; the main
		// screen's button look only changes once the looper runs, hence App.idle before checking
		// it.
		click(R.id.allset);
		assertArrayEquals(new boolean[14], Sounds.playing());
		assertFalse(box(2).isEnabled());
		assertFalse(screen.findViewById(R.id.reset).isEnabled());
		assertEquals(screen.getString(R.string.notify_1), ShadowToast.getTextOfLatestToast());
		App.idle();
		assertEquals(R.xml.e_button_off, mixerButtonLook());
		// Turning it back on restores the track's current row, here the defaults.
		click(R.id.allset);
		assertArrayEquals(Sounds.defaults(0), Sounds.playing());
		assertTrue(box(2).isEnabled());
		assertEquals(screen.getString(R.string.notify_0), ShadowToast.getTextOfLatestToast());
		App.idle();
		assertEquals(R.xml.e_button_on, mixerButtonLook());
	}

	@Test
	public void saveKeepsTheRowForThisTrackAndCloseDropsWhatWasNotSaved() {
		startMain();
		MainActivity screen = openMixer();
		box(0).performClick();
		// Row 0 is saved for track 0; sound 5 is toggled after saving, so close must drop it and
		// restore the saved row.
		click(R.id.save);
		assertEquals(screen.getString(R.string.notify_3), ShadowToast.getTextOfLatestToast());
		box(5).performClick();
		click(R.id.close);
		assertTrue(screen.isFinishing());
		boolean[] saved = only(Sounds.defaults(0), 0, true);
		assertArrayEquals(saved, Sounds.playing());

		// Going to track 1 and back shows the saved row belongs to track 0 only and is reapplied
		// when it is chosen again.
		main.get().findViewById(R.id.nextframe).performClick();
		assertArrayEquals(Sounds.defaults(1), Sounds.playing());
		main.get().findViewById(R.id.prvframe).performClick();
		assertArrayEquals(saved, Sounds.playing());
	}

	@Test
	public void resetPutsTheTrackDefaultsBackAndKeepsThem() {
		startMain();
		MainActivity screen = openMixer();
		box(0).performClick();
		click(R.id.save);
		// Reset replaces the saved change with defaltplay row 0, and close keeps that rather than
		// the earlier save.
		click(R.id.reset);
		assertEquals(screen.getString(R.string.notify_2), ShadowToast.getTextOfLatestToast());
		assertFalse(box(0).isChecked());
		assertArrayEquals(Sounds.defaults(0), Sounds.playing());
		click(R.id.close);
		assertArrayEquals(Sounds.defaults(0), Sounds.playing());
	}

	@Test
	public void rowsAndAllFlagsAreSavedOnExitAndRestoredOnTheNextStart() {
		startMain();
		openMixer();
		box(0).performClick();
		click(R.id.save);
		click(R.id.close);
		main.get().findViewById(R.id.nextframe).performClick();
		openMixer();
		click(R.id.allset);
		click(R.id.close);
		// Exiting must store both the row and the all flag; the new start lands on track 1 with
		// its flag off, so nothing plays and the button shows off.
		main.pause().stop().destroy();

		startMain();
		assertArrayEquals(new boolean[14], Sounds.playing());
		App.idle();
		assertEquals(R.xml.e_button_off, mixerButtonLook());
		main.get().findViewById(R.id.prvframe).performClick();
		assertArrayEquals(only(Sounds.defaults(0), 0, true), Sounds.playing());
	}

	@Test
	public void comingBackToTheMixerShowsEachSoundOnce() {
		startMain();
		openMixer();
		// Stopping and restarting the mixer must not add a second set of rows; 14 children means
		// each sound appears once and row 0 still drives its player.
		mixer.pause().stop().restart().resume();
		assertEquals(14, ((ViewGroup) mixer.get().findViewById(R.id.layout)).getChildCount());
		box(0).performClick();
		assertTrue(SoundPlayerTask.soundPlayers[0].isPlaying());
	}

	@Test
	public void aCallTurnsTheAllBoxOffAndBackOnAfterwards() {
		startMain();
		MainActivity screen = openMixer();
		TelephonyManager phone = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
		// Android reports the current state to a new listener once the screen is up; the host
		// reported it during onCreate, before the screen had its views.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Ringing turns the all box off and silences every player; idle again turns it back on and
		// restores the defaults.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		App.idle();
		assertFalse(((CheckBox) screen.findViewById(R.id.allset)).isChecked());
		assertArrayEquals(new boolean[14], Sounds.playing());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		App.idle();
		assertTrue(((CheckBox) screen.findViewById(R.id.allset)).isChecked());
		assertArrayEquals(Sounds.defaults(0), Sounds.playing());
	}
}

/*
 * Robolectric tests that drive the main screen's time dialog by clicks, then check the countdown
 * text, media players, scheduled alarms and started activities. Each test opens with start() from
 * MainScreenCase, which supplies activity and controller, and chains the private helpers:
 * openTimeDialog, then chooseAlarm for alarm mode, then fire to run a scheduled alarm. close()
 * followed by start() rebuilds the activity, to check what survives a full teardown. Every
 * App.sleep wait is followed by App.idle before text is read. Phone calls are faked by setting the
 * call state on a shadow TelephonyManager.
 */
package lanbetra.mtsoundsleep.deluxe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import com.drasatia.esp.Sounds;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TimerAlarmTest extends MainScreenCase {

	/**
	 * Tears the activity down completely. The restart tests then call start() again, so anything
	 * still shown afterwards must have been saved and restored.
	 */
	private void close() {
		activity.onBackPressed();
		activity.onBackPressed();
		controller.pause().stop().destroy();
	}

	/**
	 * Returns whatever dialog was shown last. Call it right after the click, because any later
	 * dialog, such as the tone list, replaces it as the latest.
	 */
	private Dialog openTimeDialog() {
		activity.findViewById(R.id.timeChecBox).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private String mainTime() {
		return ((TextView) activity.findViewById(R.id.timetext)).getText().toString();
	}

	/**
	 * Both the check box and the player must agree. A checked box over a silent player, or the
	 * reverse, counts as not playing.
	 */
	private boolean playing() {
		return ((CheckBox) activity.findViewById(R.id.playbutton)).isChecked()
				&& activity.currentMediaPlayer.isPlaying();
	}

	private TelephonyManager phone(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * The state is set on the TelephonyManager of the given context. Passing an AlarmActivity here
	 * tests that screen's call handling instead of the main one.
	 */
	private void call(Context context, int state) {
		shadowOf(phone(context)).setCallState(state);
		App.idle();
	}

	@Test
	public void sleepTimerCountsDownOnTheDialogAndTheMainScreenAndStops() {
		start();
		Dialog dialog = openTimeDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.playtimeset).getVisibility());
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
		// The picker opens at 0:30, and later tests that never touch the minute rely on that
		// default.
		assertEquals(30, (int) picker.getCurrentMinute());
		picker.setCurrentHour(1);
		picker.setCurrentMinute(15);
		CheckBox run = (CheckBox) dialog.findViewById(R.id.settimebuttun);
		run.performClick();
		TextView dialogTime = (TextView) dialog.findViewById(R.id.timetext);
		assertEquals("01:15:00", dialogTime.getText().toString());
		// 1200 ms is more than one second, so at least one tick moves 01:15:00 down to 01:14:59 or
		// lower. The pattern accepts any second in the 50s to allow for a slow run.
		App.sleep(1200);
		App.idle();
		assertTrue(dialogTime.getText().toString().matches("01:14:5\\d"));
		assertEquals(dialogTime.getText().toString(), mainTime());

		// A second click on the same box stops the timer. The main text falls back to the off
		// string and the picker returns to its opening 0:30.
		run.performClick();
		assertEquals(activity.getString(R.string.off), mainTime());
		assertEquals(0, (int) picker.getCurrentHour());
		assertEquals(30, (int) picker.getCurrentMinute());
		assertEquals(activity.getString(R.string.start), run.getText().toString());
	}

	@Test
	public void theAppClosesWhenTheTimerReachesZero() {
		start();
		Dialog dialog = openTimeDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
		picker.setCurrentHour(0);
		picker.setCurrentMinute(0);
		dialog.findViewById(R.id.settimebuttun).performClick();
		// Polls for at most 30 × 100 ms, about 3 s, and leaves the loop as soon as the activity
		// starts finishing.
		for (int i = 0; i < 30 && !activity.isFinishing(); i++) {
			App.sleep(100);
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRunningTimerIsSavedOnExitAndResumesOnTheNextStart() {
		start();
		Dialog dialog = openTimeDialog();
		((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentHour(2);
		dialog.findViewById(R.id.settimebuttun).performClick();
		dialog.findViewById(R.id.timerclose).performClick();
		close();
		start();
		// Hour 2 with the untouched default minute 30 gives 02:30:00. At least one tick has passed
		// before the restart, so the text must read 02:29 and some seconds; the later check proves
		// it is still counting.
		assertTrue(mainTime().matches("02:29:\\d\\d"));
		String before = mainTime();
		App.sleep(1200);
		App.idle();
		assertFalse(before.equals(mainTime()));
	}

	@Test
	public void aCallStopsTheTrackAndSoundsAndHoldsTheTimerUntilItEnds() {
		start();
		Dialog dialog = openTimeDialog();
		dialog.findViewById(R.id.settimebuttun).performClick();
		dialog.findViewById(R.id.timerclose).performClick();
		call(activity, TelephonyManager.CALL_STATE_RINGING);
		assertFalse(playing());
		// A fresh boolean[14] is all false, so this asserts that every one of the 14 sounds
		// stopped.
		assertArrayEquals(new boolean[14], Sounds.playing());
		// held is read only after a short wait, so a tick already due when the call began is not
		// mistaken for the timer still running.
		App.sleep(300);
		App.idle();
		String held = mainTime();
		App.sleep(1200);
		App.idle();
		assertEquals(held, mainTime());

		call(activity, TelephonyManager.CALL_STATE_IDLE);
		assertTrue(playing());
		// When the call ends, the sounds come back to the set given by Sounds.defaults(0), not
		// just to silence.
		assertArrayEquals(Sounds.defaults(0), Sounds.playing());
		App.sleep(1200);
		App.idle();
		assertFalse(held.equals(mainTime()));

		// Stopping playback by hand before the next call checks that a call's end restores only
		// what the call itself stopped.
		activity.findViewById(R.id.playbutton).performClick();
		call(activity, TelephonyManager.CALL_STATE_RINGING);
		call(activity, TelephonyManager.CALL_STATE_IDLE);
		assertFalse("what was stopped stays stopped", playing());
	}

	/**
	 * Switches the dialog to alarm mode, which hides the timer panel. It picks the tone whose row
	 * id is toneRow in the tone dialog, sets the alarm time and saves. Returns the time dialog,
	 * which is still open.
	 */
	private Dialog chooseAlarm(int hour, int minute, int toneRow) {
		Dialog dialog = openTimeDialog();
		dialog.findViewById(R.id.alarmcheck).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.alarmtimeset).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.playtimeset).getVisibility());
		Button tone = (Button) dialog.findViewById(R.id.setAlarmbutton);
		tone.performClick();
		Dialog tones = ShadowDialog.getLatestDialog();
		tones.findViewById(toneRow).performClick();
		tones.findViewById(R.id.close).performClick();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.alarmPicker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		dialog.findViewById(R.id.save).performClick();
		return dialog;
	}

	@Test
	public void toneDialogPreviewsAndLabelsTheChosenTone() {
		start();
		Dialog dialog = openTimeDialog();
		dialog.findViewById(R.id.alarmcheck).performClick();
		Button tone = (Button) dialog.findViewById(R.id.setAlarmbutton);
		assertEquals(activity.getString(R.string.music_am_0), tone.getText().toString());
		tone.performClick();
		Dialog tones = ShadowDialog.getLatestDialog();
		assertTrue(((RadioButton) tones.findViewById(R.id.repeat_0_b)).isChecked());
		// Clicking a row moves the radio check to that row, relabels the tone button and starts a
		// preview on alarmTestPlayer.
		tones.findViewById(R.id.item_4).performClick();
		assertTrue(((RadioButton) tones.findViewById(R.id.repeat_4_b)).isChecked());
		assertFalse(((RadioButton) tones.findViewById(R.id.repeat_0_b)).isChecked());
		assertEquals(activity.getString(R.string.music_am_4), tone.getText().toString());
		assertTrue(activity.timerAndAlarm.alarmTestPlayer.isPlaying());
		tones.findViewById(R.id.close).performClick();
		App.idle();
		// Closing the tone dialog releases the preview player by setting it to null, not just by
		// pausing it.
		assertNull(activity.timerAndAlarm.alarmTestPlayer);
		assertFalse(tones.isShowing());
	}

	@Test
	public void alarmIsScheduledAndItsScreenPlaysTheToneThenTheTrackGoesOn() {
		start();
		Dialog dialog = chooseAlarm(7, 30, R.id.item_2);
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 7);
		at.set(Calendar.MINUTE, 30);
		at.set(Calendar.SECOND, 0);
		// The expected trigger is today at 07:30:00, or tomorrow if that time has passed. For
		// example, a run at 08:00 expects 07:30 the next day.
		if (at.getTimeInMillis() <= System.currentTimeMillis()) {
			at.add(Calendar.DATE, 1);
		}
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// Calendar.getInstance keeps the current milliseconds, so both sides are cut to whole
		// seconds before comparing.
		assertEquals(at.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
		// The alarm label has two spaces before AM/PM, and the screen text below repeats it
		// exactly.
		assertEquals("07:30  AM", ((TextView) dialog.findViewById(R.id.alarmtext)).getText().toString());

		AlarmActivity screen = fire(alarm);
		assertEquals("Alarm: 07:30  AM", ((TextView) screen.findViewById(R.id.alarmcontent)).getText().toString());
		// The index 2 matches the item_2 row chosen above.
		assertEquals(2, screen.alarmIndex);
		assertTrue(screen.mediaPlayer.isPlaying());
		assertTrue(screen.mediaPlayer.isLooping());
		assertFalse(playing());
		// Once the alarm fires, the save box in the still-open dialog is cleared.
		assertFalse(((CheckBox) dialog.findViewById(R.id.save)).isChecked());

		call(screen, TelephonyManager.CALL_STATE_RINGING);
		assertFalse(screen.mediaPlayer.isPlaying());
		call(screen, TelephonyManager.CALL_STATE_IDLE);
		assertTrue(screen.mediaPlayer.isPlaying());

		// cancle ends the alarm screen and lets the main track resume.
		screen.findViewById(R.id.cancle).performClick();
		App.idle();
		assertTrue(screen.isFinishing());
		assertTrue(playing());
	}

	private AlarmActivity fire(ScheduledAlarm alarm) {
		try {
			// send() can throw a checked exception. Wrapping it in AssertionError fails the test
			// without adding a throws clause to every caller.
			alarm.operation.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		App.idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), opened.getComponent().getClassName());
		// The alarm screen is built from the exact Intent the alarm started, so its extras reach
		// it. setup() takes it through create, start and resume.
		AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, opened).setup().get();
		App.idle();
		return screen;
	}

	@Test
	public void alarmSettingIsSavedAndSwitchToOpensTheClosedApp() {
		start();
		chooseAlarm(22, 5, R.id.item_1);
		close();
		start();
		Dialog dialog = openTimeDialog();
		dialog.findViewById(R.id.alarmcheck).performClick();
		assertTrue(((CheckBox) dialog.findViewById(R.id.save)).isChecked());
		assertEquals("10:05  PM", ((TextView) dialog.findViewById(R.id.alarmtext)).getText().toString());
		assertEquals(activity.getString(R.string.music_am_1),
				((Button) dialog.findViewById(R.id.setAlarmbutton)).getText().toString());
		dialog.findViewById(R.id.closeButton).performClick();
		close();

		// activity was destroyed by close(), so the alarm service is taken from the application.
		// The test relies on the alarm saved before the restarts still being pending there.
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		AlarmActivity screen = fire(shadowOf(alarms).peekNextScheduledAlarm());
		screen.findViewById(R.id.switchto).performClick();
		// switchto both finishes the alarm screen and starts MainActivity, which is closed at this
		// point.
		assertTrue(screen.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}

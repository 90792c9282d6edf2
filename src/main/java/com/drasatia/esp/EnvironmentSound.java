/*
 * Keeps the mixer settings for a set of looping sounds. itempragrams holds one saved row of play
 * flags and volumes per entry of LiteOrFullDate.mainSoundArray. tmpItempragrams is a working row
 * that the controls and the manager both act on. currentIndex picks the row, and
 * LiteOrFullDate.isAllPlay holds a master switch per row. importPluginMusic builds the manager,
 * loads rows from SharedPreferences and starts playback; save and reset copy the working row into
 * the saved row, and savepragramsDate writes all rows back. Each switch change sends a
 * refreshmixerReceiver broadcast whose isOff extra equals the new switch value.
 */
package com.drasatia.esp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.drasatia.esp.SoundPlayerManeger.Itempragram;

import lanbetra.mtsoundsleep.deluxe.R;

public class EnvironmentSound implements PluginRules {
	SoundPlayerManeger maneger;
	Context context;
	/**
	 * One saved row per entry of LiteOrFullDate.mainSoundArray, 14 settings each; only loading,
	 * save and reset change it.
	 */
	Itempragram[][] itempragrams;
	/**
	 * Working row shown by the controls; after maneger.updatePlayTask the manager holds these same
	 * objects, so control edits reach playback without another copy.
	 */
	Itempragram[] tmpItempragrams;

	/**
	 * Switch value kept by OffAllNotView for reStartNotView to put back.
	 */
	private boolean isplay = false;
	private boolean isfirst = true;

	@Override
	public void importPluginMusic(Context context) {
		this.context = context;

		maneger = new SoundPlayerManeger(context, new int[] { 
				R.raw.e_m_8, 
				R.raw.e_m_9, 
				R.raw.e_m_5, 
				R.raw.e_m_1, 
				R.raw.e_m_2,
				R.raw.e_m_3, 
				R.raw.e_m_4, 
				R.raw.e_m_6,
				R.raw.e_m_7, 
				R.raw.e_m_10, 
				R.raw.e_m_11,
				R.raw.e_m_12, 
				R.drawable.a2, 
				R.drawable.a3

				 });
		// Must follow the manager's construction, because the entries are created as inner objects
		// of maneger.
		getpragramsDate(context);

		// 14 matches the number of resource ids passed above and the column count of each saved
		// row.
		tmpItempragrams = new Itempragram[14];
		for (int i = 0; i < tmpItempragrams.length; i++) {
			tmpItempragrams[i] = maneger.new Itempragram();
		}

		updatePlayTask();

	}

	public void OffAllNotView() {
		// Remembers the switch so reStartNotView can restore it, then turns it off and stops every
		// sound without touching any views.
		isplay = LiteOrFullDate.isAllPlay[currentIndex];
		LiteOrFullDate.isAllPlay[currentIndex] = false;

		Intent intent = new Intent();
		intent.putExtra("isOff", false);
		intent.setAction("refreshmixerReceiver");
		context.sendBroadcast(intent);

		for (int i = 0; i < tmpItempragrams.length; i++) {
			tmpItempragrams[i].isPlay = false;
		}

		maneger.updatePlayTask(tmpItempragrams);
		maneger.PlayTask();
	}

	public void reStartNotView() {
		// The first call only clears isfirst; later calls restore the switch kept by OffAllNotView
		// and restart playback from the saved row.
		if (isfirst) {
			isfirst = false;
		} else {
			LiteOrFullDate.isAllPlay[currentIndex] = isplay;
			updatePlayTask();
		}
	}

	public void updatePlayTask() {
		Log.d("d", "isAllPlay[" + currentIndex + "]="
				+ LiteOrFullDate.isAllPlay[currentIndex]);
		// Switch on plays the saved row; switch off silences every sound and resets volumes to 30.
		// Either way, unsaved edits in the working row are discarded.
		if (LiteOrFullDate.isAllPlay[currentIndex]) {
			copyDate(itempragrams[currentIndex], tmpItempragrams);

			Intent intent = new Intent();
			intent.putExtra("isOff", true);
			intent.setAction("refreshmixerReceiver");
			context.sendBroadcast(intent);

			Log.d("d", "fffffffffffffffffffff");
		} else {
			for (int i = 0; i < tmpItempragrams.length; i++) {
				tmpItempragrams[i].isPlay = false;
				tmpItempragrams[i].volumsize = 30;
				System.out.println("updatePlayTask >> " + "tmpItempragrams[i].volumsize" + tmpItempragrams[i].volumsize+" " + i);
			}

			Intent intent = new Intent();
			intent.putExtra("isOff", false);
			intent.setAction("refreshmixerReceiver");
			context.sendBroadcast(intent);

			Log.d("d", "vvvvvvvvvvvvvvvvvvvvvv");

		}

		// The manager now shares the working row objects; PlayTask starts or pauses each sound and
		// applies volumsize / 100.
		maneger.updatePlayTask(tmpItempragrams);
		maneger.PlayTask();
	}
	
	private void copyDate(Itempragram[] in,Itempragram[] out){
		// Copies field values, not objects, so later edits to out leave in unchanged; the loop
		// runs over out's length, so in must be at least as long.
		for (int i = 0; i < out.length; i++) {
			out[i].isPlay = in[i].isPlay;
			out[i].volumsize= in[i].volumsize;
		}
	}

	public void notifyChenge() {
	}

	public void release() {
		maneger.soundPlayerTask.release();
	}

	@Override
	public void updateControlView(Context context, ViewGroup g) {
		// Prepares the working row as updatePlayTask does, but without a broadcast or any playback
		// change, before the rows are built.
		if (LiteOrFullDate.isAllPlay[currentIndex]) {
			copyDate(itempragrams[currentIndex],tmpItempragrams);
		} else {
			for (int i = 0; i < tmpItempragrams.length; i++) {
				tmpItempragrams[i].isPlay = false;
				tmpItempragrams[i].volumsize = 30;
			}
		}
		maneger.getControlView(context, g, tmpItempragrams);

	};

	private void getpragramsDate(Context context) {
		if (itempragrams == null) {
			// Allocated only once; each call recreates every entry from preferences.
			itempragrams = new Itempragram[LiteOrFullDate.mainSoundArray.length][14];
		}

		SharedPreferences s = context.getSharedPreferences("EnvironmentSound",
				Context.MODE_PRIVATE);
		for (int i = 0; i < LiteOrFullDate.isAllPlay.length; i++) {
			// The switch defaults to on for rows with no stored value.
			LiteOrFullDate.isAllPlay[i] = s.getBoolean("AllPlay" + i, true);
		}

		for (int i = 0; i < itempragrams.length; i++) {
			for (int j = 0; j < itempragrams[i].length; j++) {
				itempragrams[i][j] = maneger.new Itempragram();
				// Keys join the prefix with both indexes, e.g. row 2, sound 5 reads isplay25 and
				// volumsize25; missing keys fall back to the LiteOrFullDate defaults.
				itempragrams[i][j].isPlay = s.getBoolean(
						"isplay" + i + j,
						LiteOrFullDate.defaltplay[i][j]);
				itempragrams[i][j].volumsize = s.getInt(
						"volumsize" + i + j,
						LiteOrFullDate.defaltvolum[i][j]);
			}
		}
	}

	public void savepragramsDate(Context context) {
		SharedPreferences s = context.getSharedPreferences("EnvironmentSound",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = s.edit();

		for (int i = 0; i < itempragrams.length; i++) {
			for (int j = 0; j < itempragrams[i].length; j++) {
				e.putBoolean("isplay" + i + j, itempragrams[i][j].isPlay);
				e.putInt("volumsize" + i + j, itempragrams[i][j].volumsize);
			}
		}

		for (int i = 0; i < LiteOrFullDate.isAllPlay.length; i++) {
			e.putBoolean("AllPlay" + i, LiteOrFullDate.isAllPlay[i]);
		}
		// commit writes synchronously; this method is the only place rows and switches reach
		// storage.
		e.commit();
	}

	/**
	 * Selects the row that the instance methods read and write; it is static, so every instance
	 * and MainActivity share it.
	 */
	public static int currentIndex = 0;

	public void save() {
		// Updates the in-memory row only; savepragramsDate must still run for the change to
		// persist.
		copyDate(tmpItempragrams,itempragrams[currentIndex]);
		maneger.updatePlayTask(tmpItempragrams);
		maneger.PlayTask();
	}

	public void reset() {
		CheckBox b[] = maneger.getplayCheckBoxs();
		SeekBar seekbar[] = maneger.getvolumSeekBars();
		// Changing the widgets fires their row listeners, which apply the same defaults to
		// playback.
		for (int i = 0; i < b.length; i++) {
			tmpItempragrams[i].isPlay = LiteOrFullDate.defaltplay[currentIndex][i];
			tmpItempragrams[i].volumsize = LiteOrFullDate.defaltvolum[currentIndex][i];
			
			b[i].setChecked(LiteOrFullDate.defaltplay[currentIndex][i]);
			seekbar[i].setProgress(LiteOrFullDate.defaltvolum[currentIndex][i]);
		}
		
		// Unlike save, the defaults replace the saved row right away.
		copyDate(tmpItempragrams,itempragrams[currentIndex]);
	}

	public void offAll() {
		LiteOrFullDate.isAllPlay[currentIndex] = false;

		Intent intent = new Intent();
		intent.putExtra("isOff", false);
		intent.setAction("refreshmixerReceiver");
		context.sendBroadcast(intent);

		Log.d("d", "fffffffffffffffffffff");

		CheckBox b[] = maneger.getplayCheckBoxs();
		SeekBar seekbar[] = maneger.getvolumSeekBars();
		// Unchecking fires the row listener, which pauses the sound and disables its seek bar;
		// volumes stay, and the disabled boxes block edits until prevSet.
		for (int i = 0; i < b.length; i++) {
			tmpItempragrams[i].isPlay = false;
			seekbar[i].setProgress(tmpItempragrams[i].volumsize);
			b[i].setChecked(tmpItempragrams[i].isPlay);
			b[i].setEnabled(false);
		}

	}

	public void prevSet() {
		LiteOrFullDate.isAllPlay[currentIndex] = true;

		Intent intent = new Intent();
		intent.putExtra("isOff", true);
		intent.setAction("refreshmixerReceiver");
		context.sendBroadcast(intent);

		Log.d("d", "fffffffffffffffffffff");
		CheckBox b[] = maneger.getplayCheckBoxs();
		SeekBar seekbar[] = maneger.getvolumSeekBars();
		
		// Drops unsaved edits by reloading the saved row before the widgets are set.
		copyDate(itempragrams[currentIndex],tmpItempragrams);
		
		for (int i = 0; i < b.length; i++) {
			b[i].setEnabled(true);
			
			b[i].setChecked(tmpItempragrams[i].isPlay);
			seekbar[i].setProgress(tmpItempragrams[i].volumsize);
			
		}
	}

	public boolean getIsAllPlay() {
		return LiteOrFullDate.isAllPlay[currentIndex];
	}

}

/*
 * Links a list of sounds to their playback and to one row of controls per sound. PlayTask pushes
 * the current Itempragram array to SoundPlayerTask, converting percent volumes to the 0.0 to 1.0
 * scale. getControlView inflates a check box, seek bar and label per entry, and their listeners
 * update both the given array and the players at once. The view arrays are rebuilt on each
 * getControlView call and exposed so callers can set the widgets directly.
 */
package com.drasatia.esp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import lanbetra.mtsoundsleep.deluxe.R;

public class SoundPlayerManeger {
	Context mContext;
	SoundPlayerTask soundPlayerTask;

	/**
	 * One sound's setting: whether it plays and its volume.
	 */
	public class Itempragram {
		public boolean isPlay;
		/**
		 * Volume in percent
		 */
		public int volumsize;
	}

	/**
	 * Entries stay null until updatePlayTask fills them; after that they are the caller's own
	 * objects, so edits made through them show up at the next PlayTask.
	 */
	Itempragram[] itempragrams;

	public SoundPlayerManeger(Context context, int[] soundresids) {
		itempragrams = new Itempragram[soundresids.length];
		soundPlayerTask = new SoundPlayerTask(soundresids, context);
		mContext = context;
	};

	public void PlayTask() {
		// Assumes every entry has been set by updatePlayTask. For example, volumsize 30 becomes
		// 0.3f.
		boolean[] isplay = new boolean[itempragrams.length];
		float[] volumsize = new float[itempragrams.length];
		for (int i = 0; i < volumsize.length; i++) {
			isplay[i] = itempragrams[i].isPlay;
			volumsize[i] = itempragrams[i].volumsize / 100.0F;
		}
		soundPlayerTask.updatePlay(isplay);
		soundPlayerTask.updateVolumSize(volumsize);
	}

	public void updatePlayTask(Itempragram[] pp) {
		for (int i = 0; i < pp.length; i++) {
			itempragrams[i] = pp[i];
		}
	}

	CheckBox[] playCheckBoxs;
	SeekBar[] volumSeekBars;
	TextView[] volumViews;
	int i = 0;

	public CheckBox[] getplayCheckBoxs() {
		return playCheckBoxs;
	}

	public SeekBar[] getvolumSeekBars() {
		return volumSeekBars;
	}

	/**
	 * Rebuilds the view arrays and the rows of g on every call; the listeners write straight into
	 * controlDate.
	 */
	public void getControlView(Context context, ViewGroup g,
			final Itempragram[] controlDate) {
		int[] drawables = new int[] { R.drawable.e_i_8, R.drawable.e_i_9,
				R.drawable.e_i_5, R.drawable.e_i_1, R.drawable.e_i_2,
				R.drawable.e_i_3, R.drawable.e_i_4, R.drawable.e_i_6,
				R.drawable.e_i_7, R.drawable.e_i_10, R.drawable.e_i_11,
				R.drawable.e_i_12, R.drawable.e_i_13, R.drawable.e_i_14 };
		// Row i also indexes drawables and R.array.emusicnames, so controlDate cannot be longer
		// than either.
		playCheckBoxs = new CheckBox[controlDate.length];
		volumSeekBars = new SeekBar[controlDate.length];
		volumViews = new TextView[controlDate.length];
		LayoutInflater inflater = LayoutInflater.from(context);
		g.removeAllViews();
		// The loop index is a field so each listener can capture its row
		for (i = 0; i < playCheckBoxs.length; i++) {
			LinearLayout view = (LinearLayout) inflater.inflate(
					R.layout.eitem, null);
			view.setOnClickListener(new View.OnClickListener() {
				int id = i;
				public void onClick(View v) {
				}
			});
			volumViews[i] = (TextView) view.findViewById(R.id.volumview);
			volumViews[i].setText("Vol. " + controlDate[i].volumsize + "%");
			volumSeekBars[i] = (SeekBar) view.findViewById(R.id.volumsize);
			// Set before the listener is attached, so this initial progress triggers no callback.
			volumSeekBars[i].setProgress(controlDate[i].volumsize);
			volumSeekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int id = i;

				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onProgressChanged(SeekBar seekBar, int size,
						boolean loadFromUser) {
					// Writes into the shared row and changes the player immediately, so moves are
					// heard before save.
					controlDate[id].volumsize = size;
					soundPlayerTask.setvolum(size, id);
					volumViews[id].setText("Vol. " + size + "%");
				}
			});
			playCheckBoxs[i] = (CheckBox) view.findViewById(R.id.playbox);
			playCheckBoxs[i].setButtonDrawable(drawables[i]);
			// Forced unticked and disabled before the listener exists. The setChecked below then
			// fires only for entries that should play, starting the sound and enabling the seek
			// bar; entries that should not play stay silent and disabled.
			playCheckBoxs[i].setChecked(false);
			volumSeekBars[i].setEnabled(false);
			playCheckBoxs[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				int id = i;

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					controlDate[id].isPlay = isChecked;
					if (isChecked) {
						soundPlayerTask.play(id);
						volumSeekBars[id].setEnabled(true);
					} else {
						soundPlayerTask.pause(id);
						volumSeekBars[id].setEnabled(false);
					}
				}

			});
			playCheckBoxs[i].setChecked(controlDate[i].isPlay);
			TextView playName = (TextView) view.findViewById(R.id.playName);
			playName.setText(context.getResources().getStringArray(
					R.array.emusicnames)[i]);
			float density = context.getResources().getDisplayMetrics().density;
			// The row height is 70 dp converted to pixels, e.g. density 2.0 gives 140 px.
			g.addView(view, ViewGroup.LayoutParams.FILL_PARENT, (int) (70 * density));
		}
	}
}

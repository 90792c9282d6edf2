/*
 * Owns one SoundPlayer per resource id and maps play, pause and volume requests by index onto
 * them. The array is static, so all instances share it and each construction replaces it.
 */
package com.drasatia.esp;

import android.content.Context;
import android.util.Log;

public class SoundPlayerTask {
	static SoundPlayer[] soundPlayers;

	public SoundPlayerTask(int[] soundResIds, Context context) {
		Log.d("d",  "soundResId.length="+soundResIds.length);
		soundPlayers = new SoundPlayer[soundResIds.length];
		for (int i = 0; i < soundResIds.length; i++) {
			soundPlayers[i] = new SoundPlayer(context, soundResIds[i]);
		}

	}

	public void updateVolumSize(float[] volumeSize) {
		for (int i = 0; i < volumeSize.length; i++) {
			soundPlayers[i].setVolume(volumeSize[i]);

		}
	}

	public void updatePlay(boolean[] isPlay) {
		for (int i = 0; i < isPlay.length; i++) {
			// Only players whose state differs from the requested flag are touched, so repeating
			// the same flags changes nothing.
			if (soundPlayers[i].isPlaying() != isPlay[i]) {
				if (isPlay[i]) {
					soundPlayers[i].start();
				} else {
					soundPlayers[i].pause();
				}
			}
		}

	}

	public void play(int index) {
		if (!soundPlayers[index].isPlaying()) {
			soundPlayers[index].start();
		}
	}

	public void pause(int index) {
		if (soundPlayers[index].isPlaying()) {
			soundPlayers[index].pause();
		}
	}

	public void release() {
		for (int i = 0; i < soundPlayers.length; i++) {
			soundPlayers[i].release();
		}
	}

	public void setvolum(int volum, int index) {
		// The percent value is converted to the player's scale, e.g. 45 becomes 0.45f.
		soundPlayers[index].setVolume(volum / 100.0f);
	}
}

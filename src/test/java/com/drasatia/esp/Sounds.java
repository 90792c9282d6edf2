/*
 * Test helper that snapshots every shared environment player's isPlaying flag and hands back a
 * track's default row for comparison.
 */
package com.drasatia.esp;

/**
 * Which of the 14 environment sounds are playing, in the order of EnvironmentSound's list.
 */
public final class Sounds {
	public static boolean[] playing() {
		boolean[] playing = new boolean[SoundPlayerTask.soundPlayers.length];
		for (int i = 0; i < playing.length; i++) {
			playing[i] = SoundPlayerTask.soundPlayers[i].isPlaying();
		}
		return playing;
	}

	public static boolean[] defaults(int track) {
		// Returns the live array; callers must not modify it.
		return LiteOrFullDate.defaltplay[track];
	}
}

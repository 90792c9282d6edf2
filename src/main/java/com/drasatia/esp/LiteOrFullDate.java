/*
 * Static tables describing the eight main sounds and the default environment mix for each. Every
 * array is indexed by main-sound position, so the five resource arrays, isAllPlay and both default
 * matrices must keep the same length and order. The tests read defaltplay through Sounds.defaults
 * to know which environment players a track should start.
 */
package com.drasatia.esp;

import lanbetra.mtsoundsleep.deluxe.R;

/**
 * The main sounds and, for each of them, the default mix of the 14 environment sounds. Index i of
 * every per-sound array belongs to main sound i; columns of defaltplay and defaltvolum follow the
 * sound list in EnvironmentSound.
 */
public class LiteOrFullDate {

	/**
	 * Drawable per main sound; its length sets the size of isAllPlay, so adding a sound here means
	 * adding an entry to every other per-sound array and a row to both default matrices.
	 */
	public static int[] mainSoundArray = { R.drawable.m_1, R.drawable.m_2,
			R.drawable.m_3, R.drawable.m_4, R.drawable.m_5, R.drawable.m_6,
			R.drawable.m_7, R.drawable.m_8 };

	/**
	 * Title string per main sound; the tests compare the title on screen with entry i to tell
	 * which track is current.
	 */
	public static int[] mainSoundTitle = { R.string.music_title_1,
			R.string.music_title_2, R.string.music_title_3,
			R.string.music_title_4, R.string.music_title_5,
			R.string.music_title_6, R.string.music_title_7,
			R.string.music_title_8 };

	/**
	 * Description per main sound, shown when a track list row is expanded; the row for track 3
	 * shows music_content_4.
	 */
	public static int[] mainSoundContext = { R.string.music_content_1,
			R.string.music_content_2, R.string.music_content_3,
			R.string.music_content_4, R.string.music_content_5,
			R.string.music_content_6, R.string.music_content_7,
			R.string.music_content_8 };

	/**
	 * Icon per main sound for the track list; position i goes with sound i, so the row for track 3
	 * shows music_icon_3.
	 */
	public static int[] mainSoundIcon = { R.drawable.music_icon_0,
			R.drawable.music_icon_1, R.drawable.music_icon_2,
			R.drawable.music_icon_3, R.drawable.music_icon_4,
			R.drawable.music_icon_5, R.drawable.music_icon_6,
			R.drawable.music_icon_7 };

	/**
	 * Background image per main sound; the flipper shows entry i while track i is selected, e.g.
	 * images8 for the last track.
	 */
	public static int[] mainSoundBackGround = { R.drawable.images1,
			R.drawable.images2, R.drawable.images3, R.drawable.images4,
			R.drawable.images5, R.drawable.images6, R.drawable.images7,
			R.drawable.images8 };

	/**
	 * Per main sound: whether its environment sounds play at all. EnvironmentSound loads and saves
	 * these flags.
	 */
	public static boolean[] isAllPlay = new boolean[mainSoundArray.length];

	/**
	 * Per main sound, which environment sounds are on by default.
	 */
	public static boolean[][] defaltplay = {
			{ false, false, true, false, false, false, true, false, false, false, false, false, false, false },
			{ false, false, false, false, true, true, false, false, false, false, false, false, false, false },
			{ false, false, false, false, false, false, false, true, false, false, true, false, false, false },
			{ false, false, false, false, false, false, true, false, true, false, false, false, false, false },
			{ false, false, false, true, false, false, false, false, false, true, false, false, false, false },
			{ true, false, false, false, false, false, false, true, false, false, false, false, false, false },
			{ false, true, false, false, false, false, false, false, false, false, false, true, false, false },
			{ false, false, false, true, false, false, false, false, true, false, false, false, false, false } };

	/**
	 * Per main sound, the default volume of each environment sound in percent.
	 */
	public static int[][] defaltvolum = {
			{ 30, 30, 60, 30, 30, 30, 40, 30, 30, 30, 30, 30, 30, 30 },
			{ 30, 30, 30, 30, 60, 40, 30, 30, 30, 30, 30, 30, 30, 30 },
			{ 30, 30, 30, 30, 30, 30, 30, 60, 30, 30, 40, 30, 30, 30 },
			{ 30, 30, 30, 30, 30, 30, 60, 30, 40, 30, 30, 30, 30, 30 },
			{ 30, 30, 30, 50, 30, 30, 30, 30, 30, 50, 30, 30, 30, 30 },
			{ 60, 30, 30, 30, 30, 30, 30, 40, 30, 30, 30, 30, 30, 30 },
			{ 30, 40, 30, 30, 30, 30, 30, 30, 30, 30, 30, 50, 30, 30 },
			{ 30, 30, 30, 40, 30, 30, 30, 30, 60, 30, 30, 30, 30, 30 } };
}

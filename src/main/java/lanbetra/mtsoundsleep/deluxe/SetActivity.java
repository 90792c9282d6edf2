/*
 * Edits two animation settings that live in static fields shared for the life of the process,
 * rather than in saved preferences. The checkbox flips isAnimationPlay and enables or disables the
 * slide-time entry. That entry opens a single-choice dialog that writes the picked index straight
 * into animationModeIndex.
 */
package lanbetra.mtsoundsleep.deluxe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

public class SetActivity extends PreferenceActivity  {

	/**
	 * These statics hold the only copy of the settings here, so they return to their defaults when
	 * the process restarts.
	 */
	public static boolean isAnimationPlay;
	public static int animationModeIndex;
	public static int timeIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.set);
		// The lookup has to follow addPreferencesFromResource, since the preference exists only
		// after the XML is inflated.
		final Preference setAnimationtpreference = findPreference("setSlideTime");
		Log.d("d", "animationModeIndex=" + animationModeIndex);

		setAnimationtpreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(SetActivity.this)
						.setTitle(getString(R.string.animationDialogTitle))
						.setSingleChoiceItems(
								getResources().getStringArray(R.array.animationtime),
								animationModeIndex,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										animationModeIndex = which;
									}
								}).setNegativeButton(getString(R.string.ok), null)
						.show();
				return false;
			}
		});

		final CheckBoxPreference animationCheckBox = (CheckBoxPreference) findPreference("animationEnbled");
		animationCheckBox.setChecked(isAnimationPlay);
		animationCheckBox.setOnPreferenceChangeListener(new CheckBoxPreference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				isAnimationPlay = (Boolean) newValue;
				if (isAnimationPlay == true) {
					animationCheckBox.setTitle(R.string.titleAnimationPlaytrue);
					animationCheckBox.setSummary(R.string.setAnimationPlaytrue);
					setAnimationtpreference.setEnabled(true);
				} else {
					animationCheckBox.setTitle(R.string.titleAnimationPlayfalse);
					animationCheckBox.setSummary(R.string.setAnimationPlayfalse);
					setAnimationtpreference.setEnabled(false);
				}
				animationCheckBox.setChecked(isAnimationPlay);
				return false;
			}
		});
		// The same title, summary and enabled state are applied at start, so the screen matches
		// isAnimationPlay before any change.
		if (isAnimationPlay) {
			animationCheckBox.setTitle(R.string.titleAnimationPlaytrue);
			animationCheckBox.setSummary(R.string.setAnimationPlaytrue);
			setAnimationtpreference.setEnabled(true);
		} else {
			animationCheckBox.setTitle(R.string.titleAnimationPlayfalse);
			animationCheckBox.setSummary(R.string.setAnimationPlayfalse);
			setAnimationtpreference.setEnabled(false);
		}
	}


}

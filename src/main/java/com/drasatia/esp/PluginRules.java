/*
 * Sound plugin contract: load sounds, build control rows into a ViewGroup, release them.
 */
package com.drasatia.esp;

import android.content.Context;
import android.view.ViewGroup;

public interface PluginRules {
	public void importPluginMusic(Context context);

	public void notifyChenge();

	public void release();

	public void updateControlView(Context context, ViewGroup g);
}

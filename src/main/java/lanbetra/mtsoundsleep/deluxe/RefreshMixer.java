/*
 * Keeps the main activity's mixer button background in step with broadcasts carrying the
 * REFRESHMIXER action. The constructor registers a receiver on the activity, so release must be
 * called once per instance to unregister it.
 */
package lanbetra.mtsoundsleep.deluxe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class RefreshMixer {
	/**
	 * Action string that senders must set on their intent for the receiver to match it.
	 */
	public static final String REFRESHMIXER="refreshmixerReceiver";
	BroadcastReceiver refreshmixerReceiver;
	MainActivity mainActivity;
	public RefreshMixer(MainActivity mainActivity){
		this.mainActivity=mainActivity;
		initRefreshmixerReceiver();
	}
	private void initRefreshmixerReceiver() {
		refreshmixerReceiver=new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without the extra is treated as false.
				boolean isOff=intent.getBooleanExtra("isOff", false);
				if (isOff) {
					mainActivity.mixerButton.setBackgroundResource(R.xml.e_button_on);
				}else {
					mainActivity.mixerButton.setBackgroundResource(R.xml.e_button_off);
				}
			}
			
		};
		IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(REFRESHMIXER);
        mainActivity.registerReceiver(refreshmixerReceiver, myIntentFilter);
	}
	public void release(){
		// Unregistering a receiver that is not registered throws, so this must not run twice.
		mainActivity.unregisterReceiver(refreshmixerReceiver);
	}
}

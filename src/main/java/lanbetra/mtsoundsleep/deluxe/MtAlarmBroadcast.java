/*
 * Starts AlarmActivity for any broadcast it receives, adding FLAG_ACTIVITY_NEW_TASK because the
 * receiver's Context is not an Activity and so has no task to launch into.
 */
package lanbetra.mtsoundsleep.deluxe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MtAlarmBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Log.d("d","MtAlarmBroadcast: " + intent.getAction());
		Intent myAlarmIntent = new Intent(context, AlarmActivity.class);
		myAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d("d","MtAlarmBroadcast succ");
		context.startActivity(myAlarmIntent);
	}

}

/*
 * Shows the alarm as a small full-screen dialog that loops a sound picked by a stored index under
 * a stored message, and pauses that sound while a phone call rings or is active. onCreate reads
 * both values from the "AlarmTaskPragram" preferences and creates the player. It then starts
 * playback and registers the call-state listener last, because the listener's callbacks drive the
 * same player. Both buttons end in finish(), which broadcasts, clears the "isSetAlarm" flag,
 * releases the player and then unregisters the listener that onCreate registered.
 */
package lanbetra.mtsoundsleep.deluxe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class AlarmActivity extends BaseActivity {
	String massge;
	int alarmIndex;
	MediaPlayer mediaPlayer;
	TelephonyManager telephonyManager;
	PhoneStateListener phoneStateListener;

	/**
	 * Passing LISTEN_NONE unregisters the listener, so this relies on dealTelephony having set
	 * both fields first.
	 */
	public void releaseTelephony() {
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

	}

	public void dealTelephony() {
		telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);

		phoneStateListener = new PhoneStateListener() {
			// The first callback on registration only reports the current state, so it is skipped
			// rather than allowed to resume or pause the sound.
			boolean isfirst = true;
			// Set when a call rings, so the off-hook state after answering does not pause again;
			// off-hook without ringing first, as with an outgoing call, still pauses.
			boolean iscomming = false;

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// The first callback only reports the current state on registration
				if (isfirst) {
					isfirst = false;
				} else {
					switch (state) {
					// Returning to idle resumes the looping sound, whatever state came before.
					case TelephonyManager.CALL_STATE_IDLE:
						iscomming = false;
						mediaPlayer.start();
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						if (!iscomming) {
							mediaPlayer.pause();
						}
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						mediaPlayer.pause();
						iscomming = true;
						break;
					default:
						break;
					}
					super.onCallStateChanged(state, incomingNumber);
				}

			}
		};

		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendBroadcast(new Intent("myNotificationAlarm"));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.alarmdialog);
		// Sizes are in dp, converted to pixels by density; for example, density 2.0 gives 526 by
		// 300 pixels.
		getWindow().setLayout((int) (263 * getResources().getDisplayMetrics().density),
				(int) (150 * getResources().getDisplayMetrics().density)); // 设置宽高
		SharedPreferences amsp = getSharedPreferences(
				"AlarmTaskPragram", MODE_PRIVATE);
		massge = amsp.getString("playTaskTime", null);
		alarmIndex = amsp.getInt("alarmindex", 0);
		Log.d("d", "alarmIndex=" + alarmIndex);

		// sound

		creatMediaPlayer(alarmIndex);

		TextView s = (TextView) findViewById(R.id.alarmcontent);
		s.setText("Alarm: " + massge);
		mediaPlayer.start();

		Button cancle = (Button) findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		Button switchto = (Button) findViewById(R.id.switchto);
		switchto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After closing, MainActivity is opened only when its "isfinish" preference is
				// true, which is also the default when the key is missing.
				finish();
				SharedPreferences sp = getSharedPreferences("MainActivity",
						MODE_PRIVATE);
				boolean isfinish = sp.getBoolean("isfinish", true);
				if (isfinish) {
					Intent i = new Intent(AlarmActivity.this,
							MainActivity.class);
					startActivity(i);
				}
			}
		});

		getWindow()
				.setBackgroundDrawableResource(
						R.drawable.alarm_bg);
		dealTelephony();
	}

	private void creatMediaPlayer(int index) {
		Log.d("d", "creatMediaPlayer index=" + index);
		// Valid indices are 0 to 5: the first three entries come from drawable resources and the
		// last three from raw ones.
		int[] alarms = { R.drawable.a1, R.drawable.a2, R.drawable.a3,
				R.raw.e_m_9, R.raw.e_m_1, R.raw.e_m_7 };

		mediaPlayer = MediaPlayer.create(AlarmActivity.this,
				alarms[index]);
		// Looping keeps the alarm sounding until finish() stops it.
		mediaPlayer.setLooping(true);
	}

	@Override
	public void finish() {
		sendBroadcast(new Intent("alarm_finsish"));
		SharedPreferences sp = getSharedPreferences("MainActivity",
				MODE_PRIVATE);
		sp.edit().putBoolean("isSetAlarm", false).commit();
		// Stop, reset and release sit in one try block, so a player in an unexpected state cannot
		// keep the activity from finishing.
		try {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
		} catch (Exception e) {
		}
		releaseTelephony();
		super.finish();
	}

}

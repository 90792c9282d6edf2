/*
 * Activity screen for editing the sound row chosen by EnvironmentSound.currentIndex, using the
 * EnvironmentSound held in a static field of lanbetra.mtsoundsleep.deluxe.MainActivity. onStart
 * builds the rows and wires the master check box and the reset, save and close buttons; the master
 * box drives prevSet and offAll. While the screen is open, a call-state listener unticks the
 * master box during calls and ticks it again afterwards. ischenge and the static activity
 * reference let finishRes close the open screen from outside.
 */
package com.drasatia.esp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanbetra.mtsoundsleep.deluxe.BaseActivity;
import lanbetra.mtsoundsleep.deluxe.R;

public class MainActivity extends BaseActivity {
	EnvironmentSound environmentSound;
	TelephonyManager tm;

	/**
	 * True from onCreate until finish; finishRes acts only while it is set.
	 */
	public static boolean ischenge = false;

	public void releaseTelephony() {
		tm.listen(listener, PhoneStateListener.LISTEN_NONE);
	}

	PhoneStateListener listener;
	public boolean isdealTelaphony = false;
	private static Activity activity;

	public void dealTelephony() {
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		listener = new PhoneStateListener() {
			boolean isfirst = true;
			// Whether the master box was ticked when the call began, so the idle state knows
			// whether to tick it again.
			boolean isplaying = true;
			// Set on ringing so that the following off-hook state keeps the isplaying value taken
			// while ringing.
			boolean iscomming = false;

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (allbox == null) {
					return;
				}
				// The first callback after registering is ignored
				if (isfirst) {
					isfirst = false;
					return;
				}

				switch (state) {
				case TelephonyManager.CALL_STATE_RINGING: // 来电
					if (allbox.isChecked()) {
						// Unticking fires the master listener, which runs offAll and shows its
						// toast.
						allbox.setChecked(false);
						isplaying = true;
					} else if (!allbox.isChecked()) {
						isplaying = false;
					}

					isdealTelaphony = true;
					iscomming = true;
					break;

				case TelephonyManager.CALL_STATE_IDLE: // 挂机
					if (isplaying && !allbox.isChecked()) {
						allbox.setChecked(true);
					}
					isdealTelaphony = false;
					iscomming = false;
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK: // 通话中
					if (allbox.isChecked()) {
						allbox.setChecked(false);
						isplaying = true;
					} else if (!allbox.isChecked() && !iscomming) {
						isplaying = false;
					}
					isdealTelaphony = true;
					break;

				default:
					break;
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ensoundview);
		environmentSound = lanbetra.mtsoundsleep.deluxe.MainActivity.environmentSound;

		ischenge = true;
		dealTelephony();
		activity = this;
	}

	CheckBox allbox = null;

	@Override
	protected void onStart() {

		environmentSound.updateControlView(this,
				(LinearLayout) findViewById(R.id.layout));

		final Button reset = (Button) findViewById(R.id.reset);

		allbox = (CheckBox) findViewById(R.id.allset);
		// Set before the listener is attached, so no callback fires and prevSet or offAll is
		// called directly below.
		allbox.setChecked(environmentSound.getIsAllPlay());
		if (environmentSound.getIsAllPlay()) {
			reset.setEnabled(true);
			environmentSound.prevSet();
		} else {
			reset.setEnabled(false);
			environmentSound.offAll();
		}

		allbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
				if (isChecked) {
					reset.setEnabled(true);
					environmentSound.prevSet();
					Toast.makeText(MainActivity.this, R.string.notify_0,
							Toast.LENGTH_SHORT).show();
				} else {
					reset.setEnabled(false);
					environmentSound.offAll();
					Toast.makeText(MainActivity.this, R.string.notify_1,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		final Button save = (Button) findViewById(R.id.save);
		Button runback = (Button) findViewById(R.id.close);
		
		reset.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				environmentSound.reset();
				Toast.makeText(MainActivity.this, R.string.notify_2,
						Toast.LENGTH_SHORT).show();
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				environmentSound.save();
				Toast.makeText(MainActivity.this, R.string.notify_3,
						Toast.LENGTH_SHORT).show();
			}
		});
		runback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		// The title comes from the same currentIndex that selects the row being edited.
		title.setText(LiteOrFullDate.mainSoundTitle[EnvironmentSound.currentIndex]);

		super.onStart();
	}

	@Override
	public void finish() {
		releaseTelephony();
		ischenge = false;
		// Rebuilds the working row from the saved row or from silence, so unsaved edits stop
		// playing once the screen closes.
		environmentSound.updatePlayTask();
		super.finish();
	}
	/**
	 * A screen that is recreated without finish() also stops its call listener here.
	 */
	@Override
	protected void onDestroy() {
		releaseTelephony();
		super.onDestroy();
	}

	public static void finishRes(){
		if(MainActivity.ischenge){
			activity.finish();
		}
	}
}

/*
 * Runs the main window's sleep countdown and daily alarm. Both are restored from the
 * "MainActivity" preferences. A one-second java.util.Timer counts appRunningTime down and pushes
 * the text to the UI through a Handler, and a dialog's two checkboxes switch between a countdown
 * panel and an alarm panel. Alarms are scheduled with AlarmManager as a broadcast to
 * MtAlarmBroadcast whose action is the formatted alarm time, so the same time rebuilds a matching
 * PendingIntent to cancel it. A receiver registered here stops and later resumes the main player
 * around an alarm, and finish() cancels the Timer, saves state and unregisters that receiver.
 */
package lanbetra.mtsoundsleep.deluxe;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Assert;

/**
 * 主窗口定时与定闹管理类
 * 
 */
public class TimerAndAlarm {

	// 设置定时标志
	boolean isSetTimer = false;

	// 剩余时间
	long appRunningTime = 1800000L;

	// 设置定闹标志
	boolean isSetAlarm = false;

	// 定时更新对象
	Timer updateApptextTimer;

	// 时间显示
	TextView showAppTimerText;

	// 通信对象定时更新显示时间
	Handler updateAppTextHandler;

	// 主窗口
	MainActivity mainActivity;

	// 定时器
	Dialog dialog;

	// 铃声选择对话框中的循环计数
	int i = 0;

	// 定闹器广播
	BroadcastReceiver alarmReceiverNotification;

	// 上一个选中的按钮
	CompoundButton prevbutton;

	// 定闹音乐预听
	MediaPlayer alarmTestPlayer;

	// 定时器对话框中的时间显示
	TextView showDialogTextView;

	// 定闹显示
	TextView dateTextView;

	// 设置定闹
	CheckBox saveCheckBox;

	boolean ischengMusic = true;

	// 定闹时间选择器
	TimePicker alarmPicker;

	// 选设定闹音乐
	private int alarmindex;

	// 设定闹时间
	private int alarmhour;

	// 设定闹时间
	private int alarmmen;

	/**
	 * 设置定时与定闹
	 * 
	 * @param main
	 */
	public TimerAndAlarm(MainActivity main) {
		// Preferences are read first because the restored isSetTimer decides below whether the
		// countdown resumes. The text view is looked up before initUpdateTimer, which asserts it
		// is non-null.
		mainActivity = main;
		// .读取数据
		getsaveDate();
		// . 设置定时与定闹事件
		initTimeCheckBox();
		// . 时间显示
		showAppTimerText = (TextView) mainActivity.findViewById(R.id.timetext);
		// A countdown saved as running resumes from the stored remaining time; otherwise the main
		// label shows the off text.
		if (isSetTimer) {
			initUpdateTimer();
		} else {
			showAppTimerText.setText(R.string.off);
		}
		// .  特殊广播事件注册
		registerAlarmUpdateReceiver();
	}

	/**
	 * 后续工作与退出
	 */
	public void finish() {
		// Further ticks are stopped before saving so the stored remaining time is not changed by a
		// later tick; then the receiver registered by the constructor is dropped.
		releaseUpdateTimer();
		SaveDate();
		unRegisterAlarmUpdateReceiver();
	}

	/**
	 *保存数据
	 */
	private void SaveDate() {
		// Each value gets its own editor and commit, under the same file name and keys that
		// getsaveDate reads back.
		SharedPreferences prefer = mainActivity.getSharedPreferences(
				"MainActivity", Context.MODE_PRIVATE);
		prefer.edit().putLong("appRunningTime", appRunningTime).commit();
		prefer.edit().putBoolean("isSetTimer", isSetTimer).commit();
		prefer.edit().putBoolean("isSetAlarm", isSetAlarm).commit();
		prefer.edit().putInt("alarmindex", alarmindex).commit();
		prefer.edit().putInt("alarmhour", alarmhour).commit();
		prefer.edit().putInt("alarmmen", alarmmen).commit();
	}

	/**
	 * 读取数据
	 */
	private void getsaveDate() {
		SharedPreferences prefer = mainActivity.getSharedPreferences(
				"MainActivity", Context.MODE_PRIVATE);
		// First-run defaults: 1800000 ms, that is 30 minutes of countdown, both features off,
		// ringtone 0 and an alarm at 00:00.
		appRunningTime = prefer.getLong("appRunningTime",
				1800000L);
		isSetTimer = prefer.getBoolean("isSetTimer", false);
		isSetAlarm = prefer.getBoolean("isSetAlarm", false);
		alarmindex = prefer.getInt("alarmindex", 0);
		alarmhour = prefer.getInt("alarmhour", 0);
		alarmmen = prefer.getInt("alarmmen", 0);
	}

	/**
	 * 初始主界面定时器
	 */
	private void initUpdateTimer() {
		// The Handler is created on the calling UI thread, so label text is set there while the
		// TimerTask only changes the count on the Timer's own background thread.
		Assert.assertNotNull(showAppTimerText);
		showAppTimerText.setText(getTimeFomat(appRunningTime));
		// . 更新显示时间
		updateAppTextHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Assert.assertNotNull(showAppTimerText);
				showAppTimerText.setText(getTimeFomat(appRunningTime));
				super.handleMessage(msg);
			}

		};
		// An existing Timer keeps running; only when none exists is one scheduled, first after 1
		// ms and then once a second.
		if (updateApptextTimer == null) {
			updateApptextTimer = new Timer();
			// 设置多任务启动
			updateApptextTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// .判断是否电话接进释放权利
					if (mainActivity.isdealTelaphony) {
						return;
					}
					// .时间更新
					appRunningTime = appRunningTime
							- 1000L;
					// With 2000 ms left, one tick leaves 1000 and refreshes the label. The next
					// leaves 0, which resets the count to 30 minutes, clears isSetTimer and calls
					// mainActivity.timerFinish() from the Timer thread, so 00:00:00 is never
					// displayed.
					if (appRunningTime > 0) {
						if (updateAppTextHandler != null) {
							updateAppTextHandler.sendEmptyMessage(0);
						}
					} else {
						appRunningTime = 1800000L;
						isSetTimer = false;
						mainActivity.timerFinish();
					}
				}
			}, 1, 1000L);
		}
	}

	/**
	 * 初始定时器显示
	 */
	private void initDialogUpdateTimer() {
		// Same countdown as initUpdateTimer, but its handler refreshes both the dialog label and
		// the main label; showDialogTextView must already be set by setTimerVisible.
		showAppTimerText.setText(getTimeFomat(appRunningTime));
		showDialogTextView.setText(getTimeFomat(appRunningTime));
		updateAppTextHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Assert.assertNotNull(showAppTimerText);
				Assert.assertNotNull(showDialogTextView);
				showDialogTextView.setText(getTimeFomat(appRunningTime));
				showAppTimerText.setText(getTimeFomat(appRunningTime));
				super.handleMessage(msg);
			}
		};

		// If the main-screen Timer is already running it is kept, and only the handler swap above
		// sends its ticks to the dialog as well.
		if (updateApptextTimer == null) {
			updateApptextTimer = new Timer();
			// 设置多任务启动
			updateApptextTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// .时间释放控制权
					if (mainActivity.isdealTelaphony) {
						return;
					}
					appRunningTime = appRunningTime
							- 1000L;
					// 减到零停止
					if (appRunningTime > 0) {
						if (updateAppTextHandler != null) {
							updateAppTextHandler.sendEmptyMessage(0);
						}
					} else {
						appRunningTime = 1800000L;
						isSetTimer = false;
						mainActivity.timerFinish();
					}
				}
			}, 1, 1000L);
		}
	}

	/**
	 * 释放定时更新对象
	 */
	public void releaseUpdateTimer() {
		if (updateApptextTimer != null) {
			// Timer.cancel stops further ticks; clearing the field lets the next init call create
			// and schedule a fresh Timer.
			updateApptextTimer.cancel();
			updateApptextTimer = null;
		}
	}

	// 设置定时与定闹事件
	private void initTimeCheckBox() {
		Button timeChecBox = (Button) mainActivity
				.findViewById(R.id.timeChecBox);
		// Each press builds a new dialog in showTimeWindows.
		timeChecBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeWindows();
			}
		});
	}

	/**
	 * 定时器 显示
	 * 
	 * @param dialog 
	 */
	private void setTimerVisible(Dialog dialog) {
		// Shows the countdown panel and hides the alarm panel of the shared layout, then wires the
		// start/stop checkbox.
		LinearLayout playtimeset = (LinearLayout) dialog
				.findViewById(R.id.playtimeset);
		playtimeset.setVisibility(View.VISIBLE);
		LinearLayout alarmtimeset = (LinearLayout) dialog
				.findViewById(R.id.alarmtimeset);
		alarmtimeset.setVisibility(View.INVISIBLE);

		final CheckBox setTimeCheckBox = (CheckBox) dialog
				.findViewById(R.id.settimebuttun);
		final LinearLayout timeLayout = (LinearLayout) dialog
				.findViewById(R.id.timeView);
		showDialogTextView = (TextView) dialog.findViewById(R.id.timetext);

		final TimePicker time = (TimePicker) dialog
				.findViewById(R.id.timePicker);
		// The picker is used as a duration, not a clock time: 1800000 ms sets it to 0 hours and 30
		// minutes.
		time.setIs24HourView(true);
		time.setCurrentMinute((int) getMin(appRunningTime));
		time.setCurrentHour((int) gethour(appRunningTime));
		// . 设置checkbox单机事件
		setTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// The picker is read only when no countdown is running, so reopening the
					// dialog during one keeps the remaining time. A picked 1:30 gives 1*3600000 +
					// 30*60000 = 5400000 ms.
					if(!isSetTimer){
						time.clearFocus();
						int hour = time.getCurrentHour();
						int minu = time.getCurrentMinute();
						appRunningTime = hour * 60 * 60 * 1000
								+ minu * 60 * 1000;
					}
					timeLayout.setVisibility(View.INVISIBLE);
					showDialogTextView.setVisibility(View.VISIBLE);
					initDialogUpdateTimer();
					setTimeCheckBox.setText(R.string.stop);
				} else {
					// Stopping discards the remaining time: the Timer is cancelled, the count goes
					// back to 30 minutes, and the picker and main label are reset.
					timeLayout.setVisibility(View.VISIBLE);
					showDialogTextView.setVisibility(View.INVISIBLE);
					releaseUpdateTimer();
					appRunningTime = 1800000L;
					time.setCurrentMinute((int) getMin(appRunningTime));
					time.setCurrentHour((int) gethour(appRunningTime));
					setTimeCheckBox.setText(R.string.start);
					showAppTimerText.setText(R.string.off);
				}
				// The flag is updated after the branches, so the test above still sees the state
				// from before this click.
				isSetTimer = isChecked;
			}
		});
		// Syncs the checkbox with the stored state; if that checks it, the listener above only
		// switches views and restarts updates, keeping the running time.
		setTimeCheckBox.setChecked(isSetTimer);
		
		final Button closeButton = (Button)dialog.findViewById(R.id.timerclose);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancelling runs the dialog's cancel listener, which gives tick updates back to
				// the main label; the cleared field tells the alarm receiver no dialog is open.
				TimerAndAlarm.this.dialog.cancel();
				TimerAndAlarm.this.dialog = null;
			}
		});
	}

	/**
	 * 定闹器显示
	 * 
	 * @param dialog
	 */
	private void setAlarmVisible(final Dialog dialog) {
		// Shows the alarm panel and hides the countdown panel of the same layout.
		LinearLayout alarmtimeset = (LinearLayout) dialog
				.findViewById(R.id.alarmtimeset);
		alarmtimeset.setVisibility(View.VISIBLE);
		LinearLayout playtimeset = (LinearLayout) dialog
				.findViewById(R.id.playtimeset);
		playtimeset.setVisibility(View.INVISIBLE);
		// .设置checkbox
		saveCheckBox = (CheckBox) dialog.findViewById(R.id.save);
		// .设置时间选择器
		alarmPicker = (TimePicker) dialog.findViewById(R.id.alarmPicker);
		// . 显示时间
		dateTextView = (TextView) dialog.findViewById(R.id.alarmtext);

		final Button setalarmButton = (Button) dialog
				.findViewById(R.id.setAlarmbutton);
		// . 设定铃声
		setalarmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The ringtone dialog opens with the stored alarmindex selected and writes the
				// chosen name back onto this button.
				showAlarmSelectWindows(alarmindex, setalarmButton);
			}
		});

		alarmPicker.setCurrentHour(alarmhour);
		alarmPicker.setCurrentMinute(alarmmen);

		// alarmindex indexes this array, so it must stay in 0..5, matching the six radio buttons
		// of the ringtone dialog.
		int[] alarmlayotui = { R.string.music_am_0, R.string.music_am_1,
				R.string.music_am_2, R.string.music_am_3, R.string.music_am_4,
				R.string.music_am_5 };
		setalarmButton.setText(alarmlayotui[alarmindex]);
		// .监听定闹事件
		saveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isSetAlarm = isChecked;
				if (isChecked) {
					alarmPicker.clearFocus();
					// The old alarm is cancelled with the previous hour and minute before they are
					// overwritten. The PendingIntent is matched by the formatted time, so
					// cancelling after reading the picker would miss an alarm set for a different
					// time.
					cancalAlarmTask(alarmhour, alarmmen);
					// 定闹时间
					alarmhour = alarmPicker.getCurrentHour();
					alarmmen = alarmPicker.getCurrentMinute();

					doAlarmTask(alarmhour, alarmmen, alarmindex);

					alarmPicker.setVisibility(View.INVISIBLE);
					Date date = new Date();
					// Only the hour and minute of the current date are changed, to show the alarm
					// in 12-hour form in place of the picker.
					date.setHours(alarmhour);
					date.setMinutes(alarmmen);
					dateTextView.setVisibility(View.VISIBLE);
					dateTextView.setText(DateFormat.format("hh:mm  aa", date));
					saveCheckBox.setText(R.string.stop);
				} else {
					// Turning the alarm off puts the saved time back into the picker and cancels
					// the PendingIntent for that time.
					saveCheckBox.setText(R.string.start);
					alarmPicker.setCurrentHour(alarmhour);
					alarmPicker.setCurrentMinute(alarmmen);
					dateTextView.setVisibility(View.INVISIBLE);
					alarmPicker.setVisibility(View.VISIBLE);
					cancalAlarmTask(alarmhour, alarmmen);
				}

			}
		});
		// Syncs the checkbox with the stored flag; if that checks it, the listener re-schedules
		// the alarm for the picker's time.
		saveCheckBox.setChecked(isSetAlarm);
		
		final Button closeButton = (Button)dialog.findViewById(R.id.closeButton);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancelling runs the cancel listener set in showTimeWindows, which restores
				// main-label updates if a countdown is on.
				dialog.cancel();
			}
		});
	}

	/**
	 * 获取格式化的时间,
	 * 时间显示形式:"00:30:00", 意思 开始计时 剩余 30分钟
	 * 
	 * @param time 时间计数
	 * @return 返回 "00:30:00" 型字符串
	 */
	private String getTimeFomat(long time) {
		// Splits the count into fields and pads each below 10 with a zero. For example, 3725000 ms
		// gives 1 h, 2 min and 5 s, so "01:02:05"; hours do not wrap, so 36000000 ms gives
		// "10:00:00".
		long sec = getSec(time);
		long min = getMin(time);
		long hor = gethour(time);
		String string = "";
		if (hor < 10) {
			string += "0";
		}
		string += hor + ":";
		if (min < 10) {
			string += "0";
		}
		string += min + ":";
		if (sec < 10) {
			string += "0";
		}
		string += sec;

		return string;
	}

	/**
	 * 读取程序的时间计数中的小时
	 * @param time
	 * @return 小时
	 */
	private long gethour(long time) {
		// Whole hours, with no wrap at 24.
		return time / 3600000L;
	}

	/**
	 * 读取程序的时间计数中的分钟
	 * @param time
	 * @return 分钟
	 */
	private long getMin(long time) {
		// Minutes within the hour: 3725000 % 3600000 = 125000, and 125000 / 60000 = 2.
		return time % 3600000L / 60000L;
	}

	/**
	 *读取程序的时间计数中的秒
	 * @param time
	 * @return 秒
	 */
	private long getSec(long time) {
		// Seconds within the minute: 125000 % 60000 = 5000, and 5000 / 1000 = 5; leftover
		// milliseconds are dropped.
		return time % 3600000L % 60000L / 1000;
	}

	/**
	 * 设置程序运行
	 * 时间个定时器显示框
	 */
	private void showTimeWindows() {
		// .时间设置定时器
		dialog = new Dialog(mainActivity, android.R.style.Theme_Dialog);
		// The dialog is kept in a field so the close button and the alarm receiver can reach it.
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.alarm_bg);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// .设置定时器布局
		LayoutInflater inflater = LayoutInflater.from(mainActivity);
		View view = inflater.inflate(R.layout.timewindows, null);
		dialog.setContentView(view);
		// .关闭时恢复主界面计时
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Closing the dialog sends tick updates back to the main label only, if a
				// countdown is running.
				if (isSetTimer) {
					initUpdateTimer();
				}
			}
		});

		final CheckBox timerBox = (CheckBox) dialog.findViewById(R.id.timecheck);
		final CheckBox alarmBox = (CheckBox) dialog.findViewById(R.id.alarmcheck);
		// .定时器事件
		timerBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The two checkboxes act as tabs. The checked one is disabled so it cannot be
				// unchecked by hand, and the other is re-enabled and unchecked, so one panel shows
				// at a time.
				if (isChecked) {
					timerBox.setEnabled(false);
					alarmBox.setEnabled(true);
					alarmBox.setChecked(false);
					setTimerVisible(dialog);
				}
			}
		});
		alarmBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					alarmBox.setEnabled(false);
					timerBox.setEnabled(true);
					timerBox.setChecked(false);
					setAlarmVisible(dialog);
				}
			}
		});
		// .显示定时器
		dialog.show();
		// .按屏幕密度设置大小
		dialog.getWindow().setLayout(
				(int) (266 * mainActivity.getResources().getDisplayMetrics().density),
				(int) (300 * mainActivity.getResources().getDisplayMetrics().density));

		// Checking the timer tab last, after show(), runs its listener, so the dialog opens on the
		// countdown panel.
		timerBox.setChecked(true);
	}

	/**
	 * 显示对话框设置的程序铃声
	 * @param id
	 * @param button
	 */
	private void showAlarmSelectWindows(int id, final Button button) {

		// .选择按钮
		prevbutton = null;
		// The code does not group these radio buttons, so single selection is kept by hand through
		// prevbutton, which is reset to null on each open.
		final RadioButton[] radioButton = new RadioButton[6];

		final RelativeLayout[] musicItems = new RelativeLayout[6];

		// Row 0 holds the clickable row layouts and row 1 the radio buttons, matched by index to
		// ringtones 0..5.
		int[][] radoptSource = {
				{ R.id.item_0, R.id.item_1, R.id.item_2, R.id.item_3,
						R.id.item_4, R.id.item_5 },
				{ R.id.repeat_0_b, R.id.repeat_1_b, R.id.repeat_2_b,
						R.id.repeat_3_b, R.id.repeat_4_b, R.id.repeat_5_b } };

		// .程序铃声事件
		final Dialog dialog = new Dialog(mainActivity,
				android.R.style.Theme_Dialog);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dailog_bg);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// .布局
		LayoutInflater inflater = LayoutInflater.from(mainActivity);
		View view = inflater.inflate(R.layout.select_am_dialog, null);
		dialog.setContentView(view);
		// .计数来区分位置
		i = 0;
		// The loop counter is the field i, not a local, so each listener copies it into its own id
		// when built; reading i later would give 6.
		for (i = 0; i < radioButton.length; i++) {

			radioButton[i] = (RadioButton) dialog.findViewById(radoptSource[1][i]);
			radioButton[i]
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						// Initialised when this listener is constructed, so it keeps the index of
						// the current pass through the loop.
						int id = i;

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								// The previous button is unchecked first; its listener then sees
								// isChecked false and does nothing.
								if (prevbutton == null) {
									prevbutton = buttonView;
								} else {
									prevbutton.setChecked(false);
									prevbutton = buttonView;
								}
								alarmindex = id;
								// Any preview is stopped and released before a new one is created,
								// so only one MediaPlayer is held at a time.
								if (alarmTestPlayer != null
										&& alarmTestPlayer.isPlaying()) {
									alarmTestPlayer.stop();
								}
								if (alarmTestPlayer != null) {
									alarmTestPlayer.release();
								}
								// Indexed by alarmindex, in the same order as the names below.
								int[] musicfile = { R.drawable.a1, R.drawable.a2,
										R.drawable.a3, R.raw.e_m_9, R.raw.e_m_1,
										R.raw.e_m_7 };
								alarmTestPlayer = MediaPlayer.create(
										mainActivity, musicfile[alarmindex]);
								alarmTestPlayer.setLooping(false);
								alarmTestPlayer.start();

								int[] tem = { R.string.music_am_0, R.string.music_am_1,
										R.string.music_am_2, R.string.music_am_3,
										R.string.music_am_4, R.string.music_am_5 };
								button.setText(tem[id]);

								// The selection is saved at once under "alarmindex", apart from
								// SaveDate.
								SharedPreferences prefer = mainActivity
										.getSharedPreferences(
												"MainActivity",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor edit = prefer.edit();
								edit.putInt("alarmindex", alarmindex).commit();

							}

						}
					});
			// .按下选择按钮播放铃声
			musicItems[i] = (RelativeLayout) dialog.findViewById(radoptSource[0][i]);
			musicItems[i].setOnClickListener(new View.OnClickListener() {
				int id = i;

				@Override
				public void onClick(View v) {
					// Clicking a row checks its radio button, which runs the listener above.
					radioButton[id].setChecked(true);
				}
			});

		}
		// .关闭对话框锁
		Button closeButton = (Button) dialog.findViewById(R.id.close);

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// The close button and the back key both cancel, and the preview is released either way.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				// Releasing the preview and clearing the field means the next selection starts
				// with no player.
				if (alarmTestPlayer.isPlaying()) {
					alarmTestPlayer.stop();
				}
				alarmTestPlayer.release();
				alarmTestPlayer = null;
			}
		});

		// .显示窗口
		dialog.show();
		// Checking the stored ringtone goes through the same listener as a click, so it becomes
		// prevbutton and its preview plays.
		radioButton[id].setChecked(true);

		// .适配屏幕

		dialog.getWindow().setLayout(
				(int) (280 * mainActivity.getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 设置定闹排程
	 * @param hour 小时
	 * @param mend 分
	 * @param indext 铃声
	 */
	private void doAlarmTask(int hour, int mend, int indext) {
		// .创建一个AlarmManager
		AlarmManager man = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
		// .创建intent对像
		Intent intent = new Intent(mainActivity, MtAlarmBroadcast.class);
		// 获取排程的时间
		Date date = new Date();
		// Only hour and minute are changed on the current date, so the formatted text depends on
		// them alone. It becomes the intent action that lets cancalAlarmTask find this
		// PendingIntent again.
		date.setHours(hour);
		date.setMinutes(mend);
		// .返回一个格式化的时间
		String ss = DateFormat.format("hh:mm aa", date).toString();
		Log.d("d", "doAlarmTask" + ss);
		intent.setAction(ss);
		// .创建一个PendingIntent
		PendingIntent sender = PendingIntent.getBroadcast(mainActivity, 0,
				intent, 0);
		// .设置AlarmManager 将在从的指定时间是唤醒手机
		// calendar类是一个抽象类，一般使用getInstance()方法创建一个对象。
		// getInstance()是以当前时间来初始化Calendar参数值。
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		long currenttime = c.getTimeInMillis();
		// 设置时间
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE), hour, mend, 0);
		long intertime = c.getTimeInMillis();

		// .比较现有时间和列程时间
		if (currenttime >= intertime) {
			// A time not later than now moves to tomorrow: at 22:00, an alarm for 07:30 fires at
			// 07:30 the next day.
			c.add(Calendar.DATE, 1);
			intertime = c.getTimeInMillis();
		}
		// .输出定闹时间
		String ds = DateFormat.format("MM/dd/yy h:mmaa", c).toString();
		Log.d("d", ds);

		// RTC_WAKEUP fires at wall-clock time and wakes the device; set() schedules one firing,
		// not a repeating one.
		man.set(AlarmManager.RTC_WAKEUP, intertime, sender);

		// .保存数据
		SharedPreferences prefer = mainActivity.getSharedPreferences(
				"AlarmTaskPragram", Context.MODE_PRIVATE);
		// Stored under "AlarmTaskPragram" with two spaces before the am/pm marker, while the
		// intent action above uses one.
		SharedPreferences.Editor edit = prefer.edit();
		edit.putString("playTaskTime", DateFormat.format("hh:mm  aa", date)
				.toString());
		edit.putInt("alarmindex", indext);
		edit.commit();

	}

	/**
	 * 取消定闹器排列程
	 * @param hour 小时
	 * @param mend 分
	 */
	private void cancalAlarmTask(int hour, int mend) {
		// .创建AlarManager
		AlarmManager man = (AlarmManager) mainActivity
				.getSystemService(Context.ALARM_SERVICE);
		// .intent对像
		Intent intent = new Intent(mainActivity, MtAlarmBroadcast.class);
		Date date = new Date();
		date.setHours(hour);
		date.setMinutes(mend);
		// 与排程时相同的格式, 才能匹配到同一个PendingIntent
		String ss = DateFormat.format("hh:mm aa", date).toString();
		Log.d("d", "cancalAlarmTask:" + ss);
		intent.setAction(ss);
		// With the same target class and request code 0 as well, getBroadcast yields a
		// PendingIntent matching the scheduled one, so cancel removes it.
		PendingIntent sender = PendingIntent.getBroadcast(mainActivity, 0,
				intent, 0);
		// .取消指定的排序程
		man.cancel(sender);
	}

	/**
	 * 注册程序自己的定闹广播
	 */
	private void registerAlarmUpdateReceiver() {

		alarmReceiverNotification = new BroadcastReceiver() {
			// Kept between broadcasts, so alarm_finsish knows whether the alarm interrupted
			// playback.
			boolean isPrevPlay = false;

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("myNotificationAlarm")) {
					// When the alarm fires, main playback is stopped if it was on, and that fact
					// is remembered; the alarm flag is then cleared.
					if (mainActivity.homePlayBox.isChecked()) {
						mainActivity.homePlayBox.setChecked(false);
						isPrevPlay = true;
					} else {
						isPrevPlay = false;
					}
					isSetAlarm = false;
					// saveCheckBox keeps its last value after the dialog closes, hence the check
					// that it is showing. Unchecking runs its listener, which also cancels the
					// PendingIntent for the saved time.
					if (dialog != null && dialog.isShowing() && saveCheckBox != null) {
						saveCheckBox.setChecked(false);
					}
				} else if (intent.getAction().equals("alarm_finsish") && isPrevPlay) {
					// Playback resumes only if the alarm had stopped it.
					mainActivity.homePlayBox.setChecked(true);
				}
			}
		};
		IntentFilter intentF = new IntentFilter();
		intentF.addAction("myNotificationAlarm");
		intentF.addAction("alarm_finsish");
		mainActivity.registerReceiver(alarmReceiverNotification, intentF);
	}

	/**
	 * 取消定闹广播器
	 */
	private void unRegisterAlarmUpdateReceiver() {
		// The field is set only once registerAlarmUpdateReceiver has run, so a null value means
		// there is nothing to unregister.
		if (alarmReceiverNotification != null) {
			mainActivity.unregisterReceiver(alarmReceiverNotification);
		}
	}

}

/*
 * Runs the main playback screen: a list of tracks, each with a play checkbox and a mixer button, a
 * home play/pause checkbox, a swipeable background flipper, a play-mode dialog, a volume bar,
 * phone-call pausing and top and bottom panels that hide when the screen is idle. Every track
 * change passes through the per-track play checkboxes, whose listener builds, starts or stops the
 * one MediaPlayer held in currentMediaPlayer. currentMusicIndex, mediaPlayerOffset, playMode and
 * that player are shared by the listeners, the swipe handlers and the completion callbacks.
 * onCreate restores saved state first and then builds the views in a fixed order, because later
 * steps index arrays that earlier steps fill. distroy saves state and releases the player, wake
 * lock, call listener and timer.
 */
package lanbetra.mtsoundsleep.deluxe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.drasatia.esp.EnvironmentSound;
import com.drasatia.esp.LiteOrFullDate;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import pelnono.GooglePelnoNo;

public class MainActivity extends BaseActivity {
	TimerAndAlarm timerAndAlarm;
	public static EnvironmentSound environmentSound;
	TelephonyManager telephonyManager;
	PhoneStateListener phoneStateListener;
	/**
	 * Set true when a call starts ringing or goes off-hook, and cleared when the call state
	 * returns to idle.
	 */
	public boolean isdealTelaphony = false;
	PowerManager.WakeLock mWakeLock;
	ViewFlipper flipper;
	/**
	 * Index shared by musicIds, musicNames, backgrounds and the per-track view arrays. It is
	 * restored from preferences and must stay below their common length.
	 */
	int currentMusicIndex;
	/**
	 * Holds one of the five mode constants below, which also pick a column of modeIcons and an
	 * entry of modeNames.
	 */
	int playMode = PLAY_MODE_DEFAULT;
	CheckBox box;
	/**
	 * Loop counter shared by the setup loops. Anonymous listeners copy its current value into
	 * their own id field when they are constructed.
	 */
	int i = 0;
	GooglePelnoNo check;
	/**
	 * Row 0 holds the unselected icon for each mode and row 1 the selected icon. Columns follow
	 * the mode constants.
	 */
	final int[][] modeIcons = { { R.drawable.single_false, R.drawable.repeat_1,
			R.drawable.repeat_2, R.drawable.order, R.drawable.random },
			{ R.drawable.single_true, R.drawable.repeat_1_true,
					R.drawable.repea_2_true, R.drawable.default_true,
					R.drawable.random_true } };
	/**
	 * Starting at -1 makes the first back press always fall outside the 3000 ms window, so it
	 * shows the exit toast instead of closing.
	 */
	long preExitTime = -1;
	/**
	 * True while the track list panel is open. It is cleared by twicefinish or by unchecking the
	 * list box.
	 */
	boolean musicListFlag = false;
	int[] backgrounds = LiteOrFullDate.mainSoundBackGround;
	ImageView nextImageView, prevImageView, currentImageView;
	TextView titleTextView;
	public Button mixerButton;
	AlphaAnimation mixerInAnimation, mixerOutAnimation;
	TranslateAnimation downInAnimation, upInAnimation, downOutAnimation,
			upOutAnimation;
	private int[] icons;
	private int[] titles;
	private int[] contents;
	/**
	 * These values index the columns of modeIcons, modeNames and the rows of the mode dialog.
	 * Renumbering any of them breaks all four at once.
	 */
	static final int PLAYE_MODE_SINGLE = 0;
	static final int PLAYE_MODE_REPEAT_TRACK = 1;
	static final int PLAYE_MODE_REPEAT_LIST = 2;
	static final int PLAY_MODE_DEFAULT = 3;

	static final int PLAY_MODE_RANDOM = 4;
	MediaPlayer currentMediaPlayer;
	private Handler closeWindowHandler;
	TextView modeStateTextView;

	Button prevFrameButton, nextFrameButton;
	int[] modeNames = new int[] { R.string.single, R.string.repeat_1,
			R.string.repeat_2, R.string.order, R.string.random };
	/**
	 * Swipe detection for the background flipper. It records x on finger down and compares it with
	 * x on release.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		float oldTouchValue = 0;

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				oldTouchValue = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
				float currentX;
				// Releases in the top 60 pixels are ignored. Elsewhere the finger must travel more
				// than 100 pixels. For example, down at x=50 and up at x=200 gives 50 < 100, so
				// the previous track is shown.
				if (!(event.getY() < 60)) {
					currentX = event.getX();
					if (oldTouchValue < currentX - 100) {
						showPrvView();
						return false;
					} else if (oldTouchValue > currentX + 100) {
						showNextView();
						return false;
					}
				}
				break;
			}
			// Returning true on ACTION_DOWN is what lets this listener keep getting the later move
			// and up events of the same gesture.
			return true;
		}
	};
	/**
	 * Last seek bar progress, with 100 standing for the stream's maximum volume. It is saved and
	 * restored with the other preferences.
	 */
	int volumSizes = 0;
	int[] musicIds = LiteOrFullDate.mainSoundArray;
	/**
	 * Filled by getView, one per track. Checking a box plays that track and unchecking it stops
	 * the track.
	 */
	CheckBox[] musicListBoxCheckBoxs = new CheckBox[LiteOrFullDate.mainSoundArray.length];
	int j = 0;
	/**
	 * Raised while the track listener updates homePlayBox, so homePlayBox's own listener does not
	 * write back into the track boxes.
	 */
	boolean issyc = false;
	int[] musicNames = LiteOrFullDate.mainSoundTitle;
	RelativeLayout[] musicItemRelativeLayouts = new RelativeLayout[LiteOrFullDate.mainSoundArray.length];
	/**
	 * Tracks how far the shown index has moved from the track the player holds while playback is
	 * stopped. 0 means they match. The completion listeners set it to -1 so the next check of a
	 * box rebuilds the player.
	 */
	int mediaPlayerOffset = 0;
	/**
	 * Set by a swipe so that the next showCurrentMusicView leaves the background to the flipper
	 * instead of setting it directly.
	 */
	boolean isplayAnimation = false;
	RefreshMixer refreshMixer;
	CheckBox[] openBox = new CheckBox[LiteOrFullDate.mainSoundArray.length];
	TextView[] contentTextViews = new TextView[LiteOrFullDate.mainSoundArray.length];
	
	ScrollView scrollView;
	/**
	 * Cleared while the top panel slides in or out, and set again when it finishes sliding in.
	 */
	public boolean isEnbleLicker = true;
	/**
	 * True while the top and bottom panels are shown. The idle timer checks it to decide whether
	 * to hide or show them.
	 */
	boolean isDisplayWindows = true;
	View upView, downView;
	boolean isDetermine = true;
	/**
	 * Idle seconds before the panels hide, chosen by SetActivity.animationModeIndex. Index 1 means
	 * 10 seconds.
	 */
	int[] dutations = new int[] { 5, 10, 15 };
	private Timer closeWindowTimer;
	/**
	 * Time of the last touch anywhere in the activity, updated in dispatchTouchEvent and compared
	 * by the idle timer.
	 */
	long prevSystemTime = System.currentTimeMillis();

	public void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before setContentView adds content to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		icons = LiteOrFullDate.mainSoundIcon;
		System.out.println("onCreate >> " + icons[0]);
		titles = LiteOrFullDate.mainSoundTitle;
		contents = LiteOrFullDate.mainSoundContext;
		refreshMixer = new RefreshMixer(this);
		environmentSound = new EnvironmentSound();
		environmentSound.importPluginMusic(this);
		// Saved index, mode and volume are loaded first, because the init steps after this index
		// arrays with them.
		initDate();
		// Builds the list rows, which fills musicListBoxCheckBoxs and setmixerbutton before
		// initMusicViews attaches listeners to them.
		initmusiclistwindows();
		initbackgroundAnimation();
		initModeButton();
		initvolumSize(volumSizes);
		initMusicViews();
		// Needs currentImageView, which initbackgroundAnimation has just set.
		showCurrentMusicView();
		lockScreen();
		// Runs after initMusicViews, so checking homePlayBox carries over to the current track's
		// box, which builds and starts the player.
		startCurrentMusic();
		showSetMixerwindows();
		dealTelephony();
		timerAndAlarm = new TimerAndAlarm(this);
		check = GooglePelnoNo.getInstance(this, null);
		new LauncherMessage(this);
	}

	/**
	 * Passes the focus change to the GooglePelnoNo instance obtained in onCreate.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		check.startPelnoNo(hasFocus);
	}

	/**
	 * Stops call-state callbacks for the listener registered in dealTelephony. It runs from
	 * distroy.
	 */
	public void releaseTelephony() {
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Pauses playback while a call is active and resumes it afterwards, by driving homePlayBox.
	 * The environment sounds are turned off and back on unless
	 * com.drasatia.esp.MainActivity.ischenge is set.
	 */
	public void dealTelephony() {
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		phoneStateListener = new PhoneStateListener() {
			// isplaying remembers whether playback was on when the call began. iscomming records
			// that the phone rang before going off-hook.
			boolean isplaying = true;
			boolean iscomming = false;

			public void onCallStateChanged(int state, String incomingNumber) {
				// Calls that arrive before initMusicViews has found the play checkbox are only
				// logged.
				if (homePlayBox == null) {
					Log.d("Telephony", "homePlayBox == null");
					return;
				}
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// Playback is resumed only if it was on when the call began. It starts as
					// true.
					if (isplaying) {
						if (!homePlayBox.isChecked()) {
							homePlayBox.setChecked(true);
						}
					}
					if (!com.drasatia.esp.MainActivity.ischenge)
						environmentSound.reStartNotView();
					isdealTelaphony = false;
					iscomming = false;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					// Pauses by unchecking the home box and records that playback had been on.
					if (homePlayBox.isChecked()) {
						homePlayBox.setChecked(false);
						isplaying = true;
					} else if (!homePlayBox.isChecked()) {
						isplaying = false;
					}
					isdealTelaphony = true;
					iscomming = true;
					if (!com.drasatia.esp.MainActivity.ischenge)
						environmentSound.OffAllNotView();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (homePlayBox.isChecked()) {
						homePlayBox.setChecked(false);
						isplaying = true;
					} else if (!homePlayBox.isChecked() && !iscomming) {
						isplaying = false;
					}
					// After ringing, the environment sounds were already turned off.
					if (!iscomming) {
						if (!com.drasatia.esp.MainActivity.ischenge){
							environmentSound.OffAllNotView();
						}
					}
					isdealTelaphony = true;
					break;
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * The global mixer button opens com.drasatia.esp.MainActivity, the same screen that each row's
	 * mixer button opens.
	 */
	private void showSetMixerwindows() {
		mixerButton = (Button) findViewById(R.id.mixer);
		mixerButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						com.drasatia.esp.MainActivity.class);
				startActivity(intent);
			}
		});
	}

	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Checking the box plays the current track through the homePlayBox listener chain.
	 */
	private void startCurrentMusic() {
		homePlayBox.setChecked(true);
	}

	private void initModeButton() {
		Button button = (Button) findViewById(R.id.modeChecBox);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showModeListWindows();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void showModeListWindows() {

		View v = LayoutInflater.from(this).inflate(R.layout.modewindows, null);
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.timebackground);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		final LinearLayout[] linearLayouts = new LinearLayout[] {
				(LinearLayout) dialog.findViewById(R.id.single),
				(LinearLayout) dialog.findViewById(R.id.repeat_1),
				(LinearLayout) dialog.findViewById(R.id.repeat_2),
				(LinearLayout) dialog.findViewById(R.id.order),
				(LinearLayout) dialog.findViewById(R.id.random) };
		final ImageView[] imageViews = new ImageView[] {
				(ImageView) dialog.findViewById(R.id.single_image),
				(ImageView) dialog.findViewById(R.id.repeat_1_i),
				(ImageView) dialog.findViewById(R.id.repeat_2_i),
				(ImageView) dialog.findViewById(R.id.order_i),
				(ImageView) dialog.findViewById(R.id.random_i) };
		final TextView[] textViews = new TextView[] {
				(TextView) dialog.findViewById(R.id.textsingle),
				(TextView) dialog.findViewById(R.id.textrepeat_1),
				(TextView) dialog.findViewById(R.id.textrepeat_2),
				(TextView) dialog.findViewById(R.id.textorder),
				(TextView) dialog.findViewById(R.id.textrandom) };
		i = 0;
		// Each row's listener copies i into id when it is created, so row 2 keeps id 2 after i
		// moves on.
		while (i < linearLayouts.length) {
			linearLayouts[i].setOnClickListener(new OnClickListener() {
				int id = i;

				public void onClick(View v) {
					// playMode still holds the old mode here, so its row is set back to the
					// unselected icon and colour before switching.
					imageViews[playMode].setImageResource(modeIcons[0][playMode]);
					textViews[playMode].setTextColor(getResources().getColor(
							R.drawable.modeselectfalse));
					playMode = id;
					textViews[playMode].setTextColor(getResources().getColor(
							R.drawable.modeselecttrue));
					imageViews[playMode].setImageResource(modeIcons[1][playMode]);
					// The new mode takes effect on the current player at once, not only on the
					// next track.
					setMusicMode();
					modeStateTextView.setText(modeNames[playMode]);
					modeStateTextView
							.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											modeIcons[0][playMode]), null, null, null);
				}
			});
			i++;
		}

		i = 0;
		// Highlights the mode that is active when the dialog opens.
		imageViews[playMode].setImageResource(modeIcons[1][playMode]);
		textViews[playMode].setTextColor(getResources().getColor(
				R.drawable.modeselecttrue));
		Button button = (Button) dialog.findViewById(R.id.ok);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * Back and other finish calls go through the double-press check. timerFinish calls
	 * super.finish directly to skip it.
	 */
	public void finish() {
		twicefinish();
	}

	protected void onDestroy() {
		super.onDestroy();
		distroy();
	}

	private void twicefinish() {
		// With the list closed, a second press within 3000 ms exits, unless the list view is still
		// visible. In that case the press unchecks the list box instead.
		if (musicListFlag == false) {
			if (System.currentTimeMillis() - preExitTime < 3000) {
				if (scrollView != null
						&& scrollView.getVisibility() == View.VISIBLE) {
					box.setChecked(false);
					return;
				} else {
					super.finish();
				}
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.exit_messege),
						Toast.LENGTH_SHORT).show();
				// The first press only records its time. For example, a second press 2500 ms later
				// exits, but one 3500 ms later shows the toast again.
				preExitTime = System.currentTimeMillis();
			}
		} else {
			// musicListFlag is cleared before the box is toggled, so unchecking it here does not
			// run closeMusicListWindows a second time.
			closeMusicListWindows();
			flipper.setOnTouchListener(touchListener);
			musicListFlag = false;
			if (box.isChecked()) {
				box.setChecked(false);
			} else {
				box.setChecked(true);
			}
		}
	}

	private void saveDate() {
		// Writes to the preference file named after this class. initDate reads the same keys,
		// including the SetActivity animation settings stored under prefixed keys.
		SharedPreferences preferences = getSharedPreferences(MainActivity.class
				.getSimpleName(), MODE_PRIVATE);
		preferences.edit().putBoolean("isfinish", true).commit();
		preferences.edit().putInt("currentMusicIndex", currentMusicIndex)
				.commit();
		preferences.edit().putInt("playMode", playMode).commit();
		preferences.edit().putInt("volumSizes", volumSizes).commit();
		preferences.edit()
				.putBoolean(SetActivity.class.getSimpleName()+".isAnimationPlay",
						SetActivity.isAnimationPlay).commit();
		preferences.edit()
				.putInt(SetActivity.class.getSimpleName()+".animationModeIndex",
						SetActivity.animationModeIndex).commit();
	}

	private void initDate() {
		SharedPreferences preferences = getSharedPreferences(MainActivity.class
				.getSimpleName(), MODE_PRIVATE);
		// Defaults on first run: track 0, PLAY_MODE_DEFAULT, volume progress 50, animation mode 0
		// and animation on.
		currentMusicIndex = preferences.getInt("currentMusicIndex", 0);
		playMode = preferences.getInt("playMode", PLAY_MODE_DEFAULT);
		volumSizes = preferences.getInt("volumSizes", 50);
		preferences.edit().putBoolean("isfinish", false).commit();
		SetActivity.animationModeIndex = preferences.getInt(
				SetActivity.class.getSimpleName()+".animationModeIndex", 0);
		SetActivity.isAnimationPlay = preferences.getBoolean(
				SetActivity.class.getSimpleName()+".isAnimationPlay", true);
	}

	/**
	 * Adds one row per track to the list layout. Each row registers its views in the per-track
	 * arrays.
	 */
	private void initmusiclistwindows() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		for (int i = 0; i < LiteOrFullDate.mainSoundArray.length; i++) {
			layout.addView(getView(i));
		}
		initOpenMusicContentBoxs();
		initMusicSppinerButton();
	}

	/**
	 * The list box opens and closes the track panel. Tapping the title toggles the same box.
	 */
	private void initMusicSppinerButton() {
		box = (CheckBox) findViewById(R.id.openmusiclist);
		box.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					showMusicListWindows();
					// Swipes on the flipper are turned off while the list covers it, and turned
					// back on when it closes.
					flipper.setOnTouchListener(null);
				} else if (musicListFlag) {
					closeMusicListWindows();
					flipper.setOnTouchListener(touchListener);
					musicListFlag = false;
				}
			}
		});
		titleTextView = (TextView) findViewById(R.id.musicnametext);
		titleTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (box.isChecked()) {
					box.setChecked(false);
				} else {
					box.setChecked(true);
				}
			}
		});
	}

	/**
	 * Shows the track list and slides it down from one full height above its place over 700 ms.
	 */
	private void showMusicListWindows() {
		scrollView = (ScrollView) findViewById(R.id.musiclistview);
		scrollView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back hides the list at once and returns false, so the key goes on to normal
				// handling. Any other key is reported as handled.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					scrollView.setVisibility(View.GONE);
					return false;
				}
				return true;
			}
		});
		scrollView.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setInterpolator(this, android.R.anim.accelerate_interpolator);
		animation.setDuration(700);
		scrollView.startAnimation(animation);
		musicListFlag = true;
	}

	private void closeMusicListWindows() {
		// Slides the list up by its own height over 700 ms. The view is hidden only when the
		// animation ends, so it stays visible while it moves.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		animation.setInterpolator(this, android.R.anim.accelerate_interpolator);
		animation.setDuration(700);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.musiclistview);
		animation.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				scrollView.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		scrollView.startAnimation(animation);
	}

	public void initOpenMusicContentBoxs() {
		titleTextView = (TextView) findViewById(R.id.musicnametext);

	}

	/**
	 * Shows the current track's name. Its background is set here unless a swipe has just flipped
	 * in the new image, in which case the flag is cleared instead.
	 */
	private void showCurrentMusicView() {
		titleTextView.setText(musicNames[currentMusicIndex]);
		if (isplayAnimation){
			isplayAnimation = false;
		}
		else{
			currentImageView.setImageResource(backgrounds[currentMusicIndex]);
		}
	}

	private void initbackgroundAnimation() {
		// Shows the restored mode's name and unselected icon, and wires the arrow buttons to the
		// same handlers as swipes.
		modeStateTextView = (TextView) findViewById(R.id.modetext);
		modeStateTextView.setText(modeNames[playMode]);
		modeStateTextView.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(modeIcons[0][playMode]), null, null, null);
		prevFrameButton = (Button) findViewById(R.id.prvframe);
		nextFrameButton = (Button) findViewById(R.id.nextframe);
		prevFrameButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showPrvView();
			}
		});
		nextFrameButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showNextView();
			}
		});
		flipper = (ViewFlipper) findViewById(R.id.backgroundViewFlipper);
		prevImageView = (ImageView) findViewById(R.id.prevbackground);
		// Both flipper images start on the restored track's background, so the first flip shows
		// the right picture.
		prevImageView.setImageResource(backgrounds[currentMusicIndex]);
		nextImageView = (ImageView) findViewById(R.id.nextbackground);
		nextImageView.setImageResource(backgrounds[currentMusicIndex]);
		currentImageView = prevImageView;
		flipper.setOnTouchListener(touchListener);
	}

	/**
	 * Maps seek bar progress to the music stream's volume and remembers the progress in
	 * volumSizes.
	 */
	private void initvolumSize(int size) {
		SeekBar bar = (SeekBar) findViewById(R.id.musicProgress);
		bar.setThumbOffset(0);
		final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		/* 调整音加 */
		bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Scales progress against 100. For example, a stream maximum of 15 and progress 50
				// give 7.5, which is truncated to 7.
				float volum = audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
						/ 100.0f * progress;
				volumSizes = progress;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						(int) volum, 0);
			}
		});
		// The listener is attached first so that setting the restored progress reaches it and sets
		// the stream volume.
		bar.setProgress(size);
	}

	/**
	 * Main play/pause control. Its state is mirrored onto the current track's list box, which does
	 * the playback work.
	 */
	CheckBox homePlayBox;

	/**
	 * Connects the home box and the per-track boxes. Checking a track box plays that track
	 * exclusively, and unchecking the current one stops it and rewinds.
	 */
	private void initMusicViews() {
		homePlayBox = (CheckBox) findViewById(R.id.playbutton);
		homePlayBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!issyc) {
					musicListBoxCheckBoxs[currentMusicIndex].setChecked(isChecked);
				}
			}
		});

		// Uses field j as the counter. Each listener copies j into id when it is built, which
		// gives it its own track index.
		while (j < musicListBoxCheckBoxs.length) {
			musicListBoxCheckBoxs[j]
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						int id = j;

						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								// Only the playing track's mixer button stays enabled.
								setmixerbutton[id].setEnabled(true);
								for (int k = 0; k < setmixerbutton.length; k++) {
									if (id != k) {
										setmixerbutton[k].setEnabled(false);
									}
								}
								// Closes the track list after a pick. The close runs only if the
								// list was open.
								box.setChecked(false);
								// The player is rebuilt for the same track only when none exists
								// yet, or when mediaPlayerOffset shows it holds a different track.
								if (currentMusicIndex == id) {
									if (currentMediaPlayer == null
											|| mediaPlayerOffset != 0) {
										mediaPlayerOffset = 0;
										creatMediaplayer(currentMusicIndex);
									}
								} else {
									currentMusicIndex = id;
									titleTextView
											.setText(musicNames[currentMusicIndex]);
									creatMediaplayer(currentMusicIndex);
								}
								// currentMusicIndex now names the track the player holds, whether
								// or not the player was rebuilt.
								showCurrentMusicView();
								currentMediaPlayer.start();
								// issyc keeps homePlayBox's listener from checking this same box
								// again.
								issyc = true;
								homePlayBox.setChecked(true);
								issyc = false;
								// Unchecks every other box. Those unchecks reach the else branch
								// but do nothing, because their id is not the current index.
								for (int l = 0; l < musicListBoxCheckBoxs.length; l++) {
									if (l != id) {
										musicListBoxCheckBoxs[l]
												.setChecked(false);
									}
								}
								// Starts the idle timer for the panels, once, on the first track
								// played.
								isCloseUpAndDownWindows();
							} else {
								if ((currentMusicIndex == id)) {
									issyc = true;
									homePlayBox.setChecked(false);
									issyc = false;
									// Stop followed by prepare leaves the player ready to start
									// again from the beginning. If prepare fails, the player is
									// rebuilt for the same track.
									if (currentMediaPlayer.isPlaying()) {
										currentMediaPlayer.stop();
										try {
											currentMediaPlayer.prepare();
										} catch (Exception e) {
											e.printStackTrace();
											creatMediaplayer(currentMusicIndex);
										}
									}
								}
							}
						}

					});
			j++;
		}
		i = 0;
		// Tapping anywhere on a row toggles its play box, which drives playback through the
		// listener above.
		while (i < musicItemRelativeLayouts.length) {
			musicItemRelativeLayouts[i].setOnClickListener(new OnClickListener() {
				int id = i;

				public void onClick(View v) {
					if (musicListBoxCheckBoxs[id].isChecked()) {
						musicListBoxCheckBoxs[id].setChecked(false);
					} else {
						musicListBoxCheckBoxs[id].setChecked(true);
					}
				}
			});
			i++;

		}
	}

	/**
	 * Sets looping and the completion listener for playMode on the current player.
	 * creatMediaplayer calls it for every new track, and the mode dialog calls it on a change.
	 */
	private void setMusicMode() {
		if (currentMediaPlayer != null) {
			switch (playMode) {
			case PLAYE_MODE_SINGLE:
				// Single mode plays once, then unchecks the track box and the home box.
				currentMediaPlayer.setLooping(false);
				currentMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								musicListBoxCheckBoxs[currentMusicIndex].setChecked(false);
								homePlayBox.setChecked(false);
							}
						});

				break;
			case PLAYE_MODE_REPEAT_TRACK:
				// With looping on, the completion listener set earlier is not reached.
				currentMediaPlayer.setLooping(true);
				break;
			case PLAYE_MODE_REPEAT_LIST:
				currentMediaPlayer.setLooping(false);
				setRepeatListPlayBack();
				break;
			case PLAY_MODE_DEFAULT:
				currentMediaPlayer.setLooping(false);
				setDefaultComletionListener();
				break;
			case PLAY_MODE_RANDOM:
				currentMediaPlayer.setLooping(false);
				setRadomComletionListener();
				break;
			}
		}
	}

	/**
	 * Loads the current index into the player and sets repeat-list handling again.
	 */
	private void initRepeatList() {
		creatMediaplayer(currentMusicIndex);
		setRepeatListPlayBack();
	}

	private void setRepeatListPlayBack() {
		currentMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// When com.drasatia.esp.MainActivity.ischenge is set, the same track restarts
				// instead of advancing.
				if (!com.drasatia.esp.MainActivity.ischenge) {
					mediaPlayerOffset = -1;
					musicListBoxCheckBoxs[currentMusicIndex].setChecked(false);
					currentMusicIndex++;
					// Wraps to the first track. With 10 tracks, index 9 becomes 10 and then 0.
					currentMusicIndex %= musicListBoxCheckBoxs.length;
					initRepeatList();
					// The offset of -1 makes the box listener reset it to 0 and rebuild the player
					// for the new index before starting it.
					musicListBoxCheckBoxs[currentMusicIndex].setChecked(true);
				} else {
					currentMediaPlayer.start();
				}
			}
		});
	}

	/**
	 * Loads the current index into the player and sets in-order handling again.
	 */
	private void initDefault() {
		creatMediaplayer(currentMusicIndex);
		setDefaultComletionListener();
	}

	private void setDefaultComletionListener() {
		currentMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (!com.drasatia.esp.MainActivity.ischenge) {
					mediaPlayerOffset = -1;
					musicListBoxCheckBoxs[currentMusicIndex].setChecked(false);
					currentMusicIndex++;
					// Past the last track, play stops and the index is clamped to the last track,
					// so it stays a valid array index. The player still holds that track, so the
					// offset is 0 again.
					if (currentMusicIndex == musicListBoxCheckBoxs.length) {
						currentMusicIndex = musicListBoxCheckBoxs.length - 1;
						mediaPlayerOffset = 0;
						homePlayBox.setChecked(false);
					} else {
						initDefault();
						musicListBoxCheckBoxs[currentMusicIndex].setChecked(true);
					}
				} else {
					currentMediaPlayer.start();
				}
			}
		});
	}

	/**
	 * Loads the current index into the player and sets random handling again.
	 */
	private void initRadom() {
		creatMediaplayer(currentMusicIndex);
		setRadomComletionListener();
	}

	private void setRadomComletionListener() {
		currentMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (!com.drasatia.esp.MainActivity.ischenge) {
					mediaPlayerOffset = -1;
					musicListBoxCheckBoxs[currentMusicIndex].setChecked(false);
					Random random = new Random();
					// The unsigned shift drops the sign bit, so the modulo below gives 0 to
					// length-1. The result can be the same track that just ended.
					currentMusicIndex = random.nextInt() >>> 1;
					currentMusicIndex %= musicListBoxCheckBoxs.length;
					initRadom();
					musicListBoxCheckBoxs[currentMusicIndex].setChecked(true);
				} else {
					currentMediaPlayer.start();
				}
			}
		});
	}

	/**
	 * Persists state before tearing down. Each player step has its own try so that one failure
	 * does not skip release. The player field is set to null so later code sees that no player
	 * exists. The panel timer is stopped last.
	 */
	public void distroy(){
		// The call listener is detached before the player is released, so a late call-state change
		// does not drive the player while it is being torn down.
		releaseTelephony();
		if (com.drasatia.esp.MainActivity.ischenge) {
			com.drasatia.esp.MainActivity.finishRes();
		}
		InfoActvity.finishSide();
		saveDate();
		if (currentMediaPlayer != null) {
			try {
				if (currentMediaPlayer.isPlaying()) {
					currentMediaPlayer.stop();
				}
			} catch (Exception e) {
			}
			try {
				currentMediaPlayer.reset();
			} catch (Exception e) {
			}
			try {
				currentMediaPlayer.release();
			} catch (Exception e) {
			}
			currentMediaPlayer = null;
		}
		try {
			environmentSound.release();
		} catch (Exception e) {
		}
		environmentSound.savepragramsDate(this);
		unLockScreen();
		timerAndAlarm.finish();
		refreshMixer.release();
		if (closeWindowTimer != null) {
			closeWindowTimer.cancel();
		}
	}

	/**
	 * Ends the activity without the double-back check, through the finish of the base class.
	 */
	public void timerFinish() {
		super.finish();
	}

	/**
	 * A partial wake lock keeps the CPU running while the screen is off. unLockScreen in distroy
	 * releases it, and failures on either side are ignored.
	 */
	private void lockScreen() {
		try {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "XYTEST");
			mWakeLock.acquire();
		} catch (Exception e) {
		}

	}

	private void unLockScreen() {
		try {
			mWakeLock.release();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 8, 0, R.string.MoreApps).setIcon(
				android.R.drawable.ic_menu_gallery).setAlphabeticShortcut('M');
		menu.add(0, 5, 0, R.string.about_Name).setIcon(
				android.R.drawable.ic_menu_help).setAlphabeticShortcut('C');
		menu.add(0, 10, 0, R.string.info).setIcon(
				android.R.drawable.ic_menu_info_details).setAlphabeticShortcut(
				'S');
		menu.add(0, 1, 0, R.string.set).setIcon(
				android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 8:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://homepage.example/products.php")));
			break;
		case 5:
			// Shows an about dialog whose neutral button opens the homepage. The negative button
			// only closes the dialog.
			new AlertDialog.Builder(this).setTitle(R.string.about_Name)
					.setMessage(R.string.about_message).setNeutralButton(
							R.string.homepageTitele,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse("http://homepage.example")));
								}
							}).setNegativeButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			break;
		case 10:
			startActivity(new Intent(this, InfoActvity.class));
			break;
		case 9:
			distroy();
			break;
		case 1:
			Intent intent = new Intent(this, SetActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Reuses one MediaPlayer for every track. It is created only when none exists, and reset back
	 * to idle before loading a new source.
	 */
	private void creatMediaplayer(int item) {
		if (currentMediaPlayer == null) {
			currentMediaPlayer = new MediaPlayer();

		}
		currentMediaPlayer.reset();
		System.gc();
		// The raw resource is opened as a file descriptor with its start offset and length, and
		// the player reads it from there.
		AssetFileDescriptor fd = this.getResources().openRawResourceFd(
				musicIds[item]);

		try {
			currentMediaPlayer.setDataSource(
					fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The descriptor is closed whether or not setDataSource succeeded.
			try {
				fd.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// Prepares synchronously, so the player can start as soon as this returns. Errors are
			// only printed.
			currentMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Every new track gets the current mode's looping and completion listener.
		setMusicMode();
		// Tells EnvironmentSound which track is now loaded and lets it update its play task.
		EnvironmentSound.currentIndex = item;
		environmentSound.updatePlayTask();
	}

	/**
	 * While playing, checking the next box switches the track through its listener. While stopped,
	 * only the index moves, and the shift is counted in mediaPlayerOffset.
	 */
	private void showNextMusic() {
		int tmp = currentMusicIndex;
		tmp = tmp + 1;
		// Wraps past the end. With 10 tracks, index 9 goes to 0.
		if (tmp == musicIds.length) {
			tmp = 0;
		}
		titleTextView.setText(musicNames[tmp]);
		assert (currentMediaPlayer != null);
		if (currentMediaPlayer.isPlaying()) {
			musicListBoxCheckBoxs[tmp].setChecked(true);
			mediaPlayerOffset = 0;
		} else {
			currentMusicIndex = tmp;
			// Counts the steps from the track the player holds, modulo the track count. Two nexts
			// from track 3 give index 5 and offset 2, so a later check of box 5 rebuilds the
			// player. Two prevs after that bring the offset back to 0.
			mediaPlayerOffset = mediaPlayerOffset + 1;
			mediaPlayerOffset %= musicIds.length;
		}
	}

	private void showPrvMusic() {
		int tmp = currentMusicIndex;
		tmp = tmp - 1;
		if (tmp == -1) {
			tmp = musicIds.length - 1;
		}
		titleTextView.setText(musicNames[tmp]);
		assert (currentMediaPlayer != null);
		if (currentMediaPlayer.isPlaying()) {
			mediaPlayerOffset = 0;
			musicListBoxCheckBoxs[tmp].setChecked(true);
		} else {
			currentMusicIndex = tmp;
			mediaPlayerOffset = mediaPlayerOffset - 1;
			// Wraps the offset backwards. 0 minus 1 becomes length - 1, which is the same as -1
			// modulo the track count.
			if (mediaPlayerOffset == -1) {
				mediaPlayerOffset = musicIds.length - 1;
			}
		}
	}

	/**
	 * Moves to the next track and slides its background in from the right.
	 */
	private void showNextView() {
		isplayAnimation = true;
		showNextMusic();
		// Both branches of showNextMusic have set currentMusicIndex to the new track by now,
		// because the checked-box listener runs synchronously.
		titleTextView.setText(musicNames[currentMusicIndex]);
		flipper.setInAnimation(Animatoines.inFromRightAnimation());
		flipper.setOutAnimation(Animatoines.outToLeftAnimation());
		// Alternates between the two image views. The one not showing gets the new background, and
		// then the flipper moves to it.
		if (currentImageView == prevImageView) {
			nextImageView.setImageResource(backgrounds[currentMusicIndex]);
			flipper.showNext();
			currentImageView = nextImageView;
		} else {
			prevImageView.setImageResource(backgrounds[currentMusicIndex]);
			flipper.showPrevious();
			currentImageView = prevImageView;
		}

	}

	/**
	 * Moves to the previous track and slides its background in from the left. The image
	 * alternation is the same as in showNextView.
	 */
	private void showPrvView() {
		isplayAnimation = true;
		showPrvMusic();
		titleTextView.setText(musicNames[currentMusicIndex]);
		flipper.setInAnimation(Animatoines.inFromLeftAnimation());
		flipper.setOutAnimation(Animatoines.outToRightAnimation());
		if (currentImageView == prevImageView) {
			nextImageView.setImageResource(backgrounds[currentMusicIndex]);
			flipper.showNext();
			currentImageView = nextImageView;
		} else {
			prevImageView.setImageResource(backgrounds[currentMusicIndex]);
			flipper.showPrevious();
			currentImageView = prevImageView;
		}
	}

	/**
	 * Inflates one list row for the track at index and stores its checkboxes, text, layout and
	 * mixer button in the per-track arrays.
	 */
	private View getView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.item, null,
				false);
		TextView text_title = (TextView) view.findViewById(R.id.text_title);
		text_title.setText(titles[index]);
		openBox[index] = (CheckBox) view.findViewById(R.id.open_checkbox);
		contentTextViews[index] = (TextView) view
				.findViewById(R.id.text_content);
		contentTextViews[index].setText(contents[index]);
		// The open box shows or hides that track's description text.
		openBox[index]
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					int id = index;
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							contentTextViews[id].setVisibility(View.VISIBLE);
						} else {
							contentTextViews[id].setVisibility(View.GONE);
						}
					}
				});
		musicListBoxCheckBoxs[index] = (CheckBox) view.findViewById(R.id.play_checkbox);
		// The row icon is found through the play checkbox's parent view.
		ImageView icon = (ImageView)((View)musicListBoxCheckBoxs[index].getParent()).findViewById(R.id.play_icon);
		icon.setImageDrawable(getResources().getDrawable(icons[index]));
		musicItemRelativeLayouts[index] = (RelativeLayout) view.findViewById(R.id.musicitem);
		musicItemRelativeLayouts[index].setOnClickListener(new OnClickListener() {
			int id = index;

			public void onClick(View v) {
				if (musicListBoxCheckBoxs[id].isChecked()) {
					musicListBoxCheckBoxs[id].setChecked(false);
				} else {
					musicListBoxCheckBoxs[id].setChecked(true);
				}
			}
		});
		setmixerbutton[index] = (Button) view.findViewById(R.id.setmixer);
		setmixerbutton[index].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						com.drasatia.esp.MainActivity.class);
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Per-track mixer buttons. The track box listener enables only the playing track's button.
	 */
	Button[] setmixerbutton = new Button[LiteOrFullDate.mainSoundArray.length];

	/**
	 * Builds the panel and mixer-button animations once. closeUpAndDownWindowa calls it the first
	 * time it finds upView unset.
	 */
	private void initeWindowsAnimation() {
		mixerOutAnimation = new AlphaAnimation(1, 0);
		mixerOutAnimation.setDuration(1500);
		mixerOutAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// The faded mixer button is also made unclickable, so it cannot be pressed while
				// invisible.
				mixerButton.setVisibility(View.INVISIBLE);
				mixerButton.setClickable(false);
			}
		});
		mixerInAnimation = new AlphaAnimation(0, 1);
		mixerInAnimation.setDuration(1500);
		mixerInAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mixerButton.setVisibility(View.VISIBLE);
				mixerButton.setClickable(true);
			}
		});
		// Slides the top panel up by its own height over 6500 ms, and the bottom panel down by its
		// own height, then hides each one.
		upOutAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1f);
		upOutAnimation.setDuration(6500);
		upOutAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				isEnbleLicker = false;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				upView.setVisibility(View.GONE);
			}
		});
		downOutAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1f);
		downOutAnimation.setDuration(6500);
		downOutAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				downView.setVisibility(View.GONE);
			}
		});
		upInAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		upInAnimation.setDuration(1500);
		downInAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		downInAnimation.setDuration(1500);
		upOutAnimation.setInterpolator(this,
				android.R.anim.decelerate_interpolator);
		downOutAnimation.setInterpolator(this,
				android.R.anim.decelerate_interpolator);
		downInAnimation.setInterpolator(this,
				android.R.anim.decelerate_interpolator);
		upInAnimation.setInterpolator(this,
				android.R.anim.decelerate_interpolator);
		upInAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				isEnbleLicker = false;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				isEnbleLicker = true;
			}
		});
	}

	/**
	 * Can be reached only after closeUpAndDownWindowa has cleared isDisplayWindows, and that call
	 * has already found the panels and built these animations.
	 */
	private void showUpAndDownWindows() {
		assert (upView != null);
		assert (downView != null);
		Log.d("d", "showUpAndDownWindows");
		upView.setVisibility(View.VISIBLE);
		upView.startAnimation(upInAnimation);
		isDisplayWindows = true;
		downView.setVisibility(View.VISIBLE);
		downView.startAnimation(downInAnimation);
		mixerButton.setVisibility(View.VISIBLE);
		mixerButton.startAnimation(mixerInAnimation);
	}

	private void closeUpAndDownWindowa() {
		// Clearing isDisplayWindows first stops the idle timer from sending another hide message
		// during the 6500 ms slide.
		isDisplayWindows = false;
		isDetermine = false;
		if (upView == null) {
			upView = findViewById(R.id.upWindows);
			initeWindowsAnimation();
		}
		if (downView == null) {
			downView = findViewById(R.id.downWindows);
		}
		upView.startAnimation(upOutAnimation);
		downView.startAnimation(downOutAnimation);
		mixerButton.startAnimation(mixerOutAnimation);
	}

	/**
	 * Every touch resets the idle clock before the view tree sees it, and a touch down brings
	 * hidden panels back.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {

		prevSystemTime = System.currentTimeMillis();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!isDisplayWindows){
				showUpAndDownWindows();
			}
			isDetermine = false;
			break;
		case MotionEvent.ACTION_UP:
			isDetermine = true;
			break;
		}
		return super.dispatchTouchEvent(ev);

	}

	private void isCloseUpAndDownWindows() {
		// The Handler is created from a checkbox listener on the UI thread. The timer thread posts
		// messages to it, so view changes run on the UI thread.
		if (closeWindowHandler == null) {
			closeWindowHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						closeUpAndDownWindowa();
					}
					if (msg.what == 1) {
						showUpAndDownWindows();
					}
				}
			};
		}
		if (closeWindowTimer == null) {
			closeWindowTimer = new Timer();
			// Checks once a second, starting after 10 ms. It is created once and cancelled in
			// distroy.
			closeWindowTimer.schedule(new TimerTask() {
				public void run() {
					if (SetActivity.isAnimationPlay && isDisplayWindows) {
						System.out
								.println("isCloseUpAndDownWindows >> SetActivity.animationModeIndex  = "
										+ SetActivity.animationModeIndex);
						// Hides the panels once the idle time passes the chosen duration. For
						// example, with mode index 0 they hide after 5000 ms without a touch.
						if (System.currentTimeMillis() - prevSystemTime > dutations[SetActivity.animationModeIndex] * 1000) {
							closeWindowHandler.sendEmptyMessage(0);
						}
					}
					// When animations are off and the panels are hidden, they are shown again.
					if (!SetActivity.isAnimationPlay && !isDisplayWindows) {
						closeWindowHandler.sendEmptyMessage(1);

					}

				}
			}, 10L, 1000L);
		}
	}
}

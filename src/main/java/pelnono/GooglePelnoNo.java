/*
 * Runs a one-time license check and keeps the app blocked until the check passes. A caller gets
 * the shared instance with getInstance, then calls startPelnoNo whenever window focus changes. On
 * the first focused call, it reads a stored flag. If the app is not yet registered, it builds a
 * LicenseChecker, shows a wait dialog and starts the check on a timer thread. The checker's
 * callback records a failure in the static checkState and shows a buy-or-quit dialog; on success
 * it saves the flag and notifies the observer. Later focus gains re-show any failure dialog.
 */
package pelnono;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

import lanbetra.mtsoundsleep.deluxe.R;

import java.util.Timer;
import java.util.TimerTask;

public class GooglePelnoNo {

	/**
	 * start means no check yet; check is set as soon as the first focused call runs; error and
	 * dontAllow follow a failed result.
	 */
	private enum PelnoNoState {
		start, check, error, dontAllow, allow
	}

	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;

	Dialog errorDialog;
	Dialog dialogDontAllow;
	private ProgressDialog progressDialog;
	/**
	 * Static and replaced on every getInstance call, so dialogs and preferences always use the
	 * most recently passed activity.
	 */
	private static Activity activity;

	/**
	 * Private preferences file whose isRegister boolean records a passed check; once it is true,
	 * later launches skip the check.
	 */
	private static final String ob = "ob_SharedPreferences";
	private static final String isRegister = "isRegister";
	private static GooglePelnoNo googlePelnoNo;
	private static CheckAllowObserver mCheckAllowObserver;
	/**
	 * Reset to start by every getInstance call, so each new activity repeats the stored-flag
	 * lookup on its first focus.
	 */
	private static PelnoNoState checkState;
	/**
	 * Created on the thread that constructs the instance; the callbacks post dialog work through
	 * it.
	 */
	Handler mHandler = new Handler();

	private GooglePelnoNo() {
	}

	/**
	 * The instance is created only once, but the activity, observer and state are overwritten on
	 * every call; a null observer means success goes unreported.
	 */
	public static GooglePelnoNo getInstance(Activity mactivity,
			CheckAllowObserver checkAllowObserver) {
		activity = mactivity;
		checkState = PelnoNoState.start;
		if (googlePelnoNo == null)
			googlePelnoNo = new GooglePelnoNo();
		mCheckAllowObserver = checkAllowObserver;
		return googlePelnoNo;
	}

	// Placeholder salt; replace with your own 20 random bytes
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };

	/**
	 * Must run before doCheck, which uses both mChecker and mLicenseCheckerCallback.
	 */
	private void initLicenseChecker() {
		mLicenseCheckerCallback = new LicenseCheckerCallback() {
			public void dontAllow() {
				Log.d("d", "未通过 market 检测");
				mHandler.post(new Runnable() {
					public void run() {
						Log.d("d", "处理未通过 market 检测");
						// Clearing the listener first stops cancel() from killing the process
						// through the listener set in displayWaitLicense.
						progressDialog.setOnCancelListener(null);
						progressDialog.cancel();
						displayDontAllow();
						// The checker is released after each outcome, so a new check needs
						// initLicenseChecker to run again.
						mChecker.onDestroy();
					}
				});
			}

			public void applicationError(ApplicationErrorCode errorCode) {
				progressDialog.setOnCancelListener(null);
				progressDialog.cancel();
				Log.d("d", "检测出错");
				mHandler.post(new Runnable() {
					public void run() {
						Log.d("d", "处理检测出错");
						progressDialog.setOnCancelListener(null);
						progressDialog.cancel();
						// The errorCode value fills the format argument of the application_error
						// string.
						String result = String.format(
								activity.getString(R.string.application_error),
								errorCode);
						displayError(result);
						mChecker.onDestroy();
					}
				});

			}

			public void allow() {
				Log.d("d", "通过market检测");
				// The flag is saved before the observer is notified, so later runs skip the check
				// even when no observer was given.
				SharedPreferences sp = activity.getSharedPreferences(ob, Context.MODE_PRIVATE);
				sp.edit().putBoolean(isRegister, true).commit();
				progressDialog.setOnCancelListener(null);
				progressDialog.cancel();
				mChecker.onDestroy();

				// Posting makes checkAllow run on the handler's thread rather than the thread that
				// delivered the result.
				if (mCheckAllowObserver != null) {
					mHandler.post(new Runnable() {
						public void run() {
							mCheckAllowObserver.checkAllow();
						}
					});
				}
			}
		};

		// ServerManagedPolicy stores its data with SALT, the package name and this android_id,
		// which ties that data to this device and package.
		String deviceId = Settings.Secure.getString(activity.getContentResolver(),
				"android_id");
		mChecker = new LicenseChecker(activity, new ServerManagedPolicy(
				activity, new AESObfuscator(SALT, activity.getPackageName(),
						deviceId)), BASE64_PUBLIC_KEY);
		Log.d("d", activity.getPackageName());
	}

	private void doCheck() {
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	/**
	 * Calls without focus do nothing, and each focused call acts on the current checkState.
	 */
	public void startPelnoNo(boolean hasFocus) {
		if (hasFocus) {
			switch (checkState) {
			case start:
				Log.d("d", "start");
				// Because the state becomes check at once, later focus gains fall to default and
				// do nothing, even for an app that is already registered.
				checkState = PelnoNoState.check;
				SharedPreferences sharedPreferences = activity.getSharedPreferences(
						ob, Context.MODE_PRIVATE);
				boolean is = sharedPreferences.getBoolean(isRegister, false);
				// 未注册
				if (!is) {
					initLicenseChecker();
					displayWaitLicense();
					// The 10 ms delay lets the wait dialog appear before doCheck runs on the
					// Timer's thread.
					new Timer().schedule(new TimerTask() {
						public void run() {
							doCheck();
						}
					}, 10);
				}
				break;
			// Re-shows the failure dialog if it was hidden, for example after the buy button
			// opened the store page and the user came back.
			case error:
				Log.d("d", "error");
				if (!errorDialog.isShowing())
					errorDialog.show();
				break;
			case dontAllow:
				Log.d("d", "dontAllow");
				if (!dialogDontAllow.isShowing())
					dialogDontAllow.show();
				break;
			default:
				break;
			}
		}
	}

	private void displayWaitLicense() {
		// Cancelling this dialog, for example with the back key, stops the checker and ends the
		// process, so the app can't be used while the check runs.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.checking_license));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mChecker.onDestroy();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		progressDialog.show();
	}

	private void displayDontAllow() {
		// The state is set before the dialog is built, so startPelnoNo can show it again on later
		// focus.
		checkState = PelnoNoState.dontAllow;
		this.dialogDontAllow = new AlertDialog.Builder(activity)
				.setTitle(R.string.unlicensed_dialog_title)
				.setMessage(R.string.unlicensed_dialog_body)
				.setPositiveButton(R.string.buy_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Buy opens the store page for this package name, and the state
								// stays dontAllow.
								Intent marketIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri
												.parse("http://market.android.com/details?id="
														+ activity
																.getPackageName()));
								Log.d("d", activity.getPackageName());
								activity.startActivity(marketIntent);
							}
						})
				.setNegativeButton(R.string.quit_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Quit and cancel both end the process, so no path leads back into
								// the app.
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).create();
		this.dialogDontAllow.show();
	}

	private void displayError(String Error) {
		checkState = PelnoNoState.error;
		// Reuses the unlicensed body text and appends the error in parentheses, as in body + " ("
		// + Error + ")".
		String ErrorMsg = activity.getString(R.string.unlicensed_dialog_body)
				+ " (" + Error + ")";

		this.errorDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.unlicensed_dialog_title)
				.setMessage(ErrorMsg)
				.setPositiveButton(R.string.buy_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent marketIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri
												.parse("http://market.android.com/details?id="
														+ activity
																.getPackageName()));
								activity.startActivity(marketIntent);
							}
						})
				.setNegativeButton(R.string.quit_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// As in the dontAllow dialog, quit and cancel both kill the
								// process.
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).create();
		this.errorDialog.show();
	}

}

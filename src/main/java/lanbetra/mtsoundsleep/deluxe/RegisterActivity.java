/*
 * Shows the device identifier and accepts a registration code, then marks the app registered in
 * private preferences when the code passes. A 15-character code is sent to a remote server and
 * accepted when the response carries header rc equal to S. Any other length is checked locally by
 * codeverify, which derives the expected number from the device identifier and uses toHexString
 * when that identifier holds hex letters. Both paths end in a dialog, and dismissing the success
 * dialog closes this screen and opens MainActivity.
 */
package lanbetra.mtsoundsleep.deluxe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RegisterActivity extends BaseActivity {
	private TextView number;
	private String imei;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title bar is dropped before any content is set, because window features cannot be
		// requested once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		number = (TextView) findViewById(R.id.registerInput);

		TextView deviceid = (TextView) findViewById(R.id.imei);
		TelephonyManager tm = (TelephonyManager) RegisterActivity.this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The identifier is kept in a field because codeverify needs it later, when the register
		// button is pressed.
		imei = tm.getDeviceId();
		deviceid.setText(imei);

		Button registerNumber = (Button) findViewById(R.id.register);
		registerNumber.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				connection();
			}
		});

		Button backToMain = (Button) findViewById(R.id.buy);
		backToMain.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(RegisterActivity.this.getString(R.string.uri))));
			}
		});
	}

	/**
	 * Picks the online or local check by input length, fills message and title, and stores
	 * isRegister only on success. Any exception lands in the catch and shows the failure dialog.
	 * This includes network errors, a missing rc header (equals on null throws) and a uid too
	 * short for codeverify's substrings.
	 */
	public void connection() {
		String message;
		String title;
		try {
			if (number.getText().toString().length() == 15) {
				// The code is upper-cased and URL-encoded before it goes into the query string.
				URL url = new URL(
						"http://registration.example/register/soundsleepmtdeluxe/register.php?regcode="
								+ URLEncoder.encode(number.getText().toString().toUpperCase(), "UTF-8"));
				HttpURLConnection connectionToMServer = (HttpURLConnection) url
						.openConnection();
				if (connectionToMServer.getResponseCode() == HttpURLConnection.HTTP_OK) {
					if (connectionToMServer.getHeaderField("rc")
							.equals("S")) {
						message = getString(R.string.z_s_m);
						title = getString(R.string.z_s_t);
						SharedPreferences sharedprferences = getSharedPreferences(
								"ob_SharedPreferences", Context.MODE_PRIVATE);
						sharedprferences.edit()
								.putBoolean("isRegister", true).commit();

					} else {
						message = getString(R.string.z_i_m);
						title = getString(R.string.z_i_t);
					}
				} else {
					message = getString(R.string.z_f_m);
					title = getString(R.string.z_f_t);
				}
				connectionToMServer.disconnect();
			} else {
				if (codeverify(imei, number.getText().toString())) {
					message = getString(R.string.z_s_m);
					title = getString(R.string.z_s_t);
					SharedPreferences sharedprferences = getSharedPreferences(
							"ob_SharedPreferences", Context.MODE_PRIVATE);
					sharedprferences.edit().putBoolean("isRegister", true)
							.commit();
				} else {
					message = getString(R.string.z_i_m);
					title = getString(R.string.z_i_t);
				}
			}
			// The message is copied into a final local so the listener can compare it with the
			// success text and leave the screen only after a success.
			final String str = message;
			final Activity activity=this;
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(message)
					.setNegativeButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (str.equals(getString(R.string.z_s_m))) {
										activity.finish();
										 startActivity(new Intent(activity,MainActivity.class));
									}
								}
							}).show();
		} catch (Exception e) {
			message = getString(R.string.z_f_m);
			title = getString(R.string.z_f_t);
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(message)
					.setNegativeButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							}).show();
		}
	}

	/**
	 * Joins the last four characters of uid with characters 2 to 5 into an eight-character string,
	 * turns it into a number and compares the derived value with code parsed as an int. A
	 * non-numeric or out-of-range code makes Integer.valueOf throw, and the method returns false.
	 */
	public boolean codeverify(String uid, String code) {
		long int_imei;
		if (uid.contains("A") || uid.contains("a") || uid.contains("B")
				|| uid.contains("b") || uid.contains("C") || uid.contains("c")
				|| uid.contains("D") || uid.contains("d") || uid.contains("E")
				|| uid.contains("e") || uid.contains("F") || uid.contains("f")) {
			// With hex letters present, the eight characters are read as base 16, and only the
			// first eight decimal digits of the result are kept.
			int_imei = Long.valueOf(Long.toString(toHexString((uid
					.substring(uid.length() - 4, uid.length()) + uid
					.substring(2, 6)))).substring(0, 8));
		} else {
			// For example, uid 351234567890123 gives 0123 plus 1234, so 01231234 and an int_imei
			// of 1231234. Eight decimal digits always fit an int.
			int_imei = Integer.valueOf(uid.substring(uid.length() - 4,
					uid.length()) + uid.substring(2, 6));
		}

		boolean verify = false;
		// Continuing the example, (1231234 + 568) * 73 / 45 truncates to 1998256, which is the
		// code the user must enter.
		long verifycode = (int_imei % 10000000 + 568) * 73 / 45 % 100000000;
		try {
			if (verifycode == Integer.valueOf(code).intValue()) {
				verify = true;
			}
		} catch (Exception e) {
			verify = false;
		}
		return verify;

	}

	// 其他进制转换十进制
	public long toHexString(String valueString) {
		// Reads valueString as base 16 by adding each digit times 16 raised to its distance from
		// the right end, with letters matched case-insensitively. For example, 1A gives 1*16 + 10
		// = 26. Any other non-digit character makes Integer.valueOf throw.
		long tempLong = 0;
		for (int i = 0; i < valueString.length(); i++) {
			String cals = valueString.substring(i, i + 1).toUpperCase();
			if (cals.equals("A"))
				tempLong += 10 * ((long) Math.pow(16, valueString.length()
						- i - 1));
			else if (cals.equals("B"))
				tempLong += 11 * ((long) Math.pow(16, valueString.length()
						- i - 1));
			else if (cals.equals("C"))
				tempLong += 12 * ((long) Math.pow(16, valueString.length()
						- i - 1));
			else if (cals.equals("D"))
				tempLong += 13 * ((long) Math.pow(16, valueString.length()
						- i - 1));
			else if (cals.equals("E"))
				tempLong += 14 * ((long) Math.pow(16, valueString.length()
						- i - 1));
			else if (cals.equals("F"))
				tempLong += 15 * ((long) Math.pow(16, valueString.length()
						- i - 1));
			else
				tempLong += Integer.valueOf(cals).intValue()
						* ((long) Math.pow(16, valueString.length() - i - 1));
		}
		return tempLong;
	}
}

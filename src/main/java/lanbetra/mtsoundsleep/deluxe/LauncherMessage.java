/*
 * Checks for a launch-time message in the background and shows it as a dialog on the UI thread.
 * The background task reads a version number from a text file on the server and compares it with
 * the version stored per language in the "launcher" preferences. Only when the server number is
 * higher does it download a language-specific XML file and store the attributes of its display and
 * event tags as flat strings in the "message" preferences. onPostExecute then reads those
 * preferences, whether or not the check succeeded. An eventType of "0" prompts an update when the
 * installed versionCode is older, and "1" shows a message within a date window at a counted
 * interval.
 */
package lanbetra.mtsoundsleep.deluxe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LauncherMessage {
	public static final String TAG = "LauncherMessage";

	Activity _activity;

	/**
	 * Created once by initlaunchermessage; an AsyncTask can be executed only once, so each new
	 * LauncherMessage makes and runs a fresh task.
	 */
	AsyncTask<Void, Void, Boolean> _launchermessage;

	public LauncherMessage(Activity activity) {
		_activity = activity;
		initlaunchermessage();
		// Field initializers such as debugLink run before this constructor body, so the task
		// already sees the right URL choice.
		_launchermessage.execute();
	}

	/**
	 * Selects the debug or the full path on the server for both the version file and the XML.
	 */
	Boolean debugLink = BuildConfig.DEBUG;

	private void initlaunchermessage() {
		_launchermessage = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {

				Boolean b;
				try {
					int sv = getServerVode();
					// Downloads only when the server number is strictly higher, and stores the new
					// number only after the download and parse succeed, so a failed download is
					// retried on the next launch.
					if (sv > getLocalVode()) {
						downloadContent();
						setLocalVode(sv);
					}
					b = true;
				} catch (Exception e) {
					e.printStackTrace();
					b = false;
				}
				return b;
			}

			public int getServerVode() throws IOException {
				URL url;
				if (debugLink) {
					url = new URL(
							"https://launcher.example/soundsleepmt/debug/launcher_vc.txt");
				} else {
					url = new URL(
							"https://launcher.example/soundsleepmt/full/launcher_vc.txt");
				}

				HttpURLConnection mHttpURLConnection = (HttpURLConnection) url
						.openConnection();
				byte[] versionDate;
				try {
					// The buffer is sized from Content-Length, and readFully reads exactly that
					// many bytes; a body of "12" yields 12.
					versionDate = new byte[mHttpURLConnection
							.getContentLength()];
					InputStream inputStream = mHttpURLConnection.getInputStream();
					BufferedInputStream bufferedInputStream = new BufferedInputStream(
							inputStream);
					new DataInputStream(bufferedInputStream).readFully(versionDate);
					bufferedInputStream.close();
					inputStream.close();
				} finally {
					mHttpURLConnection.disconnect();
				}

				return Integer.parseInt(new String(versionDate));
			}

			public int getLocalVode() {
				SharedPreferences sp = _activity.getSharedPreferences(
						"launcher", Context.MODE_PRIVATE);
				// The key carries the language prefix, for example "vczh_cn_" for zh_CN or plain
				// "vc" elsewhere. It defaults to 0, so the first run downloads whenever the server
				// number is above 0.
				return sp.getInt("vc" + getLang(), 0);
			}
			
			// Returns the installed versionCode, or -1 when the package info cannot be read.
			public int getDefaultVC(){
				int i = -1;
				try
				{
					PackageManager packageManager = _activity.getPackageManager();
					PackageInfo pi = packageManager
							.getPackageInfo(_activity.getPackageName(), 0);
					i = pi.versionCode;
				} catch (Exception e)
				{
				}
				return i;
			}

			public void setLocalVode(int vc) {
				SharedPreferences sp = _activity.getSharedPreferences(
						"launcher", Context.MODE_PRIVATE);
				// Clearing first removes the numbers stored for other languages, so after a locale
				// change the next check downloads again.
				sp.edit().clear().commit();
				sp.edit().putInt("vc" + getLang(), vc).commit();
			}

			public String getLang() {
				String lang = Locale.getDefault().toString();
				// Maps zh_CN, zh_TW and ko_KR to file-name prefixes; every other locale, such as
				// en_US, gets an empty prefix and the default file.
				return lang.equals("zh_CN") ? "zh_cn_" : lang.equals("zh_TW")?"zh_tw_":(lang.equals("ko_KR")?"ko_kr_":"");
			}

			private boolean downloadContent() throws IOException,
					XmlPullParserException {
				URL url;
				if (debugLink) {
					url = new URL(
							"https://launcher.example/soundsleepmt/debug/"
									+ getLang() + "launchermessage.xml");
				} else {
					url = new URL(
							"https://launcher.example/soundsleepmt/full/"
									+ getLang() + "launchermessage.xml");
				}
				Log.d(TAG, "获取XML文件开始");

				HttpURLConnection mHttpURLConnection = (HttpURLConnection) url
						.openConnection();
				byte[] content;
				try {
					content = new byte[mHttpURLConnection.getContentLength()];
					InputStream inputStream = mHttpURLConnection.getInputStream();
					BufferedInputStream bufferedInputStream = new BufferedInputStream(
							inputStream);
					new DataInputStream(bufferedInputStream).readFully(content);

					bufferedInputStream.close();
					inputStream.close();
				} finally {
					mHttpURLConnection.disconnect();
				}

				Log.d(TAG, "获取XML文件结束");

				SharedPreferences sp = _activity.getSharedPreferences("message",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor sped = sp.edit();
				// Clearing before parsing drops stale keys, including the currentCount display
				// counter, so a new message starts counting from 0.
				sped.clear().commit();
				ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(
						content);
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(arrayInputStream, "utf-8");
				Log.d(TAG, "解析XML文件开始");
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser
						.next()) {
					switch (type) {
					case XmlPullParser.START_TAG:
						// Each attribute becomes a preference keyed by its own name, so a name
						// repeated across tags keeps the last value. Display attributes turn
						// literal backslash-n pairs into line breaks.
						if (parser.getName().equals("display")) {
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								sped.putString(
										parser.getAttributeName(i),
										parser.getAttributeValue(i).replace(
												"\\n", "\n"));
								System.out.println(parser.getAttributeName(i)
										+ ","
										+ parser.getAttributeValue(i).replace(
												"\\n", "\n"));
							}
						} else if (parser.getName().equals("event")) {
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								sped.putString(parser.getAttributeName(i),
										parser.getAttributeValue(i));
								System.out.println(parser.getAttributeName(i)
										+ "," + parser.getAttributeValue(i));
							}
						}
					default:
						break;
					}
				}
				// One commit after parsing writes every attribute together.
				sped.commit();

				arrayInputStream.close();

				Log.d(TAG, "解析Xml文件结束");
				return true;
			}

			@SuppressLint("SimpleDateFormat")
			private long format2long(String timestamp) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				long l = -1;
				try {
					Date date = simpleDateFormat.parse(timestamp);
					l = date.getTime();

				} catch (ParseException e) {
					e.printStackTrace();
				}

				return l;

			}

			@Override
			protected void onPostExecute(Boolean result) {
				final SharedPreferences sp = _activity.getSharedPreferences("message",
						Context.MODE_PRIVATE);
				// Read even when the check failed, so a message stored on an earlier launch can
				// still show.
				String eventTapy = sp.getString("eventType", "");
				if (eventTapy.equals("0")) {
					int currentVC = getDefaultVC();
					int evcVC = Integer.parseInt(sp.getString("eventVc", "0"));

					// For example, installed versionCode 5 and eventVc 7 show the prompt; 7 and 7
					// do not.
					if (currentVC < evcVC) {
						new AlertDialog.Builder(_activity)
								.setTitle(sp.getString("messagetitle", ""))
								.setMessage(sp.getString("messagecontent", ""))
								.setNegativeButton(
										sp.getString("buttonTitle", ""),
										new DialogInterface.OnClickListener() {

											@SuppressLint("InlinedApi")
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse(sp.getString(
																"eventURL", "")));
												// Open in Google Play when it is installed
												try {
													// createPackageContext succeeds only when that
													// package is installed, and only then is the intent
													// bound to it; otherwise any app that handles the
													// URI may open it.
													_activity
															.createPackageContext(
																	"com.android.vending",
																	Context.CONTEXT_INCLUDE_CODE
																			| Context.CONTEXT_IGNORE_SECURITY);
													intent.setPackage("com.android.vending");
												} catch (PackageManager.NameNotFoundException e) {
												}

												_activity
														.startActivity(intent);
											}
										}).show();
					}
				} else if (eventTapy.equals("1")) {
					long currentTime = System.currentTimeMillis();
					String startTime = sp.getString("startTime", "");
					System.out.println("startTime" + startTime);
					String endTime = sp.getString("endTime", "");
					System.out.println("endTime" + endTime);
					// Showing and counting happen only while the current time lies between the
					// start and end timestamps.
					if (format2long(startTime) <= currentTime
							&& format2long(endTime) >= currentTime) {
						int currentCount = sp.getInt("currentCount", 0);
						int displaycount = Integer.parseInt(sp.getString(
								"displaycount", "-1"));
						int displayinterval = Integer.parseInt(sp.getString(
								"displayinterval", "-1"));
						System.out.println("currentCount=" + currentCount
								+ " displaycount=" + displaycount
								+ "displayinterval=" + displayinterval);
						// Shows the message when currentCount is a multiple of displayinterval and
						// currentCount / displayinterval does not exceed displaycount. With
						// interval 3 and count 2, it shows at counts 0, 3 and 6 but not at 9.
						if (!(currentCount / displayinterval > displaycount || currentCount
								% displayinterval != 0)) {
							new AlertDialog.Builder(_activity)
									.setTitle(sp.getString("messagetitle", ""))
									.setMessage(
											sp.getString("messagecontent", ""))
									.setNegativeButton(
											sp.getString("buttonTitle", ""),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													String eventRUL = sp.getString(
															"eventURL", "");
													// With an empty URL the button only closes the
													// dialog.
													if (!eventRUL.equals("")) {
														Intent intent = new Intent(
																Intent.ACTION_VIEW,
																Uri.parse(eventRUL));
														try {
															_activity
																	.createPackageContext(
																			"com.android.vending",
																			Context.CONTEXT_INCLUDE_CODE
																					| Context.CONTEXT_IGNORE_SECURITY);
															intent.setPackage("com.android.vending");
														} catch (PackageManager.NameNotFoundException e) {
														}
														_activity
																.startActivity(intent);
													}
												}
											}).show();
						}
						SharedPreferences.Editor editor = sp.edit();
						// The counter rises once per launch inside the date window, whether or not
						// the dialog was shown.
						editor.putInt("currentCount", ++currentCount).commit();
					}
				}
			}

		};
	}
}

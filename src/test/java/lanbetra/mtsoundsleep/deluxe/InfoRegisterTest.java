/*
 * Robolectric tests for the info screen, the unlicensed dialog and the registration screen. Info
 * tests follow intents from menu item 10 into InfoActvity and check the web, mail and app-list
 * actions; licence tests use the dialog App.start leaves up; registration tests run
 * RegisterActivity against a local HTTP server on port 80, or none, to see how refused,
 * unreachable and failing answers are reported.
 */
package lanbetra.mtsoundsleep.deluxe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import standin.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class InfoRegisterTest {

	@After
	public void closeScreens() {
		App.closeAll();
	}

	@Test
	public void infoScreenOpensWebsiteMailAndTheAppList() {
		ActivityController<MainActivity> main = App.start();
		// Menu item 10 opens the info screen; the captured intent is turned into a real activity.
		shadowOf(main.get()).clickMenuItem(10);
		InfoActvity info = Robolectric.buildActivity(InfoActvity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		info.findViewById(R.id.connect).performClick();
		assertEquals("http://apps.example", shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.email).performClick();
		// The send intent arrives wrapped in another intent, as a chooser does, so it is read from
		// EXTRA_INTENT.
		Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@apps.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(info.getString(R.string.email_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("message/rfc822", mail.getType());

		info.findViewById(R.id.c).performClick();
		Dialog apps = ShadowDialog.getLatestDialog();
		ListView list = (ListView) apps.findViewById(R.id.mylistview);
		assertEquals(4, list.getCount());
		// getView with a null convertView builds row 1 afresh, showing names, descriptions and
		// icons are mapped by the same index.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(info.getResources().getStringArray(R.array.apps_name)[1],
				((TextView) row.findViewById(R.id.itemTile)).getText().toString());
		assertEquals(info.getResources().getStringArray(R.array.apps_name_context)[1],
				((TextView) row.findViewById(R.id.itemtext)).getText().toString());
		assertEquals(R.drawable.brainwavetuner,
				shadowOf(((ImageView) row.findViewById(R.id.itemIcon)).getDrawable()).getCreatedFromResId());
		shadowOf(list).performItemClick(2);
		assertEquals(info.getResources().getStringArray(R.array.app_name_uri)[2],
				shadowOf(info).getNextStartedActivity().getDataString());
		apps.findViewById(R.id.moreApp).performClick();
		assertEquals("http://apps.example/products.php", shadowOf(info).getNextStartedActivity().getDataString());

		// The main screen needs two back presses to finish; destroying it must also finish the
		// info screen it opened.
		main.get().onBackPressed();
		main.get().onBackPressed();
		main.pause().stop().destroy();
		assertTrue(info.isFinishing());
	}

	@Test
	public void unlicensedDialogBuysFromTheStoreShowsAgainAndQuitEndsTheProcess() {
		ActivityController<MainActivity> main = App.start();
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button opens the store page for this package and hides the dialog;
		// regaining window focus shows it again.
		licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals("http://market.android.com/details?id=lanbetra.mtsoundsleep.deluxe",
				shadowOf(main.get()).getNextStartedActivity().getDataString());
		assertFalse(licence.isShowing());
		main.windowFocusChanged(false).windowFocusChanged(true);
		assertTrue(licence.isShowing());
		// The negative button kills the process.
		licence.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	private RegisterActivity register() {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is fixed before the screen is built, so the id shown on it is known.
		shadowOf(phone).setDeviceId("356938035643809");
		return Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	/**
	 * Types a code, presses register and returns the resulting alert's title, which tells refused
	 * from failed.
	 */
	private String answer(RegisterActivity screen, String code) {
		((TextView) screen.findViewById(R.id.registerInput)).setText(code);
		screen.findViewById(R.id.register).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void registrationShowsTheDeviceIdAndRefusesCodes() throws Exception {
		RegisterActivity screen = register();
		assertEquals("356938035643809", ((TextView) screen.findViewById(R.id.imei)).getText().toString());
		String invalid = screen.getString(R.string.z_i_t);
		// Wrong and empty codes are refused without a server; the 15-character code is refused,
		// not failed, when RegistrationServer answers on port 80.
		assertEquals(invalid, answer(screen, "WRONG"));
		assertEquals(invalid, answer(screen, ""));
		assertEquals(screen.getString(R.string.z_i_m),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		RegistrationServer server = new RegistrationServer(80);
		try {
			assertEquals(invalid, answer(screen, "ABCDEFGHIJKLMNO"));
		} finally {
			server.stop();
		}
		screen.findViewById(R.id.buy).performClick();
		assertEquals(screen.getString(R.string.uri), shadowOf(screen).getNextStartedActivity().getDataString());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void registrationFailsWhenTheServerCannotBeReachedOrErrs() throws Exception {
		RegisterActivity screen = register();
		String failed = screen.getString(R.string.z_f_t);
		// With nothing on port 80 the same code gives the failure title, as does a server
		// answering 500 with no body.
		assertEquals(failed, answer(screen, "ABCDEFGHIJKLMNO"));
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		broken.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		broken.start();
		try {
			assertEquals(failed, answer(screen, "ABCDEFGHIJKLMNO"));
		} finally {
			broken.stop(0);
		}
	}
}

/*
 * Tests for the launcher message the app fetches from a server on start. A LauncherServer on port
 * 443 serves files from a temporary folder: launcher_vc.txt holds a version number and a
 * language-prefixed XML file holds one display and one event element. AsyncTasks run inline, and
 * launch() starts the app and returns only an alert titled News that appeared during that start.
 */
package lanbetra.mtsoundsleep.deluxe;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import standin.LauncherServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherMessageTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Rule
	public TemporaryFolder files = new TemporaryFolder();
	LauncherServer server;
	ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		server = new LauncherServer(443, files.getRoot().toPath());
		// AsyncTask work runs on the calling thread, so download and parsing finish inside
		// App.start before launch() looks for the dialog.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		server.stop();
		App.closeAll();
	}

	/**
	 * Writes both files under full/; the message file wraps the given attribute text, e.g.
	 * messagetitle="News" yields a display element carrying that attribute.
	 */
	private void serve(String version, String file, String display, String event) throws Exception {
		Path full = Files.createDirectories(files.getRoot().toPath().resolve("full"));
		Files.write(full.resolve("launcher_vc.txt"), version.getBytes(UTF_8));
		Files.write(full.resolve(file), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<launcher>\n"
				+ "<display " + display + "/>\n<event " + event + "/>\n</launcher>\n").getBytes(UTF_8));
	}

	/**
	 * Today shifted by offset milliseconds as yyyy-MM-dd, the form startTime and endTime use.
	 */
	private static String day(long offset) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset));
	}

	/** Starts the app and returns the launcher message it shows, or null. */
	private AlertDialog launch() {
		// Dialogs from earlier starts stay in ShadowDialog's list, so this snapshot excludes them.
		List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
		main = App.start();
		App.idle();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!before.contains(dialog) && dialog.isShowing()
					&& "News".equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	private void close() {
		main.pause().stop().destroy();
	}

	@Test
	public void updatePromptShowsWhileTheInstalledVersionIsOlder() throws Exception {
		serve("2", "launchermessage.xml",
				"messagetitle=\"News\" messagecontent=\"Version 5\\nis out\" buttonTitle=\"Get it\"",
				"eventType=\"0\" eventVc=\"5\" eventURL=\"http://apps.example/update\"");
		AlertDialog prompt = launch();
		assertNotNull(prompt);
		assertEquals("Version 5\nis out", shadowOf(prompt).getMessage().toString());
		assertEquals("Get it", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The negative button carries buttonTitle and opens eventURL.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertEquals("http://apps.example/update", shadowOf(main.get()).getNextStartedActivity().getDataString());
		close();

		// With eventVc 1, the second start shows nothing even though the served version rose to 3.
		serve("3", "launchermessage.xml", "messagetitle=\"News\"", "eventType=\"0\" eventVc=\"1\"");
		assertNull(launch());
	}

	@Test
	public void aLongMessageArrivesWhole() throws Exception {
		// Twelve characters repeated 2,000 times give 24,000, checking the whole content reaches
		// the dialog.
		String content = "Sleep well. ".repeat(2_000);
		serve("1", "launchermessage.xml", "messagetitle=\"News\" messagecontent=\"" + content + "\"",
				"eventType=\"0\" eventVc=\"5\"");
		AlertDialog prompt = launch();
		assertNotNull(prompt);
		assertEquals(content, shadowOf(prompt).getMessage().toString());
	}

	@Test
	public void eventMessageShowsOnTheLaunchesItsCountAndIntervalSelect() throws Exception {
		serve("1", "launchermessage.xml", "messagetitle=\"News\"", "eventType=\"1\" startTime=\""
				+ day(-DAY) + "\" endTime=\"" + day(DAY) + "\" displaycount=\"1\" displayinterval=\"2\"");
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			shown.append(launch() != null ? 'Y' : 'n');
			close();
		}
		// Traced over five starts, displaycount 1 with displayinterval 2 gives Y n Y n n: shown on
		// the first and third starts only.
		assertEquals("YnYnn", shown.toString());
	}

	@Test
	public void eventMessageOutsideItsDatesNeitherShowsNorCounts() throws Exception {
		serve("1", "launchermessage.xml", "messagetitle=\"News\"", "eventType=\"1\" startTime=\""
				+ day(DAY) + "\" endTime=\"" + day(3 * DAY) + "\" displaycount=\"9\" displayinterval=\"1\"");
		// Dates from tomorrow to three days ahead: nothing shows and no currentCount is written to
		// the message preferences.
		assertNull(launch());
		assertTrue(!RuntimeEnvironment.getApplication().getSharedPreferences("message", Context.MODE_PRIVATE)
				.contains("currentCount"));
	}

	@Test
	public void aStoredMessageStillShowsByItsRulesWhenTheServerIsUnreachable() throws Exception {
		serve("1", "launchermessage.xml", "messagetitle=\"News\"", "eventType=\"1\" startTime=\""
				+ day(-DAY) + "\" endTime=\"" + day(DAY) + "\" displaycount=\"5\" displayinterval=\"2\"");
		assertNotNull(launch());
		close();
		// With the server stopped, the message stored by the first start keeps its interval:
		// skipped on start two, shown on start three.
		server.stop();
		assertNull(launch());
		close();
		assertNotNull(launch());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void theLanguagePicksTheMessageFileAndItsStoredVersion() throws Exception {
		serve("4", "launchermessage.xml", "messagetitle=\"Other\"", "eventType=\"0\" eventVc=\"9\"");
		serve("4", "zh_cn_launchermessage.xml", "messagetitle=\"News\"", "eventType=\"0\" eventVc=\"9\"");
		// Under zh-rCN the zh_cn_ file is used, the only one titled News, and its version is
		// stored under the key vczh_cn_.
		assertNotNull(launch());
		assertEquals(4, RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE)
				.getInt("vczh_cn_", 0));
	}
}

/*
 * start() builds the main screen through App and keeps its controller and activity; the After
 * method destroys every screen App started.
 */
package lanbetra.mtsoundsleep.deluxe;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;

/**
 * A test that starts the main screen through App and closes what it started.
 */
public abstract class MainScreenCase {
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@After
	public void closeScreens() {
		App.closeAll();
	}

	void start() {
		controller = App.start();
		activity = controller.get();
	}
}

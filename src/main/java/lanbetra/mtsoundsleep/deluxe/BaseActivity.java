package lanbetra.mtsoundsleep.deluxe;

import android.app.Activity;

/**
 * Common superclass of the app's screens.
 */
public class BaseActivity extends Activity {
}

package base;

import android.app.Activity;

/**
 * Base of the WebView activities. It gives them a route to Activity's own back handling.
 */
public class BaseActivity extends Activity {

    /**
     * Activity's own back action (finish), bypassing a subclass's onBackPressed override.
     */
    public final void defaultBackPressed() {
        super.onBackPressed();
    }
}

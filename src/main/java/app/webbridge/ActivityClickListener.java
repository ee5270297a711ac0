/*
 * Routes a view click by type. Types 0 and 1 run the activity's default back handling. Any other
 * type casts the activity to GameWebViewActivity and asks to confirm exit.
 */
package app.webbridge;

import android.view.View;

import base.BaseActivity;
import com.solrinex.GameWebViewActivity;

public final class ActivityClickListener implements View.OnClickListener {

    public final int type;
    public final BaseActivity activity;

    public ActivityClickListener(BaseActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
            case 1:
                activity.defaultBackPressed();
            break;
            default:
                ((GameWebViewActivity) activity).confirmExit();
            break;
        }
    }

}

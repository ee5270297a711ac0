/*
 * Changes MainActivity's startup visuals according to type. For the loading dialog it stores the
 * created dialog in the activity's loadingDialog field.
 */
package callbacks;

import android.view.View;

import alert.DialogParams;

import com.solrinex.main.MainActivity;
import com.solrinex.main.R;

import dialog.DialogSpec;

/**
 * 0 = show the loading dialog, 1 = show the splash image, 2 = hide it.
 */
public final class DomainUiRunnable implements Runnable {
    public final MainActivity activity;
    public final int type;

    public DomainUiRunnable(MainActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                // The message goes into the spec's params before create() builds the dialog from
                // them.
                DialogSpec spec = new DialogSpec(activity);
                ((DialogParams) spec.data).message = activity.getString(R.string.loading);
                activity.loadingDialog = spec.create();
                activity.loadingDialog.show();
                break;
            case 1:
                activity.splashImage.setVisibility(View.VISIBLE);
                break;
            // Any type other than 0 and 1, not only 2, hides the splash image.
            default:
                activity.splashImage.setVisibility(View.GONE);
                break;
        }
    }
}

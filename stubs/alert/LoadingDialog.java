// Stand-in for AppCompat's AlertDialog: a platform AlertDialog that shows what its controller holds.
package alert;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;

public class LoadingDialog extends AlertDialog {
    public final DialogController controller = new DialogController();

    public LoadingDialog(Context context, int theme) {
        super(context, resolveTheme(context, theme));
    }

    /**
     * A theme id as given, or the context's alert dialog theme for 0.
     */
    public static int resolveTheme(Context context, int theme) {
        if (((theme >>> 24) & 0xff) >= 1) return theme;
        TypedValue value = new TypedValue();
        // Resolves the platform android.R.attr.alertDialogTheme, whereas AppCompat's AlertDialog
        // resolves AppCompat's own alertDialogTheme attribute.
        context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, value, true);
        return value.resourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (controller.customTitleView != null) setCustomTitle(controller.customTitleView);
        else if (controller.title != null) setTitle(controller.title);
        if (controller.icon != null) setIcon(controller.icon);
        if (controller.message != null) setMessage(controller.message);
        if (controller.listView != null) {
            controller.listView.setAdapter(controller.adapter);
            if (controller.checkedItem >= 0) controller.listView.setItemChecked(controller.checkedItem, true);
            setView(controller.listView);
        }
        for (int i = 0; i < controller.buttonTexts.size(); i++) {
            int which = controller.buttonTexts.keyAt(i);
            setButton(which, controller.buttonTexts.valueAt(i), controller.buttonListeners.get(which));
        }
        super.onCreate(savedInstanceState);
    }
}

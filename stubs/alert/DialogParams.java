// Stand-in for AppCompat's AlertController.AlertParams: what a dialog builder collects.
package alert;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import keys.DialogKeyListener;

public final class DialogParams {
    public final Context context;
    public final LayoutInflater inflater;
    public View customTitleView;
    public CharSequence title;
    public Drawable icon;
    public String message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public Object adapter;
    public boolean singleChoice;
    public int checkedItem = -1;
    public DialogInterface.OnClickListener itemClickListener;
    public boolean cancelable = true;
    public DialogKeyListener keyListener;

    public DialogParams(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
}

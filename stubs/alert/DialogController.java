// Stand-in for AppCompat's AlertController: the dialog's parts, applied when the dialog is created.
package alert;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public final class DialogController {
    public View customTitleView;
    public CharSequence title;
    public TextView titleView;
    public Drawable icon;
    public ImageView iconView;
    public CharSequence message;
    public TextView messageView;
    public int listLayout = android.R.layout.select_dialog_item;
    public int singleChoiceItemLayout = android.R.layout.select_dialog_singlechoice;
    public int listItemLayout = android.R.layout.select_dialog_item;
    public ListAdapter adapter;
    public int checkedItem = -1;
    public ListView listView;
    final SparseArray<CharSequence> buttonTexts = new SparseArray<>();
    final SparseArray<DialogInterface.OnClickListener> buttonListeners = new SparseArray<>();

    /**
     * Any id is stored here; AppCompat's AlertController throws IllegalArgumentException for ids
     * other than its three buttons.
     */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        buttonTexts.put(which, text);
        buttonListeners.put(which, listener);
    }
}

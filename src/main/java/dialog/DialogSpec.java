/*
 * Holds one of several payloads in `data`, chosen by the constructor, and reads `flags`
 * differently for each. With the Context constructor, `data` is a DialogParams and `flags` is a
 * resolved theme; create() copies those params onto a new LoadingDialog's controller. With the
 * no-arg constructor, `data` is ten int slots and `flags` is a bitmask of which slots have been
 * written. setValue() fills the slots and getSelectedIndex() reads slot 7. Each accessor casts
 * `data` to the type it expects, so calling it on the wrong kind of instance throws
 * ClassCastException.
 */
package dialog;

import alert.DialogController;
import alert.DialogParams;
import alert.ItemAdapter;
import alert.ItemClickListener;
import alert.LoadingDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;

import checks.Preconditions;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

import keys.DialogKeyListener;

import model.Item;

public final class DialogSpec {

    // Depending on the constructor this holds a ConnectionResult, an int[] of values,
    // a list, the dialog parameters or an item array.
    public final Object data;
    /**
     * A theme id after the Context constructor, a bitmask of written slots after the no-arg one,
     * and a caller-supplied value otherwise.
     */
    public int flags;

    public DialogSpec(ConnectionResult connectionResult, int flags) {
        Preconditions.checkNotNull(connectionResult);
        this.data = connectionResult;
        this.flags = flags;
    }

    /**
     * Ten slots start at 0 and flags stays 0, so getSelectedIndex() reports nothing set until
     * setValue() writes slot 7.
     */
    public DialogSpec() {
        this.data = new int[10];
    }

    public DialogSpec(ArrayList arrayList) {
        this.flags = 0;
        this.data = arrayList;
    }

    /**
     * Works only on an instance built with the Context constructor, and passes the theme held in
     * flags to the dialog.
     */
    public final LoadingDialog create() {
        LoadingDialog alertDialog = new LoadingDialog(((DialogParams) data).context, flags);
        DialogController alertParams = alertDialog.controller;
        View view = ((DialogParams) data).customTitleView;
        // A custom title view takes the place of both title and icon, so those two params are
        // ignored when it is set.
        if (view != null) {
            alertParams.customTitleView = view;
        } else {
            CharSequence title = ((DialogParams) data).title;
            if (title != null) {
                alertParams.title = title;
                // The text view may not exist yet; the title stored on the controller is still
                // used when the view is created later.
                TextView titleView = alertParams.titleView;
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
            Drawable icon = ((DialogParams) data).icon;
            if (icon != null) {
                alertParams.icon = icon;
                ImageView iconView = alertParams.iconView;
                if (iconView != null) {
                    iconView.setVisibility(View.VISIBLE);
                    alertParams.iconView.setImageDrawable(icon);
                }
            }
        }
        if (((DialogParams) data).message != null) {
            String message = ((DialogParams) data).message;
            alertParams.message = message;
            TextView messageView = alertParams.messageView;
            if (messageView != null) {
                messageView.setText(message);
            }
        }
        if (((DialogParams) data).positiveText != null) {
            alertParams.setButton(DialogInterface.BUTTON_POSITIVE, ((DialogParams) data).positiveText, ((DialogParams) data).positiveListener);
        }
        if (((DialogParams) data).negativeText != null) {
            alertParams.setButton(DialogInterface.BUTTON_NEGATIVE, ((DialogParams) data).negativeText, ((DialogParams) data).negativeListener);
        }
        if (((DialogParams) data).adapter != null) {
            AlertController$RecycleListView listView = (AlertController$RecycleListView) ((DialogParams) data).inflater.inflate(alertParams.listLayout, null);
            // Single-choice lists use the radio-style row layout; other lists use the plain item
            // layout.
            int itemLayout = ((DialogParams) data).singleChoice ? alertParams.singleChoiceItemLayout : alertParams.listItemLayout;
            ListAdapter listAdapter = ((DialogParams) data).adapter == null
                    ? new ItemAdapter(((DialogParams) data).context, itemLayout, android.R.id.text1, null)
                    : (ListAdapter) ((DialogParams) data).adapter;
            alertParams.adapter = listAdapter;
            alertParams.checkedItem = ((DialogParams) data).checkedItem;
            if (((DialogParams) data).itemClickListener != null) {
                // The click handler gets both the params and the controller, so it can reach the
                // caller's listener and the dialog state.
                listView.setOnItemClickListener(new ItemClickListener((DialogParams) data, alertParams));
            }
            if (((DialogParams) data).singleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
            alertParams.listView = listView;
        }
        alertDialog.setCancelable(((DialogParams) data).cancelable);
        // A non-cancelable dialog leaves the outside-touch setting at the dialog's default.
        if (((DialogParams) data).cancelable) {
            alertDialog.setCanceledOnTouchOutside(true);
        }
        // Cancel and dismiss listeners are explicitly cleared, so none carry over from the params.
        alertDialog.setOnCancelListener(null);
        alertDialog.setOnDismissListener(null);
        DialogKeyListener keyListener = ((DialogParams) data).keyListener;
        if (keyListener != null) {
            alertDialog.setOnKeyListener(keyListener);
        }
        return alertDialog;
    }

    public final int getSelectedIndex() {
        // Bit 7 is set only by setValue(7, ...); for example, setValue(7, 3) sets flags |= 128,
        // and this returns 3.
        if ((flags & 128) != 0) {
            return ((int[]) data)[7];
        }
        // 65535 means slot 7 was never written.
        return 65535;
    }

    /**
     * Indexes below 0 or at 10 or more are ignored silently. For example, setValue(2, 5) stores 5
     * in slot 2 and sets flags |= 4.
     */
    public final void setValue(int index, int value) {
        if (index >= 0) {
            int[] values = (int[]) data;
            if (index < values.length) {
                this.flags |= 1 << index;
                values[index] = value;
            }
        }
    }

    public DialogSpec(Context context) {
        // The theme is resolved from 0 first, and that result is resolved again to wrap the
        // context. So the dialog params and create() use the same theme.
        int theme = LoadingDialog.resolveTheme(context, 0);
        this.flags = theme;
        data = new DialogParams(new ContextThemeWrapper(context, LoadingDialog.resolveTheme(context, theme)));
    }

    public DialogSpec(int flags, Item[] elements) {
        this.flags = flags;
        this.data = elements;
    }
}

// Stand-in for AppCompat's AlertController.CheckedItemAdapter: an ArrayAdapter of dialog items.
package alert;

import android.content.Context;
import android.widget.ArrayAdapter;

public final class ItemAdapter extends ArrayAdapter<CharSequence> {
    public ItemAdapter(Context context, int resource, int textViewResourceId, CharSequence[] items) {
        super(context, resource, textViewResourceId, items);
    }
}

// Stand-in for AppCompat's list-item click handling in an AlertDialog: hands the click to the builder's listener.
package alert;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final DialogParams params;
    public final DialogController controller;

    public ItemClickListener(DialogParams params, DialogController controller) {
        this.params = params;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        controller.checkedItem = position;
        params.itemClickListener.onClick(null, position);
    }
}

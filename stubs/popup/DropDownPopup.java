// Stand-in for AppCompat's drop-down popup: the window, handler and long-press action a TouchListener drives.
package popup;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

public class DropDownPopup {
    public PopupWindow popupWindow;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable delayedAction;
}

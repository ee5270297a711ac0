// Stand-in for the AlertDialog builder's key listener type.
package keys;

import android.content.DialogInterface;

public interface DialogKeyListener extends DialogInterface.OnKeyListener {
}

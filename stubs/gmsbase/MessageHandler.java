// Stand-in for Play services' handler base: a Handler on a given Looper.
package gmsbase;

import android.os.Handler;
import android.os.Looper;

public class MessageHandler extends Handler {
    public MessageHandler(Looper looper) {
        super(looper);
    }
}

/*
 * Only type 1 does anything: it opens WebBridge's image chooser. Other types are ignored.
 */
package picker;

import app.webbridge.WebBridge;

public final class ImagePickRunnable implements Runnable {
    public final int type;

    public ImagePickRunnable(int type) {
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 1) {
            WebBridge.openImageChooser();
        }
    }
}

/*
 * A WebChromeClient that keeps all of the base class's default behavior.
 */
package app.webbridge;

import android.webkit.WebChromeClient;

public final class EmptyChromeClient extends WebChromeClient {

    public EmptyChromeClient() {

    }

}

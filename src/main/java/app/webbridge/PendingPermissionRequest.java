/*
 * Immutable record of a notification permission request awaiting its result: the bridge, the
 * JavaScript callback to answer, and the request time in epoch milliseconds.
 */
package app.webbridge;

public final class PendingPermissionRequest {
    public final WebBridge bridge;
    public final String callbackName;
    public final long requestTime;

    public PendingPermissionRequest(WebBridge webBridge, String callbackName, long requestTime) {
        this.bridge = webBridge;
        this.callbackName = callbackName;
        this.requestTime = requestTime;
    }
}

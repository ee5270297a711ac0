package app.webbridge;

public final class PendingPermissionRequest {
    public final WebBridge handler;
    public final String callbackName;
    public final long requestTime;

    public PendingPermissionRequest(WebBridge webBridge, String callbackName, long requestTime) {
        this.handler = webBridge;
        this.callbackName = callbackName;
        this.requestTime = requestTime;
    }
}

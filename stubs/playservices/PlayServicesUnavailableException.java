// Stand-in for Google Play services' GooglePlayServicesNotAvailableException.
package playservices;

public class PlayServicesUnavailableException extends Exception {
    public final int errorCode;

    public PlayServicesUnavailableException(int errorCode) {
        super("Google Play services unavailable: " + errorCode);
        this.errorCode = errorCode;
    }
}

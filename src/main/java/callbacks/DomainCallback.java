/*
 * Holds the MainActivity that domain-walk completion tasks act on.
 */
package callbacks;

import com.solrinex.main.MainActivity;

public final class DomainCallback {
    public final MainActivity activity;

    public DomainCallback(MainActivity activity) {
        this.activity = activity;
    }
}

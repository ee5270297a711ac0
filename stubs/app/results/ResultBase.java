// Stand-in for Play services' result base: a result carrying its Status.
package app.results;

import com.google.android.gms.common.api.Status;

public abstract class ResultBase {
    public final Status status;

    public ResultBase(Status status) {
        this.status = status;
    }
}

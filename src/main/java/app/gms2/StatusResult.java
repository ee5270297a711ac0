/*
 * Result type that passes its Status straight to ResultBase.
 */
package app.gms2;

import app.results.ResultBase;

import com.google.android.gms.common.api.Status;

public final class StatusResult extends ResultBase {

	public StatusResult(Status status) {
		super(status);
	}
	
}

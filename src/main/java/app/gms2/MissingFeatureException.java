/*
 * An unsupported-operation exception that carries the absent Feature; its message is "Missing "
 * followed by the feature's string form, or "null".
 */
package app.gms2;

import app.gms.Feature;

public final class MissingFeatureException extends UnsupportedOperationException {
	
	public final Feature feature;
	
	public MissingFeatureException(Feature feature) {
		this.feature = feature;
	}

	@Override
    public final String getMessage() {
        return "Missing " + String.valueOf(this.feature);
    }
	
}

/*
 * Receives attribution changes from the Adjust SDK and passes each one unchanged to
 * AdjustManager.handleAttribution.
 */
package app.callbacks;

import app.adjust.AdjustManager;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;

public final class AttributionChangeListener implements OnAttributionChangedListener {
    public final int type;

    public AttributionChangeListener(int type) {
        this.type = type;
    }

    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {
        AdjustManager.handleAttribution(attribution);
    }
}

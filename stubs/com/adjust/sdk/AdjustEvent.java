// Stand-in for the Adjust SDK's AdjustEvent: the event and what the app sets on it.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    final String eventToken;
    Double revenue;
    String currency;
    String orderId;
    String callbackId;
    String deduplicationId;
    String productId;
    String purchaseToken;
    final Map<String, String> callbackParameters = new LinkedHashMap<>();
    final Map<String, String> partnerParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        // Unchecked here; the SDK rejects negative revenue or a missing currency.
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public void setDeduplicationId(String deduplicationId) {
        this.deduplicationId = deduplicationId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void addCallbackParameter(String key, String value) {
        // Null or empty keys and values are kept here; the SDK logs an error and drops them.
        callbackParameters.put(key, value);
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }

    @Override
    public String toString() {
        return "token=" + eventToken + " revenue=" + revenue + " currency=" + currency + " orderId=" + orderId
                + " callbackId=" + callbackId + " deduplicationId=" + deduplicationId + " productId=" + productId
                + " purchaseToken=" + purchaseToken + " callbackParameters=" + callbackParameters
                + " partnerParameters=" + partnerParameters;
    }
}

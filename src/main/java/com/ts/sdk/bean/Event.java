/*
 * Serializable record for one analytics event. The name and id are set at construction, uid and
 * currency start empty, and ts defaults to the creation time in milliseconds. Every field has a
 * setter, so each can be changed afterwards.
 */
package com.ts.sdk.bean;

import java.io.Serializable;

public class Event implements Serializable {
    private String eventName;
    private String eventId;
    private String uid = "";
    private String currency = "";
    /**
     * Captured when the object is constructed. setTs replaces it.
     */
    private long ts = System.currentTimeMillis();

    public Event(String eventName, String eventId) {
        this.eventName = eventName;
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventId() {
        return eventId;
    }

    public String getUid() {
        return uid;
    }

    public String getCurrency() {
        return currency;
    }

    public long getTs() {
        return ts;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}

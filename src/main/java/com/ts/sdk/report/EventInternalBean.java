/*
 * Carries one event's report fields, from ids and app and device identifiers to two time values
 * and a nonce, between EventReport.getJson and the JSON it sends. Either constructor fills most
 * fields and starts eventParams as an empty JSONObject. The one taking an Event also copies that
 * event's id and name, and seeds uid and currency into eventParams. Getters then read the fields
 * back one by one to build the payload.
 */
package com.ts.sdk.report;

import android.text.TextUtils;

import com.ts.sdk.bean.Event;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

class EventInternalBean implements Serializable {
    private String eventId;
    private String eventName;
    private String code;
    private String pn;

    private String pkg;
    private String channel;
    private String aid;

    private String gaid;
    private String idfa;
    /**
     * ts is the time the caller passes in, which EventReport takes from the Event itself;
     * timestamp is the clock reading when the payload is built.
     */
    private long ts;
    /**
     * Neither constructor sets this field; only setUid assigns it. The Event's uid goes into
     * eventParams instead.
     */
    private String uid;
    /**
     * These are the extra key/value pairs nested under eventParams in the payload. setEventParams
     * replaces the object, so a holder of the old one no longer sees later writes.
     */
    private JSONObject eventParams;
    private long timestamp;
    private String nonce;

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }

    public String getCode() {
        return code;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public JSONObject getEventParams() {
        return eventParams;
    }

    public String getGaid() {
        return gaid;
    }

    public String getIdfa() {
        return idfa;
    }

    public String getNonce() {
        return nonce;
    }

    public String getPkg() {
        return pkg;
    }

    public String getPn() {
        return pn;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getTs() {
        return ts;
    }

    public String getUid() {
        return uid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * All eleven arguments are assigned as given. Nine of them are Strings, so swapped arguments
     * still compile. Here nonce comes third, ahead of code.
     */
    public EventInternalBean(String eventId, String eventName, String nonce, String code, String pn, String pkg, String channel, String aid, String gaid, long ts, long timestamp) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.code = code;
        this.pn = pn;
        this.pkg = pkg;
        this.channel = channel;
        this.aid = aid;
        this.gaid = gaid;
        this.ts = ts;
        this.timestamp = timestamp;
        this.nonce = nonce;
        eventParams = new JSONObject();
    }

    /**
     * Works like the other constructor, except that eventId and eventName come from event, which
     * must not be null, and nonce is the second argument.
     */
    public EventInternalBean(Event event, String nonce, String code, String pn, String pkg, String channel, String aid, String gaid, long ts, long timestamp) {
        this.eventId = event.getEventId();
        this.eventName = event.getEventName();
        this.code = code;
        this.pn = pn;
        this.pkg = pkg;
        this.channel = channel;
        this.aid = aid;
        this.gaid = gaid;
        this.ts = ts;
        eventParams = new JSONObject();
        this.timestamp = timestamp;
        this.nonce = nonce;

        // Only non-empty values are added, so a null or "" uid leaves no uid key. For example, uid
        // "u1" gives eventParams {"uid":"u1"}. A same-named key that the caller adds later in
        // getJson overwrites it.
        if (!TextUtils.isEmpty(event.getUid())) {
            try {
                eventParams.put("uid", event.getUid());
            } catch (JSONException ignored) {
            }
        }
        if (!TextUtils.isEmpty(event.getCurrency())) {
            try {
                eventParams.put("currency", event.getCurrency());
            } catch (JSONException ignored) {
            }
        }

    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventParams(JSONObject eventParams) {
        this.eventParams = eventParams;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    /**
     * idfa is set only here; neither constructor assigns it.
     */
    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}

package com.ts.sdk.report;

/**
 * Holds the single EventReport instance.
 */
public abstract class EventReportHolder {

    /**
     * Built eagerly when this class loads; init(Context) must run before reporting, because
     * getJson reads mContext.
     */
    public static final EventReport INSTANCE = new EventReport(null);
}

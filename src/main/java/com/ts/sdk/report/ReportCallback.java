/*
 * Receives a send's outcome; EventReport calls onSuccess or onFailure on the main handler.
 */
package com.ts.sdk.report;

public interface ReportCallback {
    void onSuccess();

    void onFailure();
}

/*
 * An empty abstract type; EventReport's constructor accepts one but never reads it.
 */
package com.ts.sdk.report;

public abstract class ReportOptions {
}

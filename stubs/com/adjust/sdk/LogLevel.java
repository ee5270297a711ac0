// Stand-in for the Adjust SDK's LogLevel (the served 5.0.1 lacks calls this app makes).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPPRESS
}

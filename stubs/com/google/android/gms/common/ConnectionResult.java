// Stand-in for Play services' ConnectionResult: the outcome of a connection attempt.
package com.google.android.gms.common;

public final class ConnectionResult {
}

// Stand-in for Play services' Status: the outcome of an API call.
package com.google.android.gms.common.api;

public final class Status {
}

// Stand-in for Google Play services' ConnectionResult: the result codes the app compares with.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}

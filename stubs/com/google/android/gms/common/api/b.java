// Stand-in for Google Play services' ApiException: a failed call and its status code.
package com.google.android.gms.common.api;

public class b extends Exception {
    public b(int statusCode) {
        super(String.valueOf(statusCode));
    }
}

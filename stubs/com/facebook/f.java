// Stand-in for the Facebook SDK's authorization exception.
package com.facebook;

public class f extends i {
    public f(String message) {
        super(message);
    }
}

// Stand-in for the Facebook SDK's callback: cancelled, error or success.
package com.facebook;

public interface g<T> {
    void a();

    void a(i error);

    void a(T result);
}

// Stand-in for Google Play services' Task: a finished call's result, or its failure.
package com.google.android.gms.e;

public class e<T> {
    private final T result;
    private final Exception failure;

    public e(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public <X extends Throwable> T a(Class<X> failureType) throws X {
        if (failureType.isInstance(failure)) {
            throw failureType.cast(failure);
        }
        if (failure != null) {
            // The real Task wraps other failures in RuntimeExecutionException, not
            // IllegalStateException.
            throw new IllegalStateException(failure);
        }
        return result;
    }
}

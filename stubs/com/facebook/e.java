// Stand-in for the Facebook SDK's callback manager: hands activity results to the callbacks registered on it.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface e {
    boolean a(int requestCode, int resultCode, Intent data);

    class a implements e {
        private final Map<Integer, e> callbacks = new HashMap<>();

        public static e a() {
            return new a();
        }

        public void a(int requestCode, e callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean a(int requestCode, int resultCode, Intent data) {
            e callback = callbacks.get(requestCode);
            return callback != null && callback.a(requestCode, resultCode, data);
        }
    }
}

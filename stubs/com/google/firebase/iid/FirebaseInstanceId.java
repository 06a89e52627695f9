// Stand-in for Firebase's instance id: a token made once at random and kept for the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId a() {
        return instance;
    }

    public synchronized String d() {
        if (token == null) {
            // Random, per process and never null, unlike the real server-issued token.
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}

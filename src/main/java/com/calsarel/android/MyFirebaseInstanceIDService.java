/*
 * On each onTokenRefresh, reads the current value from FirebaseInstanceId.a().d(), the same value
 * JsBridge gives the page, and passes it to sendTokenToServer.
 */
package com.calsarel.android;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.a().d();

        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String refreshedToken) {

    }

}

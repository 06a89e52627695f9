// Stand-in for the Facebook SDK's login manager. No Facebook service is reached: sign-in starts a screen
// of its own action for a result; a RESULT_OK carrying "token" (and the user's profile as JSON under
// "profile") signs that user in.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.e;
import com.facebook.f;
import com.facebook.g;

import java.util.ArrayList;
import java.util.Collection;

public class m {
    public static final String ACTION = "com.facebook.LOGIN";
    private static final int REQUEST_CODE = 0xface;
    private static final m instance = new m();

    public static m a() {
        return instance;
    }

    public void a(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void a(e callbackManager, final g<o> callback) {
        ((e.a) callbackManager).a(REQUEST_CODE, new e() {
            @Override
            public boolean a(int requestCode, int resultCode, Intent data) {
                String token = data == null ? null : data.getStringExtra("token");
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.a();
                } else if (resultCode != Activity.RESULT_OK || token == null) {
                    callback.a(new f("Sign-in failed"));
                } else {
                    com.facebook.a.a(new com.facebook.a(token, data.getStringExtra("profile")));
                    callback.a(new o(com.facebook.a.a()));
                }
                return true;
            }
        });
    }

    /**
     * This clears only the token, whereas the SDK's log-out also clears the current profile.
     */
    public void b() {
        com.facebook.a.a(null);
    }
}

// Stand-in for the Facebook SDK's Graph request. No Graph server is reached: the "me" request answers,
// on the main thread, with the fields it asks for of the profile that the sign-in result carried.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class p {
    private final com.facebook.a token;
    private final c callback;
    private Bundle parameters = new Bundle();

    private p(com.facebook.a token, c callback) {
        this.token = token;
        this.callback = callback;
    }

    public static p a(com.facebook.a token, c callback) {
        return new p(token, callback);
    }

    public void a(Bundle parameters) {
        this.parameters = parameters;
    }

    public void j() {
        final JSONObject me = new JSONObject();
        try {
            JSONObject profile = new JSONObject(token.profile == null ? "{}" : token.profile);
            for (String field : parameters.getString("fields", "").split(",")) {
                // Graph field modifiers after a dot, such as picture.type(large), are dropped
                // here, whereas the Graph API applies them.
                String name = field.split("\\.")[0];
                me.putOpt(name, profile.opt(name));
            }
        } catch (JSONException e) {
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(me, new s(me));
            }
        });
    }

    public interface c {
        void a(JSONObject object, s response);
    }
}

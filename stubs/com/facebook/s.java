// Stand-in for the Facebook SDK's Graph response.
package com.facebook;

import org.json.JSONObject;

public class s {
    private final JSONObject object;

    public s(JSONObject object) {
        this.object = object;
    }

    public JSONObject b() {
        return object;
    }
}

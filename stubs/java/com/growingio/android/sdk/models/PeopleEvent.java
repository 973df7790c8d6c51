// Stand-in for the GrowingIO core SDK: a people (login user) variables event; its "var" object holds
// the variables.
package com.growingio.android.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PeopleEvent extends VPAEvent {
    private final JSONObject mVariable;

    public PeopleEvent(JSONObject variable) {
        mVariable = variable;
    }

    @Override
    protected String getType() {
        return "ppl";
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("var", mVariable);
        } catch (JSONException ignored) {
        }
        return json;
    }
}

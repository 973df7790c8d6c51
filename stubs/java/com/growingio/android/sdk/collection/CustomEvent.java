// Stand-in for the GrowingIO core SDK: a custom event posted by GrowingIO.track. The in-tree Touch
// SDK reads the private field "variable" by reflection, so its name stays.
package com.growingio.android.sdk.collection;

import com.growingio.android.sdk.models.VPAEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEvent extends VPAEvent {
    private final String name;
    private final Number number;
    private final JSONObject variable;

    CustomEvent(String name, Number number, JSONObject variable) {
        this.name = name;
        this.number = number;
        this.variable = variable;
    }

    public String getName() {
        return name;
    }

    @Override
    protected String getType() {
        return "cstm";
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("n", name);
            json.putOpt("num", number);
            json.putOpt("var", variable);
        } catch (JSONException ignored) {
        }
        return json;
    }
}

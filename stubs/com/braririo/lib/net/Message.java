/*
 * Stand-in for the remote link library com.braririo.lib.net, which no registry serves: a message
 * of named parameters sent over a Connection.
 */
package com.braririo.lib.net;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Message {
    final String mTarget;
    final Map<String, String> mParams = new LinkedHashMap<>();

    Message(String target) {
        mTarget = target;
    }

    public String getTarget() {
        return mTarget;
    }

    public String getStringParam(String key) {
        return mParams.get(key);
    }

    public int getIntParam(String key) {
        return Integer.parseInt(mParams.get(key));
    }

    public boolean getBooleanParam(String key) {
        return Boolean.parseBoolean(mParams.get(key));
    }

    /** The parameters as a JSON object. */
    public String getContent() {
        return new JSONObject(mParams).toString();
    }
}

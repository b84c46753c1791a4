/*
 * Collects the two request fields and turns them into JSON with a new Gson. Gson skips null fields
 * by default, so unset fields are left out: calling only setType("x") gives {"type":"x"}.
 */
package com.pribenia.commsdk.net;

import com.google.gson.Gson;

/**
 * Body of a push request: the request type and the asking app's id, as JSON.
 */
public class PushRequest {
    private String type;
    private String appId;

    public void setType(String type) {
        this.type = type;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String build() {
        return new Gson().toJson(this);
    }
}

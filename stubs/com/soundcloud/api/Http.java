// Stand-in for SoundCloud's java-api-wrapper (see ApiWrapper).
package com.soundcloud.api;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class Http {
    public static JSONObject getJSON(HttpResponse response) throws IOException, JSONException {
        return new JSONObject(EntityUtils.toString(response.getEntity()));
    }
}

package com.a.a.a;

import com.a.a.m;
import com.a.a.p;
import com.a.a.u;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Volley's JSON object request (served by no registry under this obfuscated name):
 * sends the body as JSON and parses the answer as a JSON object.
 */
public class k extends m<JSONObject> {
    private final JSONObject body;
    private final p.b<JSONObject> listener;

    public k(int method, String url, JSONObject body, p.b<JSONObject> listener, p.a errorListener) {
        super(method, url, errorListener);
        this.body = body;
        this.listener = listener;
    }

    @Override
    protected byte[] getBody() {
        return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected JSONObject parseResponse(com.a.a.k response) throws u {
        try {
            return new JSONObject(new String(response.b, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new u(response, e);
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.a(response);
    }
}

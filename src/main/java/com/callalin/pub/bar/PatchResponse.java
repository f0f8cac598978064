/*
 * Wraps a server answer so callers never meet a null JSON: a missing answer becomes an empty
 * object, with status 0 and no error. The status and error are read once in the constructor and
 * stay fixed afterwards.
 */
package com.callalin.pub.bar;

import android.content.Context;

import org.json.JSONObject;

/**
 * A server answer as NetworkClient hands it on: the JSON, the HTTP status it put under "status"
 * (0 when none) and the "error" object, if any.
 */
class PatchResponse
{
    private final JSONObject json;
    private final int status;
    private final ErrorInfo error;

    PatchResponse(Context context, JSONObject json)
    {
        this.json = json == null ? new JSONObject() : json;
        this.status = this.json.optInt("status", 0);
        JSONObject errorJson = this.json.optJSONObject("error");
        // An error object without a code gets 0, and one without a message gets null.
        this.error = errorJson == null ? null : new ErrorInfo(errorJson.optInt("code", 0), errorJson.optString("message", null));
    }

    int getStatus()
    {
        return status;
    }

    ErrorInfo getError()
    {
        return error;
    }

    JSONObject getJson()
    {
        return json;
    }

    static class ErrorInfo
    {
        private final int code;
        private final String message;

        ErrorInfo(int code, String message)
        {
            this.code = code;
            this.message = message;
        }

        int getCode()
        {
            return code;
        }

        String getMessage()
        {
            return message;
        }
    }
}

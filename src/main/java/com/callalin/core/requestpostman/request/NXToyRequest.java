/*
 * Stores what a request will send: a base URL, a header map that only grows or overwrites, and a
 * body given either as raw bytes or as a map turned into JSON. Nothing is sent from here; each
 * getter returns what its setter last stored.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.util.NXJsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the SDK's requests: holds the server URL, the message headers and the message body as
 * they are set, so a sender (or a test) can read them back.
 */
public class NXToyRequest {
    private String httpURLWithoutPath;
    private byte[] messageBody;
    /**
     * Starts empty and is never cleared; the read-only view from getMessageHeader shows later
     * puts.
     */
    private final Map<String, String> messageHeader = new HashMap<>();

    public void setHttpURLWithoutPath(String httpURLWithoutPath) {
        this.httpURLWithoutPath = httpURLWithoutPath;
    }

    public String getHttpURLWithoutPath() {
        return httpURLWithoutPath;
    }

    /**
     * The array is kept, not copied, so later changes by the caller show in getMessageBody; the
     * body is null until set.
     */
    public void setMessageBody(byte[] messageBody) {
        this.messageBody = messageBody;
    }

    /**
     * The body as UTF-8 JSON; subclasses that encrypt override this.
     */
    protected void setMessageBody(Map<String, Object> bodyArgs) {
        // Example: a map holding id 1 becomes the UTF-8 bytes of {"id":1}.
        setMessageBody(NXJsonUtil.toJsonString(bodyArgs).getBytes(StandardCharsets.UTF_8));
    }

    public byte[] getMessageBody() {
        return messageBody;
    }

    /**
     * Adds the given fields to the headers; a field already set is replaced.
     */
    public void putMessageHeader(Map<String, String> header) {
        messageHeader.putAll(header);
    }

    public Map<String, String> getMessageHeader() {
        return Collections.unmodifiableMap(messageHeader);
    }
}

/*
 * Plain mutable holder of a session's values. umKey and type have setters but no getters, and the
 * token's getter and setter are spelled differently (getNptoken, setNPToken).
 */
package com.callalin.core.session.model;

/**
 * A signed-in user's session. The field names are the JSON names NXJsonUtil reads and writes.
 */
public class NXToySession {
    private long npsn;
    private String npToken;
    private String umKey;
    /**
     * Holds an NXToyLoginType code; 0, which no login type uses, means unset.
     */
    private int type;
    private String serviceId;

    public NXToySession() {
    }

    public long getNpsn() {
        return npsn;
    }

    public void setNpsn(long npsn) {
        this.npsn = npsn;
    }

    public String getNptoken() {
        return npToken;
    }

    public void setNPToken(String npToken) {
        this.npToken = npToken;
    }

    public void setUMKey(String umKey) {
        this.umKey = umKey;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}

/*
 * Holds the game's Eve settings in a plain holder. Each setter stores the reference it is given
 * and returns this, so calls chain as new NXPEveInfo().setOptionalInfo(a).setBillingMeta(b).
 * Nothing is copied or checked: a field stays null until it is set, and later changes to a passed
 * JSONObject show through the getters.
 */
package kr.co.callalin.npaccount.eve;

import org.json.JSONObject;

/**
 * What the game hands the Eve page: optional info the page gets with the user's info, and the meta,
 * service payload and character id that payments from the page carry.
 */
public class NXPEveInfo {
    private JSONObject optionalInfo;
    private JSONObject billingMeta;
    private JSONObject billingServicePayload;
    private String characterID;

    public JSONObject getOptionalInfo() {
        return optionalInfo;
    }

    public NXPEveInfo setOptionalInfo(JSONObject optionalInfo) {
        this.optionalInfo = optionalInfo;
        return this;
    }

    public JSONObject getBillingMeta() {
        return billingMeta;
    }

    public NXPEveInfo setBillingMeta(JSONObject billingMeta) {
        this.billingMeta = billingMeta;
        return this;
    }

    public JSONObject getBillingServicePayload() {
        return billingServicePayload;
    }

    public NXPEveInfo setBillingServicePayload(JSONObject billingServicePayload) {
        this.billingServicePayload = billingServicePayload;
        return this;
    }

    public String getCharacterID() {
        return characterID;
    }

    public NXPEveInfo setCharacterID(String characterID) {
        this.characterID = characterID;
        return this;
    }
}

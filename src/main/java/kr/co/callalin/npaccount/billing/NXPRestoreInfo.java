/*
 * Builder-style restore request with no product: each setter stores its value and returns this for
 * chaining, and unset values stay null.
 */
package kr.co.callalin.npaccount.billing;

import org.json.JSONObject;

/**
 * A restore request for NXPBilling: the meta, service payload and character id the game's billing
 * server gets with the purchases restored.
 */
public class NXPRestoreInfo {
    private JSONObject meta;
    private JSONObject servicePayload;
    private String characterId;

    /**
     * Keeps the caller's JSONObject reference, so later changes to it show in this request.
     */
    public NXPRestoreInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public NXPRestoreInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    public NXPRestoreInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }
}

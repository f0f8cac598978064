/*
 * Builder-style request: the product id is fixed at construction, and each setter stores its value
 * and returns the same instance so calls can be chained. Meta, payload and character id stay null
 * until set.
 */
package kr.co.callalin.npaccount.billing;

import org.json.JSONObject;

/**
 * A payment request for NXPBilling: the product to buy, with the meta, service payload and
 * character id the game's billing server gets with it.
 */
public class NXPPaymentInfo {
    private final String productId;
    private JSONObject meta;
    private JSONObject servicePayload;
    private String characterId;

    public NXPPaymentInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Keeps the caller's JSONObject as given, without copying it here.
     */
    public NXPPaymentInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public NXPPaymentInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    public NXPPaymentInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }
}

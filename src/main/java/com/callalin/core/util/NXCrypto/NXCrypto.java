/*
 * Holds the SDK's encryption step and an HMAC helper. encrypt dispatches on the crypto type, and
 * for NONE returns the very array it was given, so the key goes unused. The HMAC helper builds a
 * new Mac on each call and shares no state between calls.
 */
package com.callalin.core.util.NXCrypto;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXByteUtil;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class NXCrypto {

    public NXCrypto() {
    }

    /**
     * Encrypts data by cryptoType under key. NONE, the only type, hands the bytes back as they are.
     */
    public byte[] encrypt(byte[] data, NXToyCryptoType cryptoType, long key) {
        switch (cryptoType) {
            case NONE:
            default:
                return data;
        }
    }

    /**
     * HMAC-SHA256 of the UTF-8 data under the UTF-8 key, as 64 lower-case hex characters.
     */
    public static String encodeHmacSha256ToHexString(String key, String data) throws NoSuchAlgorithmException, InvalidKeyException {
        // NoSuchAlgorithmException comes from a provider without HmacSHA256, and
        // InvalidKeyException from init rejecting the key; both pass to the caller.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return NXByteUtil.bytesToHexString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}

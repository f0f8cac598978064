/*
 * Lists the modes NXCrypto.encrypt accepts; NONE is the only one.
 */
package com.callalin.core.requestpostman.constants;

/**
 * How a request's body and npparams header are encrypted. NONE sends the bytes as they are.
 */
public enum NXToyCryptoType {
    NONE
}

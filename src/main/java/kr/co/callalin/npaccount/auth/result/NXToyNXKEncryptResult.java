/*
 * Response shape: the base NXToyResult plus a result object, created with the instance, that holds
 * the single encrypt string.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of preparing the NX auth steps: the encrypt value they are opened with, under result.
 */
public class NXToyNXKEncryptResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String encrypt;
    }
}

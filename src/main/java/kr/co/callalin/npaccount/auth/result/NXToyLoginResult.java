/*
 * Login response shape: the base NXToyResult plus a result object, created with the instance, that
 * holds npSN, npToken and umKey.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of a login: the user's npSN, token and UM key under result.
 */
public class NXToyLoginResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public long npSN;
        public String npToken;
        public String umKey;
    }
}

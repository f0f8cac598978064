/*
 * Adds the Eve result data on top of NXToyResult. result is created with the object, so it is not
 * null on a new instance. The two-argument constructor passes "" as the detail, and the
 * no-argument one leaves everything to NXToyResult.
 */
package kr.co.callalin.npaccount.eve.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of the Eve page for the game: the code and texts, and in result the link type the page
 * left by with the link's meta and, for a purchased link, its pid.
 */
public class NXPEveResult extends NXToyResult {
    public ResultData result = new ResultData();

    public NXPEveResult() {
    }

    public NXPEveResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXPEveResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultData {
        public String meta;
        public int linkType;
        public String pid;
    }
}

package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of closing a screen the SDK showed; a close is a success.
 */
public class NXToyCloseResult extends NXToyResult {
}

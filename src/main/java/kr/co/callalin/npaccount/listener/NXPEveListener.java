/*
 * Single-method callback through which every Eve page outcome arrives as one NXPEveResult.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.eve.result.NXPEveResult;

/**
 * Hears what the Eve page reports: a link the user took, the page closing, or an error.
 */
public interface NXPEveListener {
    void onResult(NXPEveResult result);
}

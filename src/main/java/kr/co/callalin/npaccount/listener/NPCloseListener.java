/*
 * Single-method callback given an NXToyCloseResult when a screen closes.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;

/**
 * Hears that a screen the SDK showed (community, web page, forum) was closed.
 */
public interface NPCloseListener {
    void onClose(NXToyCloseResult closeResult);
}

/*
 * Single-method callback that receives the outcome of an SDK call as an NXToyResult.
 */
package kr.co.callalin.toy.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Hears the result of an SDK call; errorCode 0 is success.
 */
public interface NPListener {
    void onResult(NXToyResult result);
}

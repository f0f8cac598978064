package com.amazon.identity.auth.device.api;

/**
 * Stand-in for Login with Amazon's Listener: the result of a call, or its error.
 */
public interface Listener<T, U> {
    void onSuccess(T result);

    void onError(U error);
}

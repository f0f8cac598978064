package com.google.android.gms.games;

/**
 * Stand-in for Google Play Games' AnnotatedData: loaded data.
 */
public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    /**
     * No isStale here, unlike Play Games.
     */
    public T get() {
        return data;
    }
}

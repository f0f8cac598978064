/*
 * Gives every caller the same NXToySession object for the life of the process. The field is final,
 * so the session changes through its setters, never by being replaced.
 */
package com.callalin.core.session;

import com.callalin.core.session.model.NXToySession;

/**
 * Holds the current session; before any sign-in it is an empty one (npsn 0, no token).
 */
public class NXToySessionManager {

    private static final NXToySessionManager INSTANCE = new NXToySessionManager();

    private final NXToySession session = new NXToySession();

    public static NXToySessionManager getInstance() {
        return INSTANCE;
    }

    public NXToySession getSession() {
        return session;
    }
}

package com.a.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Volley's request queue (served by no registry under this obfuscated name): added
 * requests run on a pool of four network threads, and results are delivered on those threads.
 */
public class o {
    private final ExecutorService dispatchers = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "com.a.a.o.dispatcher");
        thread.setDaemon(true);
        return thread;
    });

    /** Adds a request to the queue. */
    public <T> m<T> a(final m<T> request) {
        dispatchers.execute(request::perform);
        return request;
    }
}

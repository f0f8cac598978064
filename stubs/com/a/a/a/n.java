package com.a.a.a;

import com.a.a.p;
import com.a.a.u;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for Volley's request future (served by no registry under this obfuscated name): both
 * listeners of a request, waited on with get.
 */
public class n<T> implements p.b<T>, p.a {
    private boolean done;
    private T result;
    private u error;

    private n() {
    }

    public static <E> n<E> a() {
        return new n<>();
    }

    public synchronized T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long end = System.currentTimeMillis() + unit.toMillis(timeout);
        while (!done) {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                throw new TimeoutException();
            wait(left);
        }
        if (error != null)
            throw new ExecutionException(error);
        return result;
    }

    @Override
    public synchronized void a(T response) {
        result = response;
        done = true;
        notifyAll();
    }

    @Override
    public synchronized void a(u error) {
        this.error = error;
        done = true;
        notifyAll();
    }
}

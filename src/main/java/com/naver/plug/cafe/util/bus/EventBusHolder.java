/*
 * Wraps one static Otto bus so every screen posts to and listens on the same instance. An event
 * reaches only the objects registered when it is posted.
 */
package com.naver.plug.cafe.util.bus;

import com.squareup.otto.Bus;

/**
 * The community's one event bus (Otto, main thread). The screens are registered on it while they
 * are attached.
 */
public class EventBusHolder {

    /**
     * Otto's default bus expects to be called on the main thread.
     */
    private static final Bus BUS = new Bus();

    public static void post(Object event) {
        BUS.post(event);
    }

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }
}

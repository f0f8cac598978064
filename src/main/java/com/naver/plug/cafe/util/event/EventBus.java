package com.naver.plug.cafe.util.event;

/**
 * Posts on the community's one bus (cafe.util.bus.EventBusHolder).
 */
public class EventBus {

    public static void post(Object event) {
        com.naver.plug.cafe.util.bus.EventBusHolder.post(event);
    }
}

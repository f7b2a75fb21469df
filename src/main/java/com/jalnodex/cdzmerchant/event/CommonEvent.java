/*
 * EventBus marker for copies posted by ResponseHandler types 1 and 7.
 */
package com.jalnodex.cdzmerchant.event;

public class CommonEvent extends BaseEvent {

    public CommonEvent(BaseEvent baseEvent) {
        super(baseEvent);
    }
}

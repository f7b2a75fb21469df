/*
 * EventBus marker for ResponseHandler types 2 and 6, the latter coming from logout.
 */
package com.jalnodex.cdzmerchant.event;

public class ProvingEvent extends BaseEvent {

    public ProvingEvent(BaseEvent baseEvent) {
        super(baseEvent);
    }
}

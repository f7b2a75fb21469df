/*
 * EventBus marker for ResponseHandler type 3, the consume-detail list results.
 */
package com.jalnodex.cdzmerchant.event;

public class HistoryEvent extends BaseEvent {

    public HistoryEvent(BaseEvent baseEvent) {
        super(baseEvent);
    }
}

/*
 * EventBus marker for ResponseHandler type 4; data is a User only for request code 513.
 */
package com.jalnodex.cdzmerchant.event;

public class UserEvent extends BaseEvent {

    public UserEvent(BaseEvent baseEvent) {
        super(baseEvent);
    }
}

/*
 * EventBus marker for copies posted for ResponseHandler type 5 login responses.
 */
package com.jalnodex.cdzmerchant.event;

public class LoginEvent extends BaseEvent {

    public LoginEvent(BaseEvent baseEvent) {
        super(baseEvent);
    }
}

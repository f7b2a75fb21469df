/*
 * Carries a single version number; unlike the other events it is not a BaseEvent.
 */
package com.jalnodex.cdzmerchant.event;

public class UpdateHistory {
    public int version;

    public UpdateHistory(int version) {
        this.version = version;
    }
}

/*
 * Carries one network outcome to EventBus subscribers: request code, result code, message and
 * parsed data. The copy constructor takes a shallow snapshot, so each posted subclass gets its own
 * field values while the data objects stay shared.
 */
package com.jalnodex.cdzmerchant.event;

public class BaseEvent {
    public int requestCode;
    public int resultCode;
    public Object data;
    public Object attachment;
    public Object detail;
    public String message;
    /**
     * status starts as unset and extra as null; the two-argument constructor leaves every other
     * reference field null.
     */
    public String status = "unset";
    public Object extra = null;

    public BaseEvent(int mRequestCode, int mResultCode) {
        requestCode = mRequestCode;
        resultCode = mResultCode;
    }

    public BaseEvent(BaseEvent event) {
        requestCode = event.requestCode;
        resultCode = event.resultCode;
        data = event.data;
        attachment = event.attachment;
        detail = event.detail;
        message = event.message;
        status = event.status;
        extra = event.extra;
    }
}

/*
 * Event object for EventBus; refreshUserEvent is the only way to make one, and isRefreshUser
 * checks its flag string.
 */
package com.dordabex.weightt.qrcode.entity;

public class MessageEvent {
    private static final String flagRefreshUser = "refreshUser";

    private final String flag;

    private MessageEvent(String flag) {
        this.flag = flag;
    }

    public static MessageEvent refreshUserEvent() {
        return new MessageEvent(flagRefreshUser);
    }

    public boolean isRefreshUser() {
        return flag.equals(flagRefreshUser);
    }
}

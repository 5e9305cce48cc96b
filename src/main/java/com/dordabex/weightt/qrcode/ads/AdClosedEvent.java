package com.dordabex.weightt.qrcode.ads;

// EventBus event posted when an ad has been closed
public class AdClosedEvent {
}

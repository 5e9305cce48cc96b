package com.dordabex.weightt.qrcode.ads;

// EventBus event posted when no interstitial ad is shown
public class AdDialogClosedEvent {
}

/*
 * Callbacks a host can register on an ObdanexAdView with setListener; each receives the view
 * concerned.
 */
package com.obdanex.cgatead;

import java.util.EventListener;

public interface ObdanexAdListener extends EventListener {
    public void onFailedToReceiveAd(ObdanexAdView adView);
    public void onReceiveAd(ObdanexAdView adView);
    public void onDismissScreen(ObdanexAdView adView);
    public void onClick(ObdanexAdView adView);
}

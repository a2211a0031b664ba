/*
 * Stand-in for the ad service's listener, which is not served here: AdView calls it back.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

/*
 * Stand-in for the ad service's banner view, which is not served here: a plain view that the
 * layout can hold. No ad can load, so loadAd reports a failure to the listener set by then.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    // 2: a network error, as there is no ad network here.
                    adListener.onAdFailedToLoad(2);
                }
            }
        });
    }
}

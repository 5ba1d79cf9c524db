// Stand-in for the ad service's banner (not served here, and not rebuilt): see README, "Stand-ins".
// A plain view; a load succeeds without any network and its listener hears it on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener = new AdListener() {};

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        post(() -> listener.onAdLoaded());
    }
}

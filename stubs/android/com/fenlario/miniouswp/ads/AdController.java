// Stand-in for the ad network's ad controller, which is not rebuilt: it shows the plain
// interstitial once, a while after start(), unless stop() comes first.
package com.fenlario.miniouswp.ads;

import android.app.Activity;
import android.os.Handler;

public class AdController {
    static final long DELAY_MS = 60000;
    private final Handler handler = new Handler();
    private Runnable showAd;

    public void start(final Activity activity) {
        showAd = new Runnable() {
            @Override
            public void run() {
                new InterstitialAd().show(activity, null, 0);
            }
        };
        handler.postDelayed(showAd, DELAY_MS);
    }

    public void stop() {
        handler.removeCallbacks(showAd);
    }
}

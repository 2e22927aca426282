// Stand-in for the ad network's splash ad loader, which is not rebuilt: load() makes the ad ready
// at once, nothing fetched, and show() shows the plain interstitial dialog.
package com.fenlario.miniouswp.ads;

import android.app.Activity;

public class AdLoader {
    private AdLoaderListener listener;
    private Activity activity;
    private boolean adReady;

    public interface AdLoaderListener {
        void onAdFinished();
    }

    public void setListener(AdLoaderListener listener) {
        this.listener = listener;
    }

    public void load(Activity activity) {
        this.activity = activity;
        adReady = true;
    }

    /** Shows the loaded ad; closing it uses it up, then the listener hears of it. */
    public void show() {
        if (!adReady)
            return;
        InterstitialAd.showDialog(activity, new Runnable() {
            @Override
            public void run() {
                adReady = false;
                if (listener != null)
                    listener.onAdFinished();
            }
        });
    }

    public boolean isAdReady() {
        return adReady;
    }
}

// Stand-in for the ad network's banner, which is not rebuilt: a plain "Ad" strip put into the
// container, always filled, nothing fetched.
package com.fenlario.miniouswp.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BannerAd {
    private BannerAdListener listener;
    private LinearLayout container;
    private TextView banner;

    public interface BannerAdListener {
        void onAdLoaded();
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the banner into the container, then tells the listener, posted, so that a listener set
     * right after load() hears it.
     */
    public void load(Activity activity, LinearLayout container) {
        this.container = container;
        banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setMinHeight(60);
        container.addView(banner);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (banner != null && listener != null)
                    listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        container.removeView(banner);
        banner = null;
    }
}

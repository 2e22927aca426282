// Stand-in for the ad network's interstitial ad, which is not rebuilt: a plain full-screen "Ad"
// dialog with a close button, always filled, nothing fetched.
package com.fenlario.miniouswp.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;

public class InterstitialAd {

    public void show(Activity activity, LinearLayout container, int placement) {
        showDialog(activity, null);
    }

    /** Shows the ad; onClosed, when given, runs once the user has closed it. */
    static void showDialog(Activity activity, final Runnable onClosed) {
        new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
                .setMessage("Ad")
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onClosed != null)
                            onClosed.run();
                    }
                })
                .show();
    }
}

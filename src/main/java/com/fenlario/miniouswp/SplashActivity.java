/*
 * Shows a splash screen that moves on to MainActivity by one of two routes. The first is a timer
 * set for 3 seconds once storage permissions are confirmed. The second is an ad finishing. On half
 * of starts, chosen at random, AdLoader loads and shows an ad. onAdFinished cancels the timer and
 * launches with "ads" set to 1. The timer launches with "ads" set to 0 only when no ad is ready.
 * Denied permissions close the activity with a toast, and back cancels the timer before finishing.
 */
package com.fenlario.miniouswp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.fenlario.miniouswp.ads.AdLoader;
import com.fenlario.miniouswp.ads.AdLoader.AdLoaderListener;

import java.util.Random;

public class SplashActivity extends AppCompatActivity implements AdLoaderListener {
    Handler handler = new Handler();
    AdLoader adLoader;

    /**
     * Skips the launch when an ad is ready, leaving it to onAdFinished so MainActivity is not
     * started twice. adLoader is created after scheduleLaunch in onCreate, but the 3000 ms delay
     * means it is set by the time this runs.
     */
    Runnable launchMainRunnable = new Runnable() {
        @Override
        public void run() {
            if (!adLoader.isAdReady()) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("ads", 0);
                startActivity(intent);
                finish();
            }
        }
    };

    public void scheduleLaunch() {
        handler.postDelayed(launchMainRunnable, 3000);
    }

    /**
     * Runtime requests only apply from API 23 on; below that it returns true at once. While a
     * request is pending it returns false, so onCreate does not schedule the launch;
     * onRequestPermissionsResult does that under the same code 201.
     */
    boolean checkStoragePermissions() {
        boolean writeDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        boolean readDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (writeDenied || readDenied)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 201);
            return false;
        }
        return true;
    }

    @Override
    public void onAdFinished() {
        // Cancelling the pending timer keeps it from launching a second MainActivity after this
        // one.
        handler.removeCallbacks(launchMainRunnable);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("ads", 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        try {
            // Removing the callback stops a delayed launch from reopening MainActivity after the
            // user has left the splash screen.
            handler.removeCallbacks(launchMainRunnable);

        } catch (Exception e) {
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (checkStoragePermissions()) {
            scheduleLaunch();
        }
        adLoader = new AdLoader();
        adLoader.setListener(this);
        // nextInt(2) == 0 gives a one-in-two chance of loading and showing an ad on this start.
        if (new Random().nextInt(2) == 0) {
            adLoader.load(this);
            adLoader.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Both entries must be granted. Index 0 is write and index 1 is read, matching the
            // order of the request array.
            case 201: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    scheduleLaunch();
                } else {
                    Toast.makeText(this, "Premission not granted", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
        }
    }
}

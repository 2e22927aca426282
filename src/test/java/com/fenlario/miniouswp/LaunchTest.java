/*
 * Checks the splash screen and the grid's ads on Robolectric's main-looper clock. Storage
 * permission is granted before each test, and launchUntil relaunches an activity until its random
 * choice lands on the branch a test needs. The splash tests cover the timed open with "ads" 0, the
 * open after the ad closes with "ads" 1, Back, and a denied permission. The grid tests cover the
 * banner, the interstitial, the ad controller's lifetime and the offline case.
 */
package com.fenlario.miniouswp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Predicate;

/** The splash opens the grid after its wait or its ad; the grid's ads. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Both storage permissions: granted before each test and passed back in the denied-permission
     * result.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    static void waitMillis(long millis) {
        // Moves the looper's fake clock forward and runs whatever came due, so delays in the code
        // pass at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Launches the activity until its random pick is the branch under test, within 50 tries; Back
     * leaves each other launch.
     */
    static <T extends Activity> ActivityController<T> launchUntil(Class<T> type, Intent intent, Predicate<T> picked) {
        for (int i = 0; i < 50; i++) {
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            if (picked.test(controller.get()))
                return controller;
            controller.get().onBackPressed();
        }
        throw new AssertionError("the launches never picked that branch");
    }

    static SplashActivity splash(boolean withAd) {
        // isAdReady is true after the launch only when the splash loaded an ad that has not yet
        // been closed, which tells which way the launch went.
        return launchUntil(SplashActivity.class, null, s -> s.adLoader.isAdReady() == withAd).get();
    }

    static ActivityController<MainActivity> grid(Intent intent, boolean withBanner) {
        return launchUntil(MainActivity.class, intent, main -> (main.bannerAd != null) == withBanner);
    }

    static void assertLatestDialogShownBy(Object activity) {
        // The dialog's context wraps the activity, so its base context is the activity that showed
        // it.
        assertSame(activity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void withoutAnAdTheGridOpensAfterThreeSeconds() {
        SplashActivity splash = splash(false);
        // The launch waits 3000 ms from onCreate; the rest of the setup moved the clock a little.
        waitMillis(2900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Another 100 ms reaches the 3000 ms wait, so the grid starts now and the splash finishes.
        waitMillis(100);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("ads", -1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void closingTheAdOpensTheGridOnce() {
        SplashActivity splash = splash(true);
        // Closing the ad uses it up and the listener opens the grid; the later 3000 ms wait then
        // checks that the timer does not open it a second time.
        ShadowDialog.getLatestDialog().dismiss();
        waitMillis(3000);
        assertEquals(1, shadowOf(splash).getNextStartedActivity().getIntExtra("ads", -1));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backOrADeniedPermissionEndsTheSplash() {
        SplashActivity splash = splash(false);
        // Back before the 3000 ms have passed means no grid opens afterwards.
        splash.onBackPressed();
        waitMillis(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        SplashActivity denied = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(201, shadowOf(denied).getLastRequestedPermission().requestCode);
        // One of the two results is denied, which is enough for the toast and the finish the test
        // expects.
        denied.onRequestPermissionsResult(201, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Premission not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
    }

    @Test
    public void theGridShowsTheInterstitialAtOnceOrAfterItsBanner() {
        Intent afterSplashAd = new Intent().putExtra("ads", 1);
        MainActivity atOnce = grid(afterSplashAd, false).get();
        assertEquals(0, ((ViewGroup) atOnce.findViewById(R.id.banner_container)).getChildCount());
        assertLatestDialogShownBy(atOnce);

        ActivityController<MainActivity> banner = grid(afterSplashAd, true);
        ViewGroup container = banner.get().findViewById(R.id.banner_container);
        assertEquals(1, container.getChildCount());
        assertLatestDialogShownBy(banner.get());
        // Destroying the grid is expected to take the banner out of its container.
        banner.pause().stop().destroy();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void theAdControllerRunsUnlessTheSplashShowedAnAdAndStopsWithTheGrid() {
        assertNull(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ads", 1)).setup().get().adController);
        MainActivity running = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This grid's ad controller is started and then stopped by destroy, so after five minutes
        // only the running grid's controller has shown a dialog, one more than before.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ads", 0)).setup().pause().stop().destroy();
        int shown = ShadowDialog.getShownDialogs().size();
        waitMillis(300000);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertLatestDialogShownBy(running);
    }

    @Test
    public void offlineTheGridShowsNoAd() {
        TestSupport.goOffline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five minutes is well past the ad controller's delay, yet offline no dialog is shown and
        // no banner is added.
        waitMillis(300000);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.banner_container)).getChildCount());
    }
}

/*
 * Runs the wallpaper screen against a local server holding one solid-colour 30x40 image, 0.png,
 * and drives its fab menu. The tests cover setting the home and lock wallpaper, the case where the
 * image never loaded, leaving mid-load, sharing through the file provider, and Back with the menu
 * open. open waits for the load's progress dialog to close before a test acts.
 */
package com.fenlario.miniouswp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.github.ag.floatingactionmenu.OptionsFabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Set the wallpaper of either screen, share it, and Back with the fab menu. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperScreenTest {
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.serveWallpapers(0xFF8800);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Opens the screen on the wallpaper at path and waits until its load has ended. */
    static WallpaperActivity open(String path) throws Exception {
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class,
                new Intent().putExtra("imgpath", path)).setup().get();
        // The dialog hides whether the load succeeded or failed, so this wait also ends for
        // missing.png.
        TestSupport.until("the load", () -> !screen.progressDialog.isShowing());
        return screen;
    }

    static void tapFabMenuItem(WallpaperActivity screen, int id) {
        OptionsFabLayout fab = screen.findViewById(R.id.fab_l);
        // The fab layout's last child is tapped as the toggle that opens the menu, and then the
        // item is tapped.
        fab.getChildAt(fab.getChildCount() - 1).performClick();
        fab.findViewById(id).performClick();
        // Tapping an item is expected to close the menu again.
        assertFalse(fab.isOptionsMenuOpened());
    }

    @Test
    public void setsTheWallpaperOfTheChosenScreenScaledToTheDisplay() throws Exception {
        WallpaperActivity screen = open("0.png");
        WallpaperManager manager = WallpaperManager.getInstance(screen);
        int[] flags = {WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK};
        for (int i = 0; i < 2; i++) {
            tapFabMenuItem(screen, R.id.fab_add);
            ListView screens = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // Row 0 of the chooser is the home screen and row 1 the lock screen, matching
            // FLAG_SYSTEM and FLAG_LOCK at the same index.
            assertEquals(i == 0 ? "Home Screen" : "Lock Screen", screens.getAdapter().getItem(i));
            screens.performItemClick(null, i, i);
            Bitmap set = shadowOf(manager).getBitmap(flags[i]);
            // The 30x40 picture is expected to be scaled to the display's full width and height.
            assertEquals(screen.getResources().getDisplayMetrics().widthPixels, set.getWidth());
            assertEquals(screen.getResources().getDisplayMetrics().heightPixels, set.getHeight());
            assertEquals("Wallpaper successfully changed !", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void withNoWallpaperLoadedNothingIsSet() throws Exception {
        WallpaperActivity screen = open("missing.png");
        tapFabMenuItem(screen, R.id.fab_add);
        // The server has no missing.png, so nothing loads; tapping set then shows no chooser and
        // no toast, and sets no bitmap.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void leavingDuringTheLoadEndsItAndItsDialog() {
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class,
                new Intent().putExtra("imgpath", "0.png")).create().destroy().get();
        assertFalse(screen.progressDialog.isShowing());
        assertTrue(screen.loadTask.isCancelled());
    }

    @Test
    public void sharesTheWallpaperThroughTheFileProvider() throws Exception {
        WallpaperActivity screen = open("0.png");
        tapFabMenuItem(screen, R.id.fab_link);
        // The share intent arrives after work off the main thread, so the looper is run until it
        // is started.
        TestSupport.until("the share", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is expected at tmp.jpg under external storage and offered by content URI
        // through the app's file provider.
        assertEquals("content://com.fenlario.miniouswp.fileprovider/external/tmp.jpg", uri.toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "tmp.jpg").length() > 0);
        assertEquals(screen.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(screen.getString(R.string.share_msg)));
        assertTrue(text.contains("details?id=com.fenlario.miniouswp"));
    }

    @Test
    public void backClosesTheOpenMenuFirstThenLeaves() throws Exception {
        WallpaperActivity screen = open("0.png");
        OptionsFabLayout fab = screen.findViewById(R.id.fab_l);
        fab.getChildAt(fab.getChildCount() - 1).performClick();
        // The first Back only closes the open menu; the second finishes the screen.
        screen.onBackPressed();
        assertFalse(fab.isOptionsMenuOpened());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}

/*
 * Runs the whole app as a user would: it grants storage, launches the launcher's activity, and
 * closes the splash ad if one shows. After the splash's 3000 ms pass, it opens the grid the splash
 * started and waits for every laid-out item's picture. It then taps each laid-out item to print
 * its path, and draws the window into a bitmap saved as a PNG.
 */
package com.fenlario.miniouswp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start: runs the app from its launcher against the wallpaper server that is already running
 * (see the README), does the user's and the system's part, prints the grid's wallpapers and saves
 * a picture of the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    static Activity open(Intent intent) throws ClassNotFoundException {
        // Robolectric does not start activities on its own, so the class named by the intent's
        // component is built and set up by hand.
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        Dialog ad = ShadowDialog.getLatestDialog();
        // Only a shown ad is closed; with no ad, the splash's timer opens the grid.
        if (ad != null && ad.isShowing())
            ad.dismiss();
        // Either way, after these 3000 ms the grid's intent is waiting, as LaunchTest checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Activity main = open(shadowOf(splash).getNextStartedActivity());

        RecyclerView grid = main.findViewById(R.id.recyclerview);
        TestSupport.until("the wallpapers", () -> {
            boolean shown = grid.getChildCount() > 0;
            for (int i = 0; i < grid.getChildCount(); i++)
                shown &= ((ImageView) grid.getChildAt(i)).getDrawable() != null;
            return shown;
        });
        // Each item's path is the "imgpath" that a tap on it hands to the wallpaper screen.
        System.out.println("The grid shows " + grid.getAdapter().getItemCount() + " wallpapers:");
        // Only laid-out children are tapped, which can be fewer than the adapter's count printed
        // above.
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).performClick();
            System.out.println("  " + shadowOf(main).getNextStartedActivity().getStringExtra("imgpath"));
        }

        View screen = main.getWindow().getDecorView();
        // The decor view's size after setup's layout sets the picture's size, at four bytes a
        // pixel.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved a picture of the screen to target/start.png");
    }
}

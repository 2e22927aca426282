package com.fenlario.miniouswp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import server.WallpaperServer;

final class TestSupport {

    /**
     * Writes a solid 30x40 PNG of each colour into a new folder, named 0.png, 1.png, ..., and
     * serves them at ImageUrls.BASE_URL.
     */
    static HttpServer serveWallpapers(int... rgbs) throws Exception {
        File dir = Files.createTempDirectory("wallpapers").toFile();
        for (int i = 0; i < rgbs.length; i++) {
            BufferedImage image = new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB);
            Graphics paint = image.getGraphics();
            paint.setColor(new Color(rgbs[i]));
            paint.fillRect(0, 0, 30, 40);
            ImageIO.write(image, "png", new File(dir, i + ".png"));
        }
        return WallpaperServer.start(dir, 8080);
    }

    /**
     * Runs the main looper, 10 ms a step, until the condition holds: for work that the app does on
     * other threads (AsyncTask, Glide) and hands back to the main thread.
     */
    static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}

/*
 * Runs the grid against a local wallpaper server holding three solid 30x40 images: 0.png red,
 * 1.png green and 2.png blue. Setup waits until all three items show a picture. The tests then
 * check the two-column layout, that a failed fetch leaves the grid as it was, that a swipe empties
 * the list and fetches it again, and that a tap opens the wallpaper screen on that item's picture.
 */
package com.fenlario.miniouswp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/** The grid shows the server's wallpapers, a swipe fetches them again, a tap opens one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridTest {
    HttpServer server;
    MainActivity main;
    RecyclerView grid;
    SwipeRefreshLayout refresh;

    @Before
    public void openGridOnServer() throws Exception {
        server = TestSupport.serveWallpapers(0xFF0000, 0x00FF00, 0x0000FF);
        // An "ads" extra of 1 is the case in which the grid starts no ad controller, per
        // LaunchTest, so no timed ad dialog enters these tests.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ads", 1)).setup().get();
        grid = main.findViewById(R.id.recyclerview);
        refresh = main.findViewById(R.id.swiperefresh);
        // Item 2 has a drawable only once Glide's load of its image ends, so this waits past the
        // list fetch and at least that load.
        TestSupport.until("the pictures", () -> grid.getChildCount() == 3
                && ((ImageView) grid.getChildAt(2)).getDrawable() != null);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void showsTheServersWallpapersInTwoColumns() {
        assertFalse(refresh.isRefreshing());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Items 0 and 1 share the first row, so their tops match; item 2 starts the next row.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(0).getTop());
    }

    @Test
    public void aFailedFetchKeepsTheGrid() throws Exception {
        server.stop(0);
        refresh.setRefreshing(true);
        // With the server stopped the request fails and the listener gets null, and the test
        // expects the spinner to stop while the three items stay; a count of 0 asks for all.
        main.wallpaperFetcher.fetch(main, 0, 0);
        TestSupport.until("the failed fetch", () -> !refresh.isRefreshing());
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void aSwipeFetchesTheListAgainInsteadOfAddingToIt() throws Exception {
        // What the layout calls at the end of a swipe, after its spinner's animation, which does
        // not run here, where nothing draws the screen.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // An empty adapter here, then three items again rather than six, shows that the swipe
        // clears the list before setWallpapers appends the new one.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertTrue(refresh.isRefreshing());
        TestSupport.until("the refetched list", () -> !refresh.isRefreshing());
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void aTapOpensThatWallpaper() throws Exception {
        grid.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1.png", open.getStringExtra("imgpath"));

        ImageView view = Robolectric.buildActivity(WallpaperActivity.class, open).setup().get().findViewById(R.id.ivview);
        TestSupport.until("the wallpaper", () -> ((BitmapDrawable) view.getDrawable()).getBitmap() != null);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        // 0x00FF00, served opaque, reads back as 0xFF00FF00; (15, 20) is the centre of the 30x40
        // image.
        assertEquals(0xFF00FF00, shown.getPixel(15, 20));
    }
}

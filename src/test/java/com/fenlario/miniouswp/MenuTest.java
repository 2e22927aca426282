/*
 * Opens the grid, taps the items of its more menu (a popup list of three) and checks what each one
 * starts. Item 0 opens the store listing by market link, or by web page when no app takes that
 * link; item 1 opens a share chooser with the store link; item 2 opens the privacy page. The
 * privacy page is checked with the remote page and Back online, and with the bundled asset
 * offline.
 */
package com.fenlario.miniouswp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/** The more menu's three items and the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The web form of the store listing, expected when the market link has no handler.
     */
    static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=com.fenlario.miniouswp";
    MainActivity main;

    @Before
    public void openGrid() {
        // An "ads" extra of 1 keeps the grid's ad controller from starting.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ads", 1)).setup().get();
    }

    /** Opens the more menu and taps its item at position; returns what that started. */
    Intent tapMenuItem(int position) {
        main.findViewById(R.id.ivbtn_more).performClick();
        // The latest popup window is the one the more button just opened; its content is the list
        // of items.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(3, items.getAdapter().getCount());
        // Taps the item at position; the row view is null and the id is set equal to the position.
        items.performItemClick(null, position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void rateUsOpensTheMarketOrElseTheStorePage() {
        assertEquals(Uri.parse("market://details?id=com.fenlario.miniouswp"), tapMenuItem(0).getData());

        // From here on startActivity succeeds only for intents that something resolves, and only
        // the web page is given a resolver, so the market link fails and the test expects the
        // store page instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(STORE_PAGE)), ShadowResolveInfo.newResolveInfo("Browser", "browser"));
        assertEquals(Uri.parse(STORE_PAGE), tapMenuItem(0).getData());
    }

    @Test
    public void tellAFriendSharesTheStoreLink() {
        // Item 1 starts a chooser, which carries the actual send intent as EXTRA_INTENT.
        Intent share = tapMenuItem(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.tellafriend_tilte), share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(main.getString(R.string.tellafriend)));
        assertTrue(text.endsWith("details?id=com.fenlario.miniouswp"));
    }

    @Test
    public void thePrivacyPageLoadsTheRemotePageOnlineAndBackCloses() {
        Intent open = tapMenuItem(2);
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, open).setup().get();
        assertEquals("http://policy.example/", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertNull(ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.ivbtn_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void offlineThePrivacyPageLoadsTheBundledPage() throws Exception {
        TestSupport.goOffline();
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals("file:///android_asset/Privacypolicy.html",
                shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());
        try (InputStream bundled = page.getAssets().open("Privacypolicy.html")) {
            // read returns -1 only for an empty asset, so a first byte shows that the bundled page
            // has content.
            assertTrue(bundled.read() != -1);
        }
    }
}

/*
 * Shows a two-column grid of wallpapers loaded through a WallpaperFetcher, with pull-to-refresh,
 * an options popup and ads picked at start-up. onCreate builds the grid and starts a fetch with
 * the refresh spinner on. The fetcher reports back to this activity through onWallpapersFetched,
 * which stops the spinner and hands the list to the adapter. The same fetcher serves the first
 * load and every swipe refresh. When a network is reported, onCreate chooses an ad path at random
 * and may start an AdController; onDestroy releases whatever ad objects were created.
 */
package com.fenlario.miniouswp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.fenlario.miniouswp.adapter.ImageGridAdapter;
import com.fenlario.miniouswp.ads.AdController;
import com.fenlario.miniouswp.ads.BannerAd;
import com.fenlario.miniouswp.ads.BannerAd.BannerAdListener;
import com.fenlario.miniouswp.ads.InterstitialAd;
import com.fenlario.miniouswp.model.WallpaperListResponse;
import com.fenlario.miniouswp.helper.ApplicationLoader;
import com.fenlario.miniouswp.helper.NetworkUtils;
import com.fenlario.miniouswp.helper.WallpaperFetcher;
import com.fenlario.miniouswp.helper.WallpaperFetcher.WallpaperFetchListener;
import com.fenlario.miniouswp.view.GridRecyclerView;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements WallpaperFetchListener {
    WallpaperFetcher wallpaperFetcher;
    ImageGridAdapter imageAdapter;
    SwipeRefreshLayout refreshLayout;
    /**
     * Stays null unless onCreate reaches the AdController branch, which is why onDestroy checks it
     * before stopping.
     */
    AdController adController;
    /**
     * Only set when the random draw in onCreate picks the banner path; otherwise it stays null for
     * onDestroy's check.
     */
    BannerAd bannerAd;

    /**
     * Tries the store app's market: URI first and falls back to a web address for the same package
     * when no activity handles it. Any other exception, including one from the fallback launch, is
     * swallowed so the menu click cannot crash the screen.
     */
    private void openStorePage(String pkgname) {
        try {
            Uri marketUri = Uri.parse("market://details?id=" + pkgname);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            // Opens the store in its own new document task and keeps it out of this task's back
            // history.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkgname)));
            }
        } catch (Exception ignored) {
        }

    }

    private void setupRecyclerView() {
        GridRecyclerView recyclerView = findViewById(R.id.recyclerview);
        // Two spans per row, built with the application context held by ApplicationLoader rather
        // than this activity.
        recyclerView.setLayoutManager(new GridLayoutManager(ApplicationLoader.applicationContext, 2));
        imageAdapter = new ImageGridAdapter(this);
        recyclerView.setAdapter(imageAdapter);
    }

    /**
     * Inflates R.menu.main anchored to the tapped view; each handled id starts another activity.
     * Ids not listed fall through, and the handler still returns true, so every click counts as
     * consumed.
     */
    void showPopupMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenuInflater().inflate(R.menu.main, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.menu_rateus:
                        try {
                            openStorePage(getPackageName());
                        } catch (Exception ignored) {
                        }
                        break;

                    case R.id.menu_tellafriend:
                        try {
                            Intent sharingIntent = new Intent(
                                    Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(
                                    Intent.EXTRA_SUBJECT,
                                    getResources().getString(
                                            R.string.tellafriend_tilte));
                            // The body is the tellafriend string followed by the store web address
                            // for this app's own package name.
                            sharingIntent
                                    .putExtra(
                                            Intent.EXTRA_TEXT,
                                            getResources()
                                                    .getString(
                                                            R.string.tellafriend)
                                                    + " https://play.google.com/store/apps/details?id="
                                                    + getPackageName());

                            startActivity(Intent.createChooser(sharingIntent,
                                    "Share Application"));
                        } catch (Exception e2) {
                        }
                        break;
                    // Unlike the other two entries, this launch has no try/catch around it.
                    case R.id.menu_privacyurl:
                        startActivity(new Intent(getApplicationContext(),
                                PrivacyPolicyActivity.class));
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Stops the spinner before the null check, so a failed fetch that reports null still ends the
     * refresh indicator and leaves the grid unchanged.
     */
    @Override
    public void onWallpapersFetched(WallpaperListResponse res) {
        refreshLayout.setRefreshing(false);
        if (res == null)
            return;
        imageAdapter.setWallpapers((ArrayList) res.getWallpapers());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupRecyclerView();
        refreshLayout = findViewById(R.id.swiperefresh);
        // A swipe clears the grid before refetching so old items are not mixed with the new list;
        // it uses the same 0, 0 arguments as the first load.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                imageAdapter.clear();
                refreshLayout.setRefreshing(true);
                wallpaperFetcher.fetch(MainActivity.this, 0, 0);
            }
        });
        // The listener is registered before the first fetch so its result has a receiver.
        wallpaperFetcher = new WallpaperFetcher();
        wallpaperFetcher.setListener(MainActivity.this);
        wallpaperFetcher.fetch(this, 0, 0);
        refreshLayout.setRefreshing(true);
        findViewById(R.id.ivbtn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        final LinearLayout bannerContainer = findViewById(R.id.banner_container);
        // Ads are only set up when a network is reported. nextInt(3) == 0 gives a one-in-three
        // chance of an interstitial at once; otherwise a banner is loaded, and its onAdLoaded
        // callback then shows an interstitial as well.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (new Random().nextInt(3) == 0) {
                new InterstitialAd().show(MainActivity.this, bannerContainer, 1);
            } else {
                bannerAd = new BannerAd();
                bannerAd.load(MainActivity.this, bannerContainer);
                bannerAd.setListener(new BannerAdListener() {
                    @Override
                    public void onAdLoaded() {
                        new InterstitialAd().show(MainActivity.this, bannerContainer, 1);
                    }
                });
            }

            // SplashActivity sets "ads" to 0 for a timed launch and to 1 after its own ad
            // finished. A missing extra also reads as 0, so a launch without it starts the
            // AdController too.
            if (getIntent() != null && getIntent().getIntExtra("ads", 0) == 0) {
                adController = new AdController();
                adController.start(MainActivity.this);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each ad object is released only if onCreate created it. Both stay null when no network
        // was found.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (adController != null) {
            adController.stop();
        }

    }
}

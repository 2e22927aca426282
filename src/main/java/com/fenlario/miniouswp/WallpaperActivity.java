/*
 * Shows one wallpaper full screen, downloaded by Glide from ImageUrls.BASE_URL plus the "imgpath"
 * extra, and offers two floating actions: set it as the wallpaper, or share it. The bitmap loads
 * in an AsyncTask under a progress dialog and is kept in wallpaperBitmap. Both actions read that
 * field and do nothing while it is null. Setting scales the bitmap to the display size and writes
 * it through WallpaperManager, and on API 24 and up it first asks whether to use the home or lock
 * screen. Sharing saves the bitmap to external storage in a background task and sends it through a
 * chooser.
 */
package com.fenlario.miniouswp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.ag.floatingactionmenu.OptionsFabLayout;
import com.fenlario.miniouswp.helper.ImageUrls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class WallpaperActivity extends AppCompatActivity {
    String imagePath = "";
    /**
     * Filled by the load task, then replaced by a scaled copy each time the wallpaper is applied,
     * so later shares send the scaled image.
     */
    Bitmap wallpaperBitmap = null;
    OptionsFabLayout fabLayout;
    /**
     * Shared by the load task and the share task; each replaces the reference with its own dialog.
     */
    ProgressDialog progressDialog;
    AsyncTask<Void, Void, Void> loadTask;
    AlertDialog screenChooserDialog = null;
    /**
     * Records the chooser index last picked: 0 for home screen, 1 for lock screen.
     */
    int selectedScreen = 0;
    /**
     * Base name of the saved file; every share overwrites the same file.
     */
    String fileName = "tmp";

    /**
     * Mode 0 uses the plain setBitmap call and mode 1 targets only the lock screen; below API 24
     * the mode is ignored and the plain call is used. For example, on a 1080 x 1920 display the
     * bitmap becomes exactly 1080 x 1920 whatever its aspect ratio, and those sizes are suggested
     * as the desired dimensions. An IOException is only printed, so no success toast appears.
     */
    void applyWallpaper(int selectedMode) {

        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            // The scaled copy replaces the field, so a second apply rescales the copy that is
            // already scaled.
            wallpaperBitmap = Bitmap.createScaledBitmap(wallpaperBitmap, width, height, true);
            WallpaperManager wpm = WallpaperManager.getInstance(this);
            wpm.suggestDesiredDimensions(wallpaperBitmap.getWidth(), wallpaperBitmap.getHeight());
            wpm.setWallpaperOffsetSteps(1, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                switch (selectedMode) {
                    case 0:
                        wpm.setBitmap(wallpaperBitmap);

                        break;
                    case 1:
                        wpm.setBitmap(wallpaperBitmap, null, true, WallpaperManager.FLAG_LOCK);
                        break;
                }
            } else {
                wpm.setBitmap(wallpaperBitmap);
            }
            Toast.makeText(this, "Wallpaper successfully changed !", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the absolute path of the written file, or null when no bitmap is loaded or writing
     * fails. The file lands in the external storage root, and for PNG output the quality argument
     * is ignored.
     */
    public String saveBitmapToFile() {
        if (wallpaperBitmap == null)
            return null;
        try {
            File fileTmp = new File(Environment.getExternalStorageDirectory(), fileName + ".jpg");
            FileOutputStream out = new FileOutputStream(fileTmp);
            wallpaperBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            return fileTmp.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The item index, 0 for home and 1 for lock, is passed straight to applyWallpaper as the mode.
     * The dialog is kept in a field so the click handler can dismiss it.
     */
    public void showScreenChooser() {
        final CharSequence[] items = {"Home Screen", "Lock Screen"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Wallpaper Screen");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                selectedScreen = item;
                applyWallpaper(item);
                screenChooserDialog.dismiss();
            }
        });
        screenChooserDialog = builder.create();
        screenChooserDialog.show();
    }

    @Override
    public void onBackPressed() {
        // An open floating menu takes the first back press; only a closed menu lets back leave the
        // screen.
        if (fabLayout.isOptionsMenuOpened())
            fabLayout.closeOptionsMenu();
        else
            super.onBackPressed();
    }

    /** Ends the load and its dialog, which would otherwise outlive this screen. */
    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the worker, so a Glide get() that is still blocking ends with an
        // InterruptedException, which the task catches.
        loadTask.cancel(true);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setwallpaper);
        imagePath = getIntent().getStringExtra("imgpath");
        final ImageView ivView = findViewById(R.id.ivview);
        // Loads the bitmap off the main thread. The dialog stays up from onPreExecute until
        // onPostExecute, or until onDestroy ends the load.
        loadTask = new AsyncTask<Void, Void, Void>() {

            // Runs on the main thread before the download starts, so the dialog is up while the
            // worker blocks.
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(WallpaperActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                progressDialog.setMessage("Please Wait...");
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // pooled worker threads are reused and may already own a Looper
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                try {
                    // get() blocks this worker until Glide delivers the bitmap or fails. A failure
                    // leaves wallpaperBitmap null, and onPostExecute and both actions check for
                    // that.
                    wallpaperBitmap = Glide.with(WallpaperActivity.this)
                            .load(Uri.parse(ImageUrls.BASE_URL + imagePath)).asBitmap()
                            .into(-1, -1).get();
                } catch (ExecutionException | InterruptedException ignored) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // A failed load leaves the image view as it was instead of clearing it.
                if (wallpaperBitmap != null) {
                    ivView.setImageBitmap(wallpaperBitmap);
                }
            }
        }.execute();

        ivView.setImageBitmap(wallpaperBitmap);
        fabLayout = findViewById(R.id.fab_l);
        fabLayout.setMiniFabsColors(
                R.color.green_fab, R.color.blue_fab);

        // The main button here only closes the options menu when it is open.
        fabLayout.setMainFabOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fabLayout.isOptionsMenuOpened()) {
                    fabLayout.closeOptionsMenu();
                }
            }
        });
        fabLayout.setMiniFabSelectedListener(new OptionsFabLayout.OnMiniFabSelectedListener() {
            @Override
            public void onMiniFabSelected(MenuItem fabItem) {
                switch (fabItem.getItemId()) {
                    case R.id.fab_add:
                        if (fabLayout.isOptionsMenuOpened())
                            fabLayout.closeOptionsMenu();

                        // A tap before the download has finished does nothing.
                        if (wallpaperBitmap != null) {
                            try {
                                // On API 24 and up the chooser applies the wallpaper and shows its
                                // own toast.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    showScreenChooser();
                                    return;
                                } else {
                                    // Below API 24 the wallpaper is set directly, with the same
                                    // scaling to the display size as applyWallpaper.
                                    DisplayMetrics displaymetrics = new DisplayMetrics();
                                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                    int height = displaymetrics.heightPixels;
                                    int width = displaymetrics.widthPixels;
                                    wallpaperBitmap = Bitmap.createScaledBitmap(wallpaperBitmap, width, height, true);
                                    WallpaperManager wpm = WallpaperManager.getInstance(WallpaperActivity.this);
                                    wpm.suggestDesiredDimensions(wallpaperBitmap.getWidth(), wallpaperBitmap.getHeight());
                                    wpm.setWallpaperOffsetSteps(1, 1);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        wpm.setBitmap(wallpaperBitmap, null, true, WallpaperManager.FLAG_LOCK);
                                    } else {
                                        wpm.setBitmap(wallpaperBitmap);
                                    }
                                    Toast.makeText(WallpaperActivity.this, "Wallpaper successfully changed !", Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        break;

                    case R.id.fab_link:
                        if (fabLayout.isOptionsMenuOpened())
                            fabLayout.closeOptionsMenu();
                        if (wallpaperBitmap != null) {
                            // Compressing and writing the file run off the main thread, with a
                            // dialog shown meanwhile.
                            new AsyncTask<Void, Void, String>() {
                                @Override
                                @SuppressLint("InflateParams")
                                protected void onPreExecute() {
                                    progressDialog = new ProgressDialog(WallpaperActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                    progressDialog.setMessage("Please Wait...");
                                    progressDialog.show();
                                    super.onPreExecute();

                                }

                                @Override
                                protected String doInBackground(Void... params) {
                                    return saveBitmapToFile();
                                }

                                @Override
                                protected void onPostExecute(String s) {
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    // A null path means there was no bitmap or the write failed,
                                    // so nothing is shared; the dialog has already been dismissed.
                                    if (s == null) {
                                        return;
                                    }
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    Uri uri;
                                    // From API 24 on, file URIs passed to other apps are rejected,
                                    // so a FileProvider content URI under the authority package
                                    // name plus ".fileprovider" is used; a provider must be
                                    // declared for that authority.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        uri = FileProvider.getUriForFile(WallpaperActivity.this, getPackageName() + ".fileprovider", new File(s));
                                    } else {
                                        uri = Uri.fromFile(new File(s));
                                    }
                                    share.setType("image/*");
                                    share.putExtra(Intent.EXTRA_STREAM, uri);
                                    share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)); // Here you give the Subject
                                    // The text is the share_msg string followed by the store web
                                    // address for this app's package.
                                    String sharemessage = "\n " + getResources().getString(R.string.share_msg) + "\n  ";
                                    share.putExtra(Intent.EXTRA_TEXT, sharemessage + "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n\n");
                                    startActivity(Intent.createChooser(share, "Share Image"));
                                }
                            }.execute();

                        }
                        break;
                }
            }
        });
    }
}

package com.fenlario.miniouswp.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.fenlario.miniouswp.model.WallpaperListResponse;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches the wallpaper list from the server off the main thread and hands it to the listener on
 * the main thread: null when the request or the parsing fails.
 */
public class WallpaperFetcher {
    WallpaperFetchListener listener;

    public interface WallpaperFetchListener {
        void onWallpapersFetched(WallpaperListResponse res);
    }

    public void setListener(WallpaperFetchListener listener) {
        this.listener = listener;
    }

    /** Asks for count wallpapers from start on; the server reads a count of 0 as all of them. */
    public void fetch(Context context, final int start, final int count) {
        new AsyncTask<Void, Void, WallpaperListResponse>() {
            @Override
            protected WallpaperListResponse doInBackground(Void... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(ImageUrls.BASE_URL
                            + "list?start=" + start + "&count=" + count).openConnection();
                    try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
                        return new WallpaperListResponse(new JSONObject(body.useDelimiter("\\A").next()));
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(WallpaperListResponse res) {
                if (listener != null)
                    listener.onWallpapersFetched(res);
            }
        }.execute();
    }
}

/*
 * Turns the server's JSON list into a list of path strings, in the array's order, at construction.
 */
package com.fenlario.miniouswp.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's wallpaper list, {"wallpapers":["a.png",...]}: each entry is an image path below
 * ImageUrls.BASE_URL.
 */
public class WallpaperListResponse {
    private final ArrayList<String> wallpapers = new ArrayList<>();

    public WallpaperListResponse(JSONObject json) throws JSONException {
        // A missing or non-array "wallpapers" key throws JSONException, which WallpaperFetcher
        // turns into a null result.
        JSONArray paths = json.getJSONArray("wallpapers");
        for (int i = 0; i < paths.length(); i++) {
            wallpapers.add(paths.getString(i));
        }
    }

    public List<String> getWallpapers() {
        // Returns the held list itself, so changes made by a caller show up here.
        return wallpapers;
    }
}

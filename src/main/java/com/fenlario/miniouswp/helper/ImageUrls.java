package com.fenlario.miniouswp.helper;

public class ImageUrls {
    /**
     * The wallpaper server. The list is at BASE_URL + "list" and each image at BASE_URL + its path.
     */
    public static final String BASE_URL = "http://localhost:8080/";
}

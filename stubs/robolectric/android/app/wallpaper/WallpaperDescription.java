// Stand-in for Android 16's WallpaperDescription, which Robolectric 4.18.1's ShadowWallpaperManager names on SDK 35.
package android.app.wallpaper;

public class WallpaperDescription {
}

package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this Android 16 class in its method signatures, and
 * SDK 35 lacks it: without it, WallpaperManager can't load in a test.
 */
public final class WallpaperDescription {
}

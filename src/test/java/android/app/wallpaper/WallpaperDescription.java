package android.app.wallpaper;

/**
 * Test stand-in: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which
 * the SDK 35 jar lacks; without it WallpaperManager cannot load in the tests.
 */
public final class WallpaperDescription {
}

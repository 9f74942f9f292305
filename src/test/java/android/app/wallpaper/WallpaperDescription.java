// Test-only placeholder: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in its
// signatures, and android-all 35 lacks it, so WallpaperManager cannot load under SDK 35 without it.
package android.app.wallpaper;

public final class WallpaperDescription {
}

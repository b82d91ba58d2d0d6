package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache for ImageWorker, least recently used entries dropped first, sized to an
 * eighth of the maximum heap.
 */
public final class ImageCache {

    private final LruCache<String, Bitmap> memoryCache;

    public ImageCache() {
        // Sizes are counted in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                int size = bitmap.getByteCount() / 1024;
                return size == 0 ? 1 : size;
            }
        };
    }

    public final void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        if (memoryCache.get(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    public final Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : memoryCache.get(key);
    }
}

package cn.rendanor.sckjy.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * picture and Bitmap Load utils class
 * 1.LruCache implementation, Get the maximum available memory according to the current device, and apply for 1/8 Cache Space
 */

public class SaveBitmapUtils {
    /**
     * Lazily created on first getInstance call. The constructor is private, so this is the only
     * instance.
     */
    private static SaveBitmapUtils saveBitmapUtils;
    private static LruCache<String, Bitmap> mMemoryCache;

    public static SaveBitmapUtils getInstance() {
        if (saveBitmapUtils == null) {
            saveBitmapUtils = new SaveBitmapUtils();
        }
        return saveBitmapUtils;
    }

    private SaveBitmapUtils() {
        // maxMemory is in bytes. The cache budget is also in bytes because sizeOf returns a byte
        // count. For example, a 256 MB heap gives a 32 MB cache.
        final int maxMemory = (int) Runtime.getRuntime().maxMemory(); //Get the maximum available memory and calculate the number of bytes needed
        final int cacheSize = maxMemory / 8; //Apply for 1/8 Cache Space

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each entry is weighed by its pixel bytes, so large bitmaps evict more entries
                // than small ones.
                return value.getByteCount(); //Count the number of bytes returned
            }
        };
    }

    /**
     * cache Bitmap To memory
     *
     * @param key    cache key value
     * @param bitmap cache data
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // If it does not exist in the cache, the cache is added.
        if (getBitmapFromMemoryCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        } else {    // Replace cache data
            // An existing entry under the key is removed first, so the new bitmap takes its place
            // and its size is counted anew.
            mMemoryCache.remove(key);
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * read from cache Bitmap information
     *
     * @param key Cache key value
     * @return Cached bitmap data
     */
    public Bitmap getBitmapFromMemoryCache(String key) {
        // Returns null on a miss. LruCache does not accept a null key.
        return mMemoryCache.get(key);
    }
}

/*
 * Gives Volley's ImageLoader an in-memory LRU cache keyed by image URL and measured in bytes
 * rather than in entries.
 */
package com.raltafen.yunhis_patient.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader 的内存图片缓存（最近最少使用淘汰，最多占可用内存的1/8）
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> cache;

    public BitmapCache() {
        // The budget is one eighth of the heap limit; for example, with a maxMemory of 256 MB the
        // cache holds 32 MB of bitmaps before it evicts the least recently used one.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Row bytes times height is each bitmap's pixel memory, matching the byte budget;
                // for example, a 1000×800 ARGB_8888 bitmap counts 4000 × 800 = 3,200,000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}

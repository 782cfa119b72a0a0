/*
 * Keeps decoded bitmaps in a static LRU cache keyed by material code, sized to a twelfth of the
 * heap limit in kilobytes. getBitmap creates the cache if needed, serves hits, and on a miss loads
 * through BitmapUtils and stores any non-null result.
 */
package jp.co.draredex.novelchan.util;

import android.graphics.Bitmap;

public class BitmapCache {

    public static androidx.collection.LruCache<String,Bitmap> cache;

    /**
     * Constructing an instance replaces the shared static cache, dropping whatever it held.
     */
    public BitmapCache(){
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory()/1024);
        final int cacheSize = maxMemory / 12;

        cache = new androidx.collection.LruCache<String, Bitmap>(cacheSize){

            // Entry size in kilobytes
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    /**
     * If the cache was never created, the exception is swallowed and the call does nothing.
     */
    public static void evictAll(){
        try {
            // Trimming to -1 drops every entry
            cache.trimToSize(-1);
        }catch(Exception e){

        }
    }

    public static Bitmap getBitmap(String materialCode){

        if(cache==null){
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory()/1024);
            final int cacheSize = maxMemory / 12;

            cache = new androidx.collection.LruCache<String, Bitmap>(cacheSize){

                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Example: with a 256 MB heap limit the budget is 262144/12 = 21845 KB; a
                    // 1080x1920 ARGB_8888 bitmap counts 4320*1920/1024 = 8100 KB, so two fit;
                    // anything under 1 KB counts as 0.
                    return value.getRowBytes() * value.getHeight() / 1024;
                }
            };
        }

        Bitmap bitmap = cache.get(materialCode);

        // Failed loads are not cached, so a later call for the same code tries loading again.
        if(bitmap==null){
            bitmap = BitmapUtils.loadBitmapDefault(materialCode);

            if(bitmap!=null){
                cache.put(materialCode,bitmap);
            }

        }

        return bitmap;
    }
}

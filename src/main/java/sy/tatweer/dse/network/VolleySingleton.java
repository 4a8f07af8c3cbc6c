/*
 * Builds the single Volley request queue and image loader lazily, on the first getInstance call,
 * using the application context. Each request is added with a tag, so a screen can cancel all of
 * its own pending requests by that same tag, as AboutUsActivity does in onDestroy.
 */
package sy.tatweer.dse.network;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import sy.tatweer.dse.MyApplication;

/**
 * The one request queue of the app, with an image loader that keeps recent bitmaps in memory.
 */
public class VolleySingleton {
    private static VolleySingleton sInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleySingleton() {
        mRequestQueue = Volley.newRequestQueue(MyApplication.getAppContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // The cache counts entries, not bytes: it keeps up to 20 bitmaps and drops the least
            // recently used one when a 21st is put.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized, so two threads calling at once cannot both see null and build two queues.
     */
    public static synchronized VolleySingleton getInstance() {
        if (sInstance == null)
            sInstance = new VolleySingleton();
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag set here is the one cancelPendingRequests matches.
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    public void cancelPendingRequests(String tag) {
        mRequestQueue.cancelAll(tag);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}

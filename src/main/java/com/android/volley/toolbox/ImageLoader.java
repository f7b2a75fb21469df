/*
 * Serves bitmaps by URL: get answers at once from an in-memory map, and on a miss queues a GET
 * whose body is decoded as a bitmap. A successful load is stored in the map before the listener
 * hears it, so later get calls for that URL answer from the map without a request.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads bitmaps by URL over a RequestQueue and keeps them; a kept bitmap answers at once.
 */
public class ImageLoader {
    private final RequestQueue requestQueue;
    /**
     * Keyed by the exact URL string; entries are added only on successful loads.
     */
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public interface ImageListener {
        void onErrorResponse(VolleyError error, Object tag, String url);

        void onResponse(ImageContainer imageContainer, boolean isImmediate);
    }

    public static class ImageContainer {
        private final Bitmap bitmap;

        ImageContainer(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public ImageLoader(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * The listener hears at once (isImmediate) with the kept bitmap or none; without one, it hears
     * again when the load ends.
     */
    public ImageContainer get(final String url, final ImageListener listener) {
        ImageContainer container = new ImageContainer(cache.get(url));
        listener.onResponse(container, true);
        if (container.getBitmap() == null) {
            // No params and request code 0, so the request is a GET, and the overridden deliveries
            // below never read the code.
            requestQueue.add(new Request<Bitmap>(url, null, 0) {
                @Override
                protected Bitmap parse(byte[] data) throws Exception {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null) {
                        // Turning an undecodable body into an exception makes run report it as an
                        // error with the response status, usually 200.
                        throw new IOException("not an image: " + url);
                    }
                    return bitmap;
                }

                @Override
                protected void deliverResponse(Bitmap bitmap) {
                    cache.put(url, bitmap);
                    listener.onResponse(new ImageContainer(bitmap), false);
                }

                @Override
                protected void deliverError(VolleyError error) {
                    // The tag is whatever was set on this request, null if none.
                    listener.onErrorResponse(error, getTag(), url);
                }
            });
        }
        return container;
    }
}

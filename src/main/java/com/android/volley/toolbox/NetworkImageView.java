/*
 * Shows a remote bitmap in an ImageView: setImageUrl and each layout pass call
 * loadImageIfNecessary, which asks the ImageLoader once per URL. An ImageLoadListener bound to the
 * view, and to whether the call came from layout, receives the results. An answer that comes at
 * once during layout is delivered again after the pass through DeferredResponse; otherwise the
 * bitmap, the default image or the error image is set directly. The image ids default to 0,
 * meaning no image.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * An ImageView that loads its image from a URL through an ImageLoader, with a default image
 * while there is none and an error image when the load fails (see ImageLoadListener).
 */
public class NetworkImageView extends ImageView {
    private String mUrl;
    /**
     * The URL last handed to the loader; matching it stops every later layout from starting
     * another load.
     */
    private String mRequestedUrl;
    private ImageLoader mImageLoader;
    /**
     * Package-private so the listeners read it directly; 0 means none.
     */
    int mDefaultImageId;
    int mErrorImageId;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

    /**
     * Each URL is requested once; a load started during layout defers an immediate answer.
     */
    void loadImageIfNecessary(boolean isInLayoutPass) {
        // A URL already requested is not requested again, even after its load failed, until a
        // different URL is set in between.
        if (mUrl == null || mImageLoader == null || mUrl.equals(mRequestedUrl)) {
            return;
        }
        mRequestedUrl = mUrl;
        mImageLoader.get(mUrl, new ImageLoadListener(this, isInLayoutPass));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Usually returns early, since setImageUrl has already requested the URL; a load starts
        // here only when none was started for mUrl.
        loadImageIfNecessary(true);
    }

    /**
     * Image callback for one load; it remembers whether the request was made during a layout pass.
     */
    static class ImageLoadListener implements ImageLoader.ImageListener {
        final NetworkImageView networkImageView;
        private final boolean isInLayoutPass;

        ImageLoadListener(final NetworkImageView networkImageView, final boolean isInLayoutPass) {
            this.networkImageView = networkImageView;
            this.isInLayoutPass = isInLayoutPass;
        }

        @Override
        public void onErrorResponse(final VolleyError volleyError, final Object tag, final String url) {
            // An error image id of 0 means none is set, and the current drawable stays as it is.
            if (this.networkImageView.mErrorImageId != 0) {
                this.networkImageView.setImageResource(this.networkImageView.mErrorImageId);
            }
        }

        @Override
        public void onResponse(final ImageLoader.ImageContainer imageContainer, final boolean isImmediate) {
            // A cached result arrives at once, while layout is still running. Posting defers setting
            // the image until after this pass.
            if (isImmediate && this.isInLayoutPass) {
                // The posted DeferredResponse calls back with isImmediate false, so on that second
                // call the bitmap or default image is set.
                this.networkImageView.post(new DeferredResponse(this, imageContainer));
            }
            else if (imageContainer.getBitmap() != null) {
                this.networkImageView.setImageBitmap(imageContainer.getBitmap());
            }
            else if (this.networkImageView.mDefaultImageId != 0) {
                // Reached with no bitmap, either on an immediate miss outside layout or after a
                // deferred miss; the answer of the load that follows then replaces the default.
                this.networkImageView.setImageResource(this.networkImageView.mDefaultImageId);
            }
        }
    }

    /**
     * Sets an image that arrived during a layout pass once that pass is over.
     */
    static class DeferredResponse implements Runnable {
        private final ImageLoadListener listener;
        private final ImageLoader.ImageContainer imageContainer;

        DeferredResponse(ImageLoadListener listener, ImageLoader.ImageContainer imageContainer) {
            this.listener = listener;
            this.imageContainer = imageContainer;
        }

        @Override
        public void run() {
            listener.onResponse(imageContainer, false);
        }
    }
}

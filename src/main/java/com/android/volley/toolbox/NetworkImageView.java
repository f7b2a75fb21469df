package com.android.volley.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that loads its image from a URL through an ImageLoader, with a default image
 * while there is none and an error image when the load fails (see NetworkImageView$1).
 */
public class NetworkImageView extends ImageView {
    private String mUrl;
    private String mRequestedUrl;
    private ImageLoader mImageLoader;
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
        if (mUrl == null || mImageLoader == null || mUrl.equals(mRequestedUrl)) {
            return;
        }
        mRequestedUrl = mUrl;
        mImageLoader.get(mUrl, new NetworkImageView$1(this, isInLayoutPass));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }
}

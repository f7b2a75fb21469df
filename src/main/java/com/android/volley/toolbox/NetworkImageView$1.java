package com.android.volley.toolbox;

import com.android.volley.VolleyError;

/**
 * Image callback for one load; it remembers whether the request was made during a layout pass.
 */
class NetworkImageView$1 implements ImageLoader.ImageListener
{
    final NetworkImageView networkImageView;
    private final boolean isInLayoutPass;
    
    NetworkImageView$1(final NetworkImageView networkImageView, final boolean b) {
        this.networkImageView = networkImageView;
        this.isInLayoutPass = b;
    }
    
    @Override
    public void onErrorResponse(final VolleyError volleyError, final Object o, final String s) {
        // An error image id of 0 means none is set, and the current drawable stays as it is.
        if (this.networkImageView.mErrorImageId != 0) {
            this.networkImageView.setImageResource(this.networkImageView.mErrorImageId);
        }
    }
    
    @Override
    public void onResponse(final ImageLoader.ImageContainer imageContainer, final boolean b) {
        // A cached result arrives at once, while layout is still running. Posting defers setting
        // the image until after this pass.
        if (b && this.isInLayoutPass) {
            this.networkImageView.post(new NetworkImageView$1$1(this, imageContainer));
        }
        else if (imageContainer.getBitmap() != null) {
            this.networkImageView.setImageBitmap(imageContainer.getBitmap());
        }
        else if (this.networkImageView.mDefaultImageId != 0) {
            this.networkImageView.setImageResource(this.networkImageView.mDefaultImageId);
        }
    }
}

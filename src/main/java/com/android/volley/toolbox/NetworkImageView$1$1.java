package com.android.volley.toolbox;

/**
 * Sets an image that arrived during a layout pass once that pass is over.
 */
class NetworkImageView$1$1 implements Runnable {
    private final NetworkImageView$1 listener;
    private final ImageLoader.ImageContainer imageContainer;

    NetworkImageView$1$1(NetworkImageView$1 listener, ImageLoader.ImageContainer imageContainer) {
        this.listener = listener;
        this.imageContainer = imageContainer;
    }

    @Override
    public void run() {
        listener.onResponse(imageContainer, false);
    }
}

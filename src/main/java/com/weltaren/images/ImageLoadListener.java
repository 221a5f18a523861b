/*
 * Told when ImageLoader shows a bitmap, and whether that bitmap came from its memory cache.
 */
package com.weltaren.images;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoadListener {
    void onImageLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache);
}

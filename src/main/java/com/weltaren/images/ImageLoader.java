package com.weltaren.images;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.weltaren.BitmapCallback;
import com.weltaren.Logger;
import com.weltaren.util.DrawableUtils;
import com.weltaren.util.ImageDownloader;

/**
 * Shows images by URL in image views, keeping the loaded bitmaps in a memory cache.
 */
public class ImageLoader {
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);

    /**
     * A cached bitmap is shown at once. Otherwise the view shows the placeholder (a drawable
     * resource, or the loading icon for 0) until the image arrives; a view that was given another
     * URL meanwhile keeps that one.
     */
    public static void displayImage(final ImageView imageView, final String url, int placeholderResId,
                                    final ImageLoadListener listener, final ImagePadding padding) {
        imageView.setTag(url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            show(imageView, cached, url, true, listener, padding);
            return;
        }
        if (placeholderResId != 0) {
            imageView.setImageResource(placeholderResId);
        } else {
            DrawableUtils.showLoadingPlaceholder(imageView.getContext(), imageView);
        }
        ImageDownloader.loadBitmap(imageView.getContext(), url, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                cache.put(url, bitmap);
                if (url.equals(imageView.getTag())) {
                    show(imageView, bitmap, url, false, listener, padding);
                }
            }

            @Override
            public void onLoadFailed() {
                Logger.log("Image not loaded: " + url, 1);
            }
        });
    }

    private static void show(ImageView imageView, Bitmap bitmap, String url, boolean loadedFromCache,
                             ImageLoadListener listener, ImagePadding padding) {
        imageView.setImageBitmap(bitmap);
        if (padding != null) {
            imageView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
        if (listener != null) {
            listener.onImageLoaded(imageView, bitmap, url, loadedFromCache);
        }
    }
}

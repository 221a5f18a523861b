/*
 * Immutable padding, in pixels, that ImageLoader applies to a view after showing its image.
 */
package com.weltaren.images;

public class ImagePadding {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public ImagePadding(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}

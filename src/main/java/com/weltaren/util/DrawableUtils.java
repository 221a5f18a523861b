package com.weltaren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.ImageView;

import com.weltaren.BitmapCallback;

public class DrawableUtils {

	/**
	 * Returns a mirrored copy of the bitmap. The source bitmap is not modified.
	 */
	public static Bitmap flipHorizontally(Bitmap d)
    {
		Matrix m = new Matrix();
	     // Scaling x by -1 mirrors the image left to right, and createBitmap maps the result back
	     // into a width by height bitmap.
	     m.preScale(-1, 1);
	     // Filtering is off because mirroring maps pixels one to one, so nothing needs smoothing.
	     return Bitmap.createBitmap(d, 0, 0, d.getWidth(), d.getHeight(), m, false);
    }
	
	/**
	 * Create a rounded rectangle drawable
	 * 
	 * @param borderColor
	 *            - The color of the background line
	 * @param borderWidth
	 *            - The width of the the background line
	 * @param color
	 *            - The fill color of the drawable
	 * @param cornerRadius
	 *            - The radius the that specifies the rounded corners
	 * @return
	 */
	public static LayerDrawable createRoundedLayer(int borderColor,
			int borderWidth, int color, int cornerRadius) {
		Drawable[] layers = new Drawable[2];
		// RoundRectShape takes eight radii, an x and y pair for each corner, so every corner gets
		// the same radius here.
		float[] outR = { cornerRadius, cornerRadius, cornerRadius,
				cornerRadius, cornerRadius, cornerRadius, cornerRadius,
				cornerRadius };

		// Passing null for the inset and inner radii gives a solid shape with no hole.
		ShapeDrawable actualFrame = new ShapeDrawable(new RoundRectShape(outR,
				null, null));
		actualFrame.getPaint().setColor(borderColor);
		actualFrame.getPaint().setStyle(Paint.Style.STROKE);
		actualFrame.getPaint().setStrokeWidth(borderWidth);

		ShapeDrawable fillBackground = new ShapeDrawable(new RoundRectShape(
				outR, null, null));
		fillBackground.getPaint().setColor(color);
		fillBackground.getPaint().setStyle(Paint.Style.FILL);

		// Layer 0 is drawn first, so the fill sits under the border stroke.
		layers[0] = fillBackground;
		layers[1] = actualFrame;
		return new LayerDrawable(layers);
	}
	
	/**
	 * Builds a drawable with a pressed state and a default state from two loaded images
	 * 
	 * @param context
	 * @param normalUrl
	 * @param pressedUrl
	 * @return
	 */
	public static StateListDrawable createStateDrawable(final Context context, String normalUrl, String pressedUrl){
		// StateListDrawable uses the first added state that matches. The normal image takes only the
		// not-pressed state, so the pressed image shows whichever image arrives first.
		final StateListDrawable stateListDrawable = new StateListDrawable();
		ImageDownloader.loadBitmap(context, pressedUrl, new BitmapCallback() {
			@Override
			public void onBitmapLoaded(Bitmap downloadedContent) {
				stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
						new BitmapDrawable(downloadedContent));
				
			}
			@Override
			public void onLoadFailed() {
				
			}
		});
		
		ImageDownloader.loadBitmap(context, normalUrl, new BitmapCallback() {
			@Override
			public void onBitmapLoaded(Bitmap downloadedContent) {
				stateListDrawable.addState(new int[] { -android.R.attr.state_pressed }, new BitmapDrawable(downloadedContent));
				
			}
			@Override
			public void onLoadFailed() {
				
			}
		});
		// Returned at once. It holds only the states whose callbacks have already run.
		return stateListDrawable;
	}
	
	/**
	 * Showing a placeholder while the images are being downloaded
	 * 
	 * @param context
	 * @param imageView
	 */
	@SuppressWarnings("deprecation")
	public static void showLoadingPlaceholder(final Context context, final ImageView imageView) {
		final Drawable[] drawableLayers = new Drawable[2];
		 drawableLayers[0] = new ColorDrawable(0xff075687);
		 // Slot 1 stays clear until the icon arrives, which may be after the layers are built.
		 drawableLayers[1] = new ColorDrawable(Color.TRANSPARENT);
		final LayerDrawable loadingDrawable = new LayerDrawable(drawableLayers);
		loadingDrawable.setId(1, 1);
		 
		 ImageDownloader.loadBitmap(context,  "ic_loading.png", new BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap downloadedContent) {
					 // Slot 1 is drawn above the color in slot 0.
					 loadingDrawable.setDrawableByLayerId(1, new BitmapDrawable(downloadedContent));
				}

				@Override
				public void onLoadFailed() {
					
				}
			});
		// With a null view the drawable is built but never shown.
		if (imageView != null)
			imageView.setImageDrawable(loadingDrawable);
	}
}

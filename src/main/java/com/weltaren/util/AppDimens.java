package com.weltaren.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.weltaren.Logger;

/**
 * Screen metrics shared as static fields. Each keeps its starting value until the matching init
 * method runs.
 */
public class AppDimens {

	/**
	 * Integer.MIN_VALUE means initScreenSize has not run yet.
	 */
	public static int displayHeight = Integer.MIN_VALUE;
	public static int displayWidth = Integer.MIN_VALUE;

	public static float density = 1;
	public static float actionBarHeight = 0;
	
	/**
	 * -1 means initScreenSize has not run yet. toIndependentPixels checks for this.
	 */
	public static int screenUnit = -1;

	/**
	 * Locks the screen orientation to the current one
	 * @param activity
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static void setAutoOrientation (final Activity activity) {
		// On API 18 and above, SCREEN_ORIENTATION_LOCKED keeps the current orientation. Older
		// versions translate the display rotation into a fixed orientation.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			//  SCREEN_ORIENTATION_LOCKED since API Level 18:
			//  keeps the orientation the screen currently has.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			
		} else {
			WindowManager winMgr = (WindowManager)activity.getSystemService(Activity.WINDOW_SERVICE); 
			int rotation = winMgr.getDefaultDisplay().getRotation();
			
			int orientation;
			// Rotation is measured from the display's natural orientation, and this table treats
			// ROTATION_0 as portrait.
			switch (rotation) { 
				case Surface.ROTATION_90: 
				   orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; 
				   break; 
				case Surface.ROTATION_180: 
				   orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT; 
				   break;     
				case Surface.ROTATION_270: 
				   orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE; 
				   break; 
				default: 
				   orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; 
				   break;
			} 
			activity.setRequestedOrientation(orientation); 
		}
	}
	
	public static int getScreenLayout (Context ctx) {
		// The mask keeps only the size bucket, from SMALL to XLARGE, or UNDEFINED (0).
		return ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}
	
	/**
	* retrieving the real screen size, including the navigation bar from Android JellyBean MR1 on
	* @param activity
	* @return
	*/
	@SuppressLint("NewApi")
	public static Pair<Integer, Integer> getScreenSize(Activity activity) {
	    // -1 in both fields means the activity was null.
	    int width  = -1;
	    int height = -1;

	    if (activity != null) {
	        // From API 17, getRealSize includes system bars. getMetrics on older versions excludes
	        // them.
	        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	            Point size = new Point();
	            activity.getWindowManager().getDefaultDisplay().getRealSize(size);
	            width = size.x;
	            height = size.y;
	        } else {
	            DisplayMetrics dm = new DisplayMetrics();
	            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	            width = dm.widthPixels;
	            height = dm.heightPixels;
	        }
	    }
	    return new Pair<Integer, Integer>(width, height);
	}
		
	
	/** this method is used to get the screen dimensions - depends on screen orientation
	 * call the static function when creating the center panel, and in onSizeChanges - or any other event.
	 * @param act
	 */
	public static void initScreenSize(Activity act) {
		
			// getMetrics excludes system bars, so these values can be smaller than getScreenSize.
			// Width and height swap on rotation, so call this again after the screen rotates.
			DisplayMetrics displaymetrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			setDisplayHeight(displaymetrics.heightPixels);
			setDisplayWidth(displaymetrics.widthPixels);
			// get the used screen dimension
			
			if (getDisplayHeight() >= getDisplayWidth()) {
				// screenUnit is the shorter side. A 1080x1920 screen gives 1080 in either
				// orientation.
				screenUnit = getDisplayWidth();
			} else {
				screenUnit = getDisplayHeight();
			}
			
	}

	public static void initDensity(Activity act)
	{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// Pixels per dp, for example 2.0 on an xhdpi screen. Keeps 1 until this runs.
			density = displaymetrics.density;
	}


	/**
	 * Reads live metrics on every call instead of the cached density. The result is not rounded;
	 * 16 dp at density 3 gives 48.0.
	 */
	public static float dpToPx(Context appContext, float value) {
		DisplayMetrics dm = new DisplayMetrics();

		WindowManager windowmanager = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);

		windowmanager.getDefaultDisplay().getMetrics(dm);

		return value * dm.density;
	}

	public static void initActionBarHeight(Activity act)
	{
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// Resolves against the application theme, so an activity-specific theme is not
			// considered. If the attribute does not resolve, the height stays 0.
			if (act.getApplicationContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, act.getApplicationContext().getResources().getDisplayMetrics());
		}
		else
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, act.getApplicationContext().getResources().getDisplayMetrics());
		}
		
		AppDimens.actionBarHeight = actionBarHeight;
		Logger.log("ACTION BAR HEIGHT: " + AppDimens.actionBarHeight, 0);
	}
	
	/**
	 * returns a orientation independent size for screen elements.
	 * 
	 * note that initScreenSize should be called before this can be used
	 * 
	 * @param value
	 * @return
	 */
	public static int toIndependentPixels(float value) {
		
		// Only logs before initialization. The result is then computed from -1, so 0.5 gives 0.
		if (screenUnit == -1)
			Logger.log("Requested ORIENTATION INDEPENDANT SCREEN PIXELS before it was init properly.", 0);
			
			// value is a fraction of the shorter side, truncated toward zero. A screenUnit of 1080
			// with 0.1 gives 108.
			return (int)(screenUnit * value);
	}
	
	/**
    *  return screen orientation
    * @param act
    * @return - Configuration.ORIENTATION_LANDSCAPE, PORTRAIT, SQUARE
    */
    public static int getOrientation (Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		
		int orientation;
		
		// Equal width and height count as ORIENTATION_SQUARE.
		if (display.getWidth() == display.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if (display.getWidth() < display.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		
		return orientation;
    }
	
	public static int getConfigOrientation(Context ctx) {
		return ctx.getResources().getConfiguration().orientation;
	}
    
	/**
	 * returns the smaller screen dimension. needed since there's a vast amount
	 * of different screen dimensions.
	 * 
	 * @return
	 */
	public static int getMinDimension() {
		// Before initScreenSize both sides are Integer.MIN_VALUE, so the result is
		// Integer.MIN_VALUE.
		int width = getDisplayWidth();
		int height = getDisplayHeight();
		return width <= height ? width : height;
	}

	/**
	 * returns the larger screen dimension. needed since there's a vast amount
	 * of different screen dimensions.
	 * 
	 * @return
	 */
	public static int getMaxDimension() {
		// Before initScreenSize both sides are Integer.MIN_VALUE, so the result is
		// Integer.MIN_VALUE.
		int width = getDisplayWidth();
		int height = getDisplayHeight();
		return width <= height ? height : width;
	}

	/**
	 * @return the displayWidth
	 */
	public static int getDisplayWidth() {
		return displayWidth;
	}
	
	/**
	 * @param displayWidth the displayWidth to set
	 */
	public static void setDisplayWidth(int displayWidth) {
		AppDimens.displayWidth = displayWidth;
	}
	
	/**
	 * @param displayHeight the displayHeight to set
	 */
	public static void setDisplayHeight(int displayHeight) {
		AppDimens.displayHeight = displayHeight;
	}
	
	/**
	 * @return the displayHeight
	 */
	public static int getDisplayHeight() {
		return displayHeight;
	}
}

/*
 * Shows companion ad content in a transparent, zoomless web view, loaded either from a URL or from
 * inline HTML, sized in dp and anchored at the bottom centre of its parent. The constructor
 * applies the settings, adds a close button and then installs a touch listener that swallows every
 * touch. The close button appears 1200 ms later and hides the whole view when clicked. Calling
 * setClickThroughUrl replaces the blocking listener, so touches then reach the page and each
 * finger lift notifies the caller.
 */
package com.weltaren.sourcekit.vast;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltaren.BitmapCallback;
import com.weltaren.BitmapLoader;
import com.weltaren.WeltarenDev;
import com.weltaren.util.AppDimens;

import java.nio.charset.StandardCharsets;

public class CompanionWebView extends WebView {

    /**
     * Implemented by the caller to react to a finger lift on the view once setClickThroughUrl has
     * been called.
     */
    public interface ClickThroughListener {

        public void onClickThrough();
    }

    private Context context;

    private ImageButton closeButton;

    public CompanionWebView(Context context) {
        super(context);

        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        this.configureSettings();
        this.setupCloseButton();
        this.disableTouch();
    }

    private void configureSettings() {
        WebSettings webSettings = getSettings();

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        // The flag is read only here, during construction, so changing it later leaves views that
        // already exist unchanged.
        webSettings.setMixedContentMode(WeltarenDev.getAllowMixedContentInWebviews()
                ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    private void disableTouch() {
        // Returning true consumes each touch, so the page gets no taps or scrolling until
        // setClickThroughUrl swaps this listener out.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * The size is set before loading so the page is laid out at its final size.
     */
    public void loadCompanionUrl(String companionUrl, int width, int height) {
        setCompanionSize(width, height);
        this.loadUrl(companionUrl);
    }

    public void loadCompanionData(String companionData, int width, int height) {
        setCompanionSize(width, height);
        // Plain data would be read as URL-encoded, cut at a '#' and changed at a '%', so the markup
        // goes as base64; the charset in the MIME type makes it decode as UTF-8.
        this.loadData(Base64.encodeToString(companionData.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                "text/html; charset=utf-8", "base64");
    }

    public void setCompanionSize(int width, int height) {
        Resources r = getResources();

        // Converts dp to pixels and truncates the result. For example, 300 dp at a density of 2.0
        // gives 600 px, and 320.5 px would become 320.
        int pxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, r.getDisplayMetrics());
        int pxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, r.getDisplayMetrics());

        RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(pxWidth, pxHeight);

        // These rules only take effect when the parent is a RelativeLayout; in any other parent
        // these params are not the type it expects.
        layoutParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);

        this.setLayoutParams(layoutParameters);
    }

    private void setupCloseButton() {
        int margin = (int) AppDimens.dpToPx(this.context, 10.0F);
        int closeButtonSize = (int) AppDimens.dpToPx(this.context, 15.0F);

        closeButton = new ImageButton(this.context);
        FrameLayout.LayoutParams layoutParameters =
                new FrameLayout.LayoutParams(closeButtonSize, closeButtonSize, Gravity.RIGHT | Gravity.TOP);

        layoutParameters.setMargins(margin, margin, margin, 0);

        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setLayoutParams(layoutParameters);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        // The button starts as GONE and is revealed on the main looper after 1200 ms, whichever
        // thread built the view.
        closeButton.setVisibility(View.GONE);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        }, 1200L);

        // The image arrives through a callback, so the button can become visible before its bitmap
        // is set.
        BitmapLoader.loadBitmap(context, "ic_close_button.png", new BitmapCallback() {

            @Override
            public void onBitmapLoaded(Bitmap responseBitmap) {
                closeButton.setImageBitmap(responseBitmap);
            }

            @Override
            public void onLoadFailed() {
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the whole web view, not just the button; nothing here shows it again.
                CompanionWebView.this.setVisibility(View.GONE);
            }
        });

        // The web view lays its children out absolutely, so a frame filling it holds the button
        // to keep its gravity and margins.
        FrameLayout closeButtonFrame = new FrameLayout(this.context);
        closeButtonFrame.addView(closeButton);
        addView(closeButtonFrame, new AbsoluteLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
    }

    public void setClickThroughUrl(final ClickThroughListener listener) {
        // A view holds only one touch listener, so this replaces the touch-blocking listener
        // installed by the constructor. Calling it again replaces the previous click-through
        // listener.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP counts, so one tap fires once; a drag that ends on the view fires
                // too.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listener.onClickThrough();
                }

                // Returning false lets the web view still handle the same events, so links and
                // scrolling in the page keep working.
                return false;
            }
        });
    }
}

/*
 * Robolectric tests for the image pipeline: ImageDownloader loading from http, redirects, files,
 * assets and content URIs; ImageLoader's per-URL cache, padding and handling of late results;
 * DrawableUtils' flip, state and placeholder drawables; and CompanionWebView's sizing, data
 * loading, close button and click-through. Before each test, a local HttpServer is started that
 * serves the bytes of ic_loading.png at /img.png, redirects /moved there and answers 404 for every
 * other path. The server is stopped after each test. Asynchronous outcomes are awaited with
 * TestSupport.waitFor, and work posted to the main thread is run by idling Robolectric's main
 * looper.
 */
package com.weltaren.util;

import static com.weltaren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.weltaren.BitmapCallback;
import com.weltaren.TestSupport;
import com.weltaren.WeltarenDev;
import com.weltaren.download.ContactPhotoDownloader;
import com.weltaren.download.ContentUriDownloader;
import com.weltaren.download.DownloadHelper;
import com.weltaren.images.ImageLoadListener;
import com.weltaren.images.ImageLoader;
import com.weltaren.images.ImagePadding;
import com.weltaren.sourcekit.vast.CompanionWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    /**
     * The Robolectric application context, used by the loaders, the views and the shadowed content
     * resolver.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The PNG bytes, read again in setUp. They are served over http, written to a temp file and
     * registered as a content stream, so each source yields the same image, whose width the tests
     * assert as 48.
     */
    private byte[] png;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // root that holds src/main/assets.
        png = Files.readAllBytes(Paths.get("src/main/assets/ic_loading.png"));
        // The lambda reads the server field when a request arrives, not when it is built, so the
        // redirect can name this server's own root even though serve has not returned yet.
        server = TestSupport.serve(exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/moved")) {
                // Only /moved gets a Location header, and it points back at /img.png on the same
                // root.
                exchange.getResponseHeaders().add("Location", TestSupport.root(server) + "/img.png");
            }
            // /img.png gets 200 with the PNG, /moved gets 302 and any other path gets 404; every
            // path but /img.png gets an empty body.
            TestSupport.respond(exchange, path.equals("/img.png") ? 200 : path.equals("/moved") ? 302 : 404,
                    path.equals("/img.png") ? png : new byte[0]);
        });
    }

    @After
    public void tearDown() {
        // A zero delay stops the server at once instead of waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Loads through ImageDownloader and gives the bitmap, or null after onLoadFailed. */
    private Bitmap load(String url) throws Exception {
        // A one-slot array lets the anonymous callback store the outcome: either the Bitmap or a
        // marker string, with null meaning no callback has run yet.
        final Object[] result = new Object[1];
        ImageDownloader.loadBitmap(context, url, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                result[0] = bitmap;
            }

            @Override
            public void onLoadFailed() {
                // Any non-null value ends the wait; the string only has to differ from a Bitmap
                // when the result is returned.
                result[0] = "failed";
            }
        });
        // This blocks until one callback has filled the slot. A null bitmap passed to
        // onBitmapLoaded would leave the slot empty and would not satisfy this condition.
        waitFor(() -> result[0] != null);
        // The failure marker is turned into null, so callers assert success with a width or
        // non-null check and failure with assertNull.
        return result[0] instanceof Bitmap ? (Bitmap) result[0] : null;
    }

    @Test
    public void loadsEachUriSchemeThroughTheChain() throws Exception {
        String root = TestSupport.root(server);
        // 48 is the width of the served PNG, so this checks that the actual asset bytes were
        // decoded.
        assertEquals(48, load(root + "/img.png").getWidth());
        // The 302 from /moved must be followed to /img.png to produce the same 48-pixel-wide
        // image.
        assertEquals(48, load(root + "/moved").getWidth());
        // An empty 404 body must end in onLoadFailed, which load reports as null.
        assertNull(load(root + "/missing"));

        // A real file on disk, loaded by its file: URI.
        File file = File.createTempFile("image", ".png");
        Files.write(file.toPath(), png);
        assertNotNull(load(file.toURI().toString()));
        assertNotNull(load("file:///android_asset/apk_offer_icon.png"));

        Uri content = Uri.parse("content://com.weltaren.test/image");
        // The registered ByteArrayInputStream can be read through only once, so this content URI
        // is loaded just once in the test.
        shadowOf(context.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(png));
        assertNotNull(load(content.toString()));
        // The contacts URI also has the content scheme, yet it is expected to get
        // ContactPhotoDownloader, so getDownloader's choice depends on more than the scheme.
        assertTrue(DownloadHelper.getDownloader(content.toString()) instanceof ContentUriDownloader);
        String contact = ContactsContract.Contacts.CONTENT_URI + "/7";
        assertTrue(DownloadHelper.getDownloader(contact) instanceof ContactPhotoDownloader);
    }

    @Test
    public void displayImageCachesByUrlAndAppliesPadding() throws Exception {
        // Records loadedFromCache for each listener call, in call order.
        final List<Boolean> fromCache = new ArrayList<Boolean>();
        ImageLoadListener listener = new ImageLoadListener() {
            @Override
            public void onImageLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                fromCache.add(loadedFromCache);
            }
        };
        ImageView view = new ImageView(context);
        // Its own query string keeps this first call from being answered by an entry cached under
        // another URL, so the first load must come from the network.
        String url = TestSupport.root(server) + "/img.png?cache";
        // Padding 1, 2, 3, 4 is checked below as left 1 and bottom 4.
        ImageLoader.displayImage(view, url, 0, listener, new ImagePadding(1, 2, 3, 4));
        // The second call has to wait for the first load, or it could not find the bitmap in the
        // cache.
        waitFor(() -> fromCache.size() == 1);
        // No wait follows this call, so a cache hit must reach the listener before displayImage
        // returns. Its null padding leaves the padding set by the first call in place, as the
        // asserts below show.
        ImageLoader.displayImage(view, url, 0, listener, null);

        assertEquals(false, fromCache.get(0));
        assertEquals(true, fromCache.get(1));
        assertEquals(48, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(1, view.getPaddingLeft());
        assertEquals(4, view.getPaddingBottom());

        // A view given another URL meanwhile keeps that one when the first image arrives.
        ImageLoader.displayImage(view, TestSupport.root(server) + "/img.png?late", 0, listener, null);
        // The "?late" download is still in flight while the cached URL is shown again at once.
        ImageLoader.displayImage(view, url, 0, listener, null);
        // The cached bitmap now on the view, kept to compare against after the late load has had
        // time to land.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The sleep gives the "?late" download time to finish in the background, and idling the
        // looper then runs any delivery it posted to the main thread.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The late result must not replace what the view shows now.
        assertSame(shown, ((BitmapDrawable) view.getDrawable()).getBitmap());
        // 3 calls: the first load, the second cached call and the fourth cached call. The late
        // "?late" result therefore reached the listener not at all.
        assertEquals(3, fromCache.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawableUtilsFlipStatesAndPlaceholder() throws Exception {
        // A 2x1 bitmap, red on the left and blue on the right, so a horizontal flip can be seen by
        // swapped pixels.
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 0, Color.BLUE);
        Bitmap flipped = DrawableUtils.flipHorizontally(bitmap);
        assertEquals(Color.BLUE, flipped.getPixel(0, 0));
        assertEquals(Color.RED, flipped.getPixel(1, 0));

        // The normal image, a bare asset name, is loaded at once, before the pressed one.
        final StateListDrawable states = DrawableUtils.createStateDrawable(context,
                "ic_loading.png", "file:///android_asset/apk_offer_icon.png");
        // Waits until both states are present, since the pressed image comes from an asset URL
        // that may load after the call returns.
        waitFor(() -> states.getStateCount() == 2);
        // The pressed state picks drawable 1, the image from the second argument.
        states.setState(new int[] { android.R.attr.state_pressed });
        assertSame(states.getStateDrawable(1), states.getCurrent());
        // An empty state set falls back to drawable 0, the image from the first argument.
        states.setState(new int[0]);
        assertSame(states.getStateDrawable(0), states.getCurrent());

        ImageView view = new ImageView(context);
        // The placeholder is a LayerDrawable with a solid color layer under the 48-pixel-wide
        // loading bitmap.
        DrawableUtils.showLoadingPlaceholder(context, view);
        LayerDrawable layers = (LayerDrawable) view.getDrawable();
        assertEquals(0xff075687, ((ColorDrawable) layers.getDrawable(0)).getColor());
        assertEquals(48, ((BitmapDrawable) layers.getDrawable(1)).getBitmap().getWidth());
    }

    @Test
    public void companionWebViewLoadsClosesAndClicksThrough() {
        // Resource density 2 drives the size conversion of the companion's dp arguments.
        context.getResources().getDisplayMetrics().density = 2;
        CompanionWebView companion = new CompanionWebView(context);
        companion.loadCompanionUrl("https://companion.test/", 50, 20);
        assertEquals("https://companion.test/", shadowOf(companion).getLastLoadedUrl());
        // 50 dp times density 2 gives the 100 px layout width.
        assertEquals(100, companion.getLayoutParams().width);
        companion.loadCompanionData("<b style=\"color:#f00\">100%</b>", 10, 10);
        ShadowWebView.LoadData data = shadowOf(companion).getLastLoadData();
        // Base64 encoding lets characters such as '%' and '#' in the markup pass through loadData
        // unchanged, as the decoded round trip below shows.
        assertEquals("base64", data.encoding);
        assertEquals("<b style=\"color:#f00\">100%</b>", new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8));
        // Mixed content is allowed while the WeltarenDev flag is true; the test sets it back to
        // true at the end.
        assertEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, companion.getSettings().getMixedContentMode());

        // The close button is the first child of the companion's first child.
        View close = ((ViewGroup) companion.getChildAt(0)).getChildAt(0);
        assertEquals(View.GONE, close.getVisibility());
        // The button stays hidden until 1200 ms of main-looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(View.VISIBLE, close.getVisibility());
        // The 15 dp button sits 10 dp inside the top-right corner (the display's density is 1).
        companion.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        companion.layout(0, 0, 200, 100);
        // 200 − 10 − 15 = 175, the button's left edge in the 200 px wide layout.
        assertEquals(200 - 10 - 15, close.getLeft());
        assertEquals(10, close.getTop());
        // A close click hides the whole companion, not just the button.
        close.performClick();
        assertEquals(View.GONE, companion.getVisibility());

        final int[] clicks = new int[1];
        companion.setClickThroughUrl(() -> clicks[0]++);
        // A down and an up at the same point, (1, 1), must count as exactly one click-through.
        companion.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        companion.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1, clicks[0]);

        // The flag is read when a CompanionWebView is built, so only a new instance shows
        // NEVER_ALLOW.
        WeltarenDev.setAllowMixedContentInWebviews(false);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                new CompanionWebView(context).getSettings().getMixedContentMode());
        // Restored to true, the state that the earlier asserts in this test relied on.
        WeltarenDev.setAllowMixedContentInWebviews(true);
    }
}

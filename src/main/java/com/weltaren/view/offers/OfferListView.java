/*
 * Shows offers in a vertical staggered grid whose column count is set at construction and can be
 * changed later. setAdsData replaces the backing list and refreshes the adapter. OfferAdapter
 * builds each row as a LinearLayout wrapping an OfferItemView, held by an OfferViewHolder.
 * bindOffer fills the row's texts and starts asynchronous loads for the offer picture, the
 * currency icon and the price-term icon. The offers list is shared by the adapter's count, by
 * binding, and by each holder's click handler, which sends the tapped offer and the row's
 * on-screen center to the host activity cast to WeltarenBoardActivity.
 */
package com.weltaren.view.offers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.BitmapCallback;
import com.weltaren.BitmapLoader;
import com.weltaren.Logger;
import com.weltaren.PriceFormatter;
import com.weltaren.images.ImageLoadListener;
import com.weltaren.images.ImageLoader;
import com.weltaren.images.ImagePadding;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.util.AppDimens;
import com.weltaren.util.ImageDownloader;
import com.weltaren.view.OfferItemView;
import com.weltaren.view.WeltarenBoardActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

//The list view which holds all the offers
public class OfferListView extends RecyclerView
{
    /**
     * Gap in pixels used on every side of each item by SpacingDecoration.
     */
    private static final int itemSpacing;

    static
    {
        // Scales 5 dp by the density and truncates, so a density of 2.0 gives 10 px. It is read
        // once when the class loads, so later changes to AppDimens.density are not picked up.
        itemSpacing = (int)(5f * AppDimens.density);
    }

    /**
     * Read by getItemCount, bindOffer and the click handler. setAdsData swaps in a new list rather
     * than editing this one.
     */
    private ArrayList<WeltarenOffer> offers;
    /**
     * Context for the bitmap loaders, and the receiver of item clicks through a cast to
     * WeltarenBoardActivity.
     */
    private Activity activity;
    private OfferAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;


    /**
     * numberOfColumns becomes the span count of the staggered grid. The view fills its parent on a
     * black background.
     */
    public OfferListView(Activity activity, int numberOfColumns)
    {
        super(activity);
        this.activity = activity;
        this.offers = new ArrayList<WeltarenOffer>();

        RecyclerView.LayoutParams recyclerViewLPs = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(recyclerViewLPs);
        this.setHasFixedSize(false);
        this.setItemAnimator(new DefaultItemAnimator());
        // Each item is inset on all four sides. Two neighbouring items are therefore separated by
        // twice itemSpacing, while the outer edges get it once.
        this.addItemDecoration(new SpacingDecoration(itemSpacing));

        this.setBackgroundColor(0xff000000);

        this.layoutManager = new StaggeredGridLayoutManager(numberOfColumns, StaggeredGridLayoutManager.VERTICAL);
        this.setLayoutManager(this.layoutManager);

        this.adapter = new OfferAdapter();
        this.setAdapter(this.adapter);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Changing the span count makes the layout manager lay the existing items out again over the
     * new number of columns.
     */
    public void setNumberOfColumns(int numOfColumns)
    {
        this.layoutManager.setSpanCount(numOfColumns);
    }

    /**
     * Copies the array into a fresh list, so later writes to the caller's array do not reach the
     * grid. notifyDataSetChanged rebinds every visible row. An empty array leaves the grid empty,
     * and a null array throws in the for-each loop.
     */
    public void setAdsData(WeltarenOffer[] weltarenOffers)
    {
        this.offers = new ArrayList<WeltarenOffer>();
        for (WeltarenOffer offer : weltarenOffers)
        {
            this.offers.add(offer);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Shows the square image with the given padding. A fresh download pops in with a 300 ms
     * overshoot scale from 0 to full size around the view's center. An image served from cache
     * appears at once and is only logged.
     */
    private void loadOfferImage(WeltarenOffer offer, OfferItemView itemView, int leftRightDefaultBGPadding, int topBottomDefaultBGPadding)
    {
        ImageLoader.displayImage(itemView.getOfferImageView(), offer.getSquareImageUrl(), 0, new ImageLoadListener()
        {
            @Override
            public void onImageLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache)
            {
                if (!loadedFromCache)
                {
                    ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    scale.setDuration(300);
                    scale.setInterpolator(new OvershootInterpolator());
                    imageView.startAnimation(scale);
                }
                else
                {
                    Logger.log("loadedFromCache: " + loadedFromCache, 0);
                }
            }
        }, new ImagePadding(leftRightDefaultBGPadding, topBottomDefaultBGPadding,
            leftRightDefaultBGPadding, topBottomDefaultBGPadding));
    }

    /**
     * Uses one view type. It creates rows in createOfferViewHolder and fills them in bindOffer.
     */
    public class OfferAdapter extends RecyclerView.Adapter
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType)
        {
            return createOfferViewHolder(group, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindOffer((OfferViewHolder)holder, position);
        }

        @Override
        public int getItemCount()
        {
            return offers.size();
        }

        /**
         * A recycled row still holds the previous offer's content, so each field shown here is set
         * again on every bind. The image paddings come from integer division of the display width:
         * 1080 px gives 77 px left and right, and 135 px top and bottom.
         */
        public void bindOffer(OfferViewHolder viewHolder, int position)
        {
            final WeltarenOffer offer = offers.get(position);
            final OfferItemView offerItemView = viewHolder.getItemView();
            final int leftRightDefaultBGPadding = AppDimens.getDisplayWidth() / 14;
            final int topBottomDefaultBGPadding = AppDimens.getDisplayWidth() / 8;

            boolean isOfferForAccumulation = offer.getIsOfferForAccumulation();

            // Load offer title
            TextView offerTitleTV = offerItemView.getOfferTitleTextView();
            offerTitleTV.setText(offer.getTitle());
            offerTitleTV.setTextColor(Color.parseColor("#ff5b5b5b"));
            offerTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            loadOfferImage(offer, offerItemView, leftRightDefaultBGPadding, topBottomDefaultBGPadding);

            final ImageView offerCurrencyIV = offerItemView.getOfferCurrencyImageView();
            // Accumulation offers get no currency image. A recycled row drops its earlier offer's
            // image, and a download that finishes after the row was rebound is not shown.
            offerCurrencyIV.setImageDrawable(null);
            // The callbacks below compare this tag by identity. Once the row is rebound to another
            // offer, late results for this one are dropped.
            offerCurrencyIV.setTag(offer);
            if (!isOfferForAccumulation)
            {
                // Set currency image, falling back to the loading icon
                Logger.log("offer.getCurrencyImageUrl() " + offer.getCurrencyImageUrl(), 0);
                // On failure this falls back to a loading icon, which is itself loaded
                // asynchronously before it can be shown.
                ImageDownloader.loadBitmap(activity, offer.getCurrencyImageUrl(), new BitmapCallback()
                {
                    @Override
                    public void onBitmapLoaded(Bitmap responseBitmap)
                    {
                        if (offerCurrencyIV.getTag() == offer)
                        {
                            offerCurrencyIV.setImageBitmap(responseBitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed()
                    {
                        BitmapLoader.loadBitmap(activity, "ic_loading.png", new BitmapCallback()
                        {

                            @Override
                            public void onBitmapLoaded(Bitmap responseBitmap)
                            {
                                // Draws the loading icon over a solid color layer, so the fallback
                                // is visible even where the icon is transparent.
                                Drawable[] drawableLayers = { new ColorDrawable(0xff075687), new BitmapDrawable(responseBitmap) };
                                LayerDrawable layeredDrawable = new LayerDrawable(drawableLayers);
                                // The row may have been rebound during the second, nested load, so
                                // the tag is checked again before setting the drawable.
                                if (offerCurrencyIV.getTag() == offer)
                                {
                                    offerCurrencyIV.setImageDrawable(layeredDrawable);
                                }
                            }

                            @Override
                            public void onLoadFailed()
                            {
                            }
                        });
                    }
                });
            }

            // A default DecimalFormat uses the default locale's grouping. With the decimal
            // separator not forced, a whole value shows no point: 1500 becomes "1,500" in an
            // English locale.
            DecimalFormat format = new DecimalFormat();
            format.setDecimalSeparatorAlwaysShown(false);
            String creditToShow;
            // Accumulation offers show their points in the credit field instead of their credits.
            if (offer.getIsOfferForAccumulation())
            {
                creditToShow = format.format(offer.getAccumulationOfferPoints());
            }
            else
            {
                creditToShow = format.format(offer.getCredits());
            }

            // Load offer credits
            TextView offerCreditTV = offerItemView.getOfferCreditTextView();
            offerCreditTV.setText(creditToShow);
            offerCreditTV.setTextColor(Color.parseColor("#ff5b5b5b"));
            offerCreditTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            // APK offers get a fixed icon. Every other offer gets an icon chosen by its ad type.
            if (offer.getIsApkOffer())
            {
                BitmapLoader.loadBitmap(activity, "apk_offer_icon.png", new BitmapCallback()
                {
                    @Override
                    public void onBitmapLoaded(Bitmap responseBitmap)
                    {
                        offerItemView.getOfferPriceTermImageView().setImageBitmap(responseBitmap);
                    }
                    @Override
                    public void onLoadFailed()
                    {

                    }
                });
            }
            else
            {
                WeltarenAdType type = offer.getType();
                BitmapLoader.loadBitmap(getContext(), type, new BitmapCallback()
                {
                    @Override
                    public void onBitmapLoaded(Bitmap responseBitmap)
                    {
                        offerItemView.getOfferPriceTermImageView().setImageBitmap(responseBitmap);
                    }
                    @Override
                    public void onLoadFailed()
                    {
                    }
                });
            }

            TextView priceTermTV = offerItemView.getOfferPriceTextView();
            // PriceFormatter turns the price into the text shown next to the price-term icon.
            String priceTerm = PriceFormatter.format(offer.getPrice());
            priceTermTV.setText(priceTerm);
            priceTermTV.setTextColor(Color.parseColor("#ff5b5b5b"));
            priceTermTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            // Hide description if we are working with video offer
            TextView bottomDescriptionTV = offerItemView.getOfferDescriptionTextView();
            // Video offers hide the description. The else branch makes it visible again, because a
            // recycled row may have been hidden by an earlier video offer.
            if (offer.getType() == WeltarenAdType.VIDEO)
            {
                bottomDescriptionTV.setVisibility(View.GONE);
            }
            else
            {
                bottomDescriptionTV.setVisibility(View.VISIBLE);
                bottomDescriptionTV.setText(offer.getDescription());
                bottomDescriptionTV.setTextColor(Color.parseColor("#ff5b5b5b"));
                bottomDescriptionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            // Stores the ad id on the item view itself, next to the content bound above.
            offerItemView.setAdId(offer.getAdId());
        }

        /**
         * viewType is ignored because every row has the same structure.
         */
        public OfferViewHolder createOfferViewHolder(ViewGroup viewGroup, int viewType)
        {

            // A row fills its column and is as tall as its content.
            ViewGroup.MarginLayoutParams viewHolderParentLPs = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout viewHolderParent = new LinearLayout(viewGroup.getContext());
            viewHolderParent.setLayoutParams(viewHolderParentLPs);

            return new OfferViewHolder(viewHolderParent);
        }
    }

    /**
     * Gives every item the same inset on all four sides, whatever its position in the grid.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration
    {
        private int spacing;

        public SpacingDecoration(int space)
        {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
            outRect.top = spacing;
        }
    }

    /**
     * Owns one OfferItemView for its whole life. Binding refills that same view each time the row
     * is recycled.
     */
    public class OfferViewHolder extends RecyclerView.ViewHolder
    {
        private OfferItemView itemView;

        /**
         * super receives the wrapper layout, so taps on the whole row reach the listener attached
         * here. The OfferItemView is created first, so the listener and addItemView both see a
         * non-null view.
         */
        public OfferViewHolder(LinearLayout parentLayout)
        {
            super(parentLayout);
            Context context = parentLayout.getContext();
            itemView = new OfferItemView(context);
            attachClickListener(parentLayout);
            addItemView(parentLayout);
        }

        private void attachClickListener(LinearLayout parentLayout)
        {
            parentLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Logger.log("item clicked position", 0);
                    int[] location = new int[2];
                    itemView.getLocationOnScreen(location);
                    // Turns the top-left screen position into the center using the measured size.
                    // For example, an item at (100, 400) measuring 300 by 500 gives (250, 650).
                    location[0] += itemView.getMeasuredWidth() / 2;
                    location[1] += itemView.getMeasuredHeight() / 2;
                    // A tap while a refresh is pending has no position yet and is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                    {
                        return;
                    }
                    ((WeltarenBoardActivity)activity).offerWallItemClicked(offers.get(position), location);

                }
            });
        }

        private void addItemView(LinearLayout parentLayout)
        {
            // The item view keeps the width and height it has from OfferItemView, because addView
            // is called without layout params.
            parentLayout.addView(getItemView());
        }

        public OfferItemView getItemView()
        {
            return this.itemView;
        }
    }
}

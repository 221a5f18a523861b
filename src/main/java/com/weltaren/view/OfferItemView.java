/*
 * Builds one offer row entirely in code in the constructor, with no layout resource. It exposes
 * the child views through getters so an adapter can fill them. The credit and price lines are
 * horizontal rows, each a small square icon followed by text. Icon size is derived from
 * AppDimens.density, which the board sets in onCreate before building its list.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.util.AppDimens;

/**
 * One row of the board: the offer's image, title, credits with the currency icon, price with the
 * price term icon, and description, top to bottom.
 */
public class OfferItemView extends LinearLayout
{
    private final ImageView offerImageView;
    private final TextView offerTitleTextView;
    private final ImageView offerCurrencyImageView;
    private final TextView offerCreditTextView;
    private final ImageView offerPriceTermImageView;
    private final TextView offerPriceTextView;
    private final TextView offerDescriptionTextView;
    private String adId;

    public OfferItemView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        // White keeps the grey texts readable on the board's black background.
        setBackgroundColor(Color.WHITE);

        offerImageView = new ImageView(context);
        // With MATCH_PARENT width and WRAP_CONTENT height, adjusting bounds lets the image's
        // height follow its aspect ratio at full row width.
        offerImageView.setAdjustViewBounds(true);
        addView(offerImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        offerTitleTextView = addTextView(this);

        // Children are appended in the order of these calls, which is their top-to-bottom order on
        // screen, so reordering the calls reorders the row.
        LinearLayout creditRow = addRow();
        offerCurrencyImageView = addIcon(creditRow);
        offerCreditTextView = addTextView(creditRow);

        LinearLayout priceRow = addRow();
        offerPriceTermImageView = addIcon(priceRow);
        offerPriceTextView = addTextView(priceRow);

        offerDescriptionTextView = addTextView(this);
    }

    private LinearLayout addRow()
    {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        // With no params given, the row takes this vertical layout's defaults: full width and
        // wrapped height.
        addView(row);
        return row;
    }

    private ImageView addIcon(LinearLayout parent)
    {
        // Converts 16 dp to pixels and truncates. For example, density 2.0 gives 32 px, and
        // density 1.33 gives 21.28, which becomes 21.
        int size = (int) (16 * AppDimens.density);
        ImageView icon = new ImageView(getContext());
        // LayoutParams here resolves to LinearLayout.LayoutParams, which matches the horizontal
        // row it is added to.
        parent.addView(icon, new LayoutParams(size, size));
        return icon;
    }

    private TextView addTextView(LinearLayout parent)
    {
        TextView textView = new TextView(getContext());
        // Default params differ by parent. In this vertical view the text spans the full width;
        // beside an icon in a row it wraps its content.
        parent.addView(textView);
        return textView;
    }

    public ImageView getOfferImageView()
    {
        return offerImageView;
    }

    public TextView getOfferTitleTextView()
    {
        return offerTitleTextView;
    }

    public ImageView getOfferCurrencyImageView()
    {
        return offerCurrencyImageView;
    }

    public TextView getOfferCreditTextView()
    {
        return offerCreditTextView;
    }

    public ImageView getOfferPriceTermImageView()
    {
        return offerPriceTermImageView;
    }

    public TextView getOfferPriceTextView()
    {
        return offerPriceTextView;
    }

    public TextView getOfferDescriptionTextView()
    {
        return offerDescriptionTextView;
    }

    public void setAdId(String adId)
    {
        this.adId = adId;
    }
}

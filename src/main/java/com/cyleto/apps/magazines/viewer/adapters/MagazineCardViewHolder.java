/*
 * Looks up the child views of one magazine card once, so an adapter can keep the holder as the row
 * view's tag and rebind without searching the view tree again. Both card adapters attach it with
 * setTag on the inflated row.
 */
package com.cyleto.apps.magazines.viewer.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.apps.magazines.widget.R;

public class MagazineCardViewHolder extends RecyclerView.ViewHolder {

    private ImageView coverImage;
    /**
     * Top-right side slot: the adapters load TOP_RIGHT covers here and BOTTOM_RIGHT covers into
     * secondCoverImage.
     */
    private ImageView firstCoverImage;
    private ImageView secondCoverImage;
    /**
     * Shows the magazine name in MagazineCardAdapter and the item subtitle in
     * MagazineThumbAdapter.
     */
    private TextView issueDateText;
    private TextView payStateText;
    private ImageView iconImage;
    /**
     * Receives the shared click listener, and the bound item as a keyed tag.
     */
    private FrameLayout cardContainer;

    public MagazineCardViewHolder(View itemView) {
        super(itemView);
        // If an id is missing from the inflated layout, findViewById returns null and the field
        // fails on first use.
        coverImage = (ImageView) itemView.findViewById(R.id.magazine_grid_mag_cover);
        firstCoverImage = (ImageView) itemView.findViewById(R.id.first_magazine_cover);
        secondCoverImage = (ImageView) itemView.findViewById(R.id.second_magazine_cover);
        iconImage = (ImageView) itemView.findViewById(R.id.magazine_card_icon);
        issueDateText = (TextView) itemView.findViewById(R.id.magazine_gird_mag_issue_date);
        cardContainer = (FrameLayout) itemView.findViewById(R.id.magazine_card_container);
        payStateText = (TextView) itemView.findViewById(R.id.magazine_gird_mag_pay_state);
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    public ImageView getFirstCoverImage() {
        return firstCoverImage;
    }

    public ImageView getSecondCoverImage() {
        return secondCoverImage;
    }

    public TextView getIssueDateText() {
        return issueDateText;
    }

    public FrameLayout getCardContainer() {
        return cardContainer;
    }

    public TextView getPayStateText() {
        return payStateText;
    }

    public ImageView getIconImage() {
        return iconImage;
    }
}

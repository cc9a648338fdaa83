/*
 * Binds each Magazine of one MagazineGroup to a card whose sizes come from
 * DisplayUtils.getThumbnailSize. The four slot sizes are cached in fields that updateSizes
 * refreshes and refreshItems applies again. onBindViewHolder takes one of three paths: an empty
 * card for favourite-flagged entries, three slots for ordinary rows, or a single cover for
 * WHATS_NEW and CATEGORY rows. Every path sets or clears each view it touches, because recycled
 * holders keep what they last showed. Taps reach the one shared listener through the card
 * container, which carries the Magazine as a tag.
 */
package com.cyleto.apps.magazines.viewer.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.apps.magazines.viewer.model.Magazine;
import com.cyleto.apps.magazines.viewer.model.MagazineGroup;
import com.cyleto.apps.magazines.viewer.model.MagazineIssue;
import com.cyleto.apps.magazines.viewer.model.MagazineListType;
import com.cyleto.apps.magazines.viewer.model.ThumbType;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.viewer.utilities.DisplayUtils;
import com.cyleto.apps.magazines.viewer.utilities.SlotImageTransformation;
import com.cyleto.apps.magazines.widget.PapergardenApplicaiton;
import com.cyleto.apps.magazines.widget.R;

import java.util.List;

/**
 * Adapter for one home row. It shows the group's magazines as cards at the scaled card size, with
 * the primary placeholder drawables. Cards in WHATS_NEW and CATEGORY rows show only the first
 * issue at the default card size; other rows show up to three issues in the main, top-right and
 * bottom-right slots. The favourite-flagged placeholders that pad short rows show as empty cards.
 */
public class CardAdapter extends RecyclerView.Adapter<MagazineCardViewHolder> {

    /**
     * A String-typed null, so each load(NO_URL) call picks the String overload without a cast.
     */
    private static final String NO_URL = null;

    /**
     * The group's own list, so an in-place reversal by the caller shows here too.
     */
    private List<Magazine> magazines;
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Fixed at construction; setMagazines replaces the list but never the type.
     */
    private MagazineListType listType;

    /**
     * Pixel sizes for each thumbnail slot at the scaled card width, filled by updateSizes().
     */
    private int defaultCardWidth = 0;
    private int defaultCardHeight = 0;
    private int mainThumbWidth = 0;
    private int mainThumbHeight = 0;
    private int topRightWidth = 0;
    private int topRightHeight = 0;
    private int bottomRightWidth = 0;
    private int bottomRightHeight = 0;

    /**
     * The group is used at once, so it must not be null. Its list may be null, which getItemCount
     * treats as empty.
     */
    public CardAdapter(Context context, MagazineGroup group, View.OnClickListener listener) {
        this.context = context;
        this.magazines = group.getMagazines();
        this.listType = group.getListType();
        this.clickListener = listener;
        // Sizes are computed once here, so a change in screen width needs updateSizes and then
        // refreshItems.
        updateSizes();
    }

    @Override
    public MagazineCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.magazines_favarite_card_item, parent, false);
        return new MagazineCardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MagazineCardViewHolder holder, int position) {
        Magazine magazine = magazines.get(position);
        // True for WHATS_NEW and CATEGORY rows, which take the single-cover path and the default
        // card height.
        boolean isSectionHeader = listType == MagazineListType.WHATS_NEW || listType == MagazineListType.CATEGORY;
        View v = holder.itemView;

        // Each card takes the scaled card width (AppUtils.getScaledCardWidth), so the row lays out.
        ViewGroup.LayoutParams itemLayout = v.getLayoutParams();
        itemLayout.width = defaultCardWidth;
        v.setLayoutParams(itemLayout);

        // The cover's height follows the path taken: the default card height for single-cover
        // rows, the main slot height otherwise. Its width is left to the layout.
        ViewGroup.LayoutParams coverLayout = holder.getCoverImage().getLayoutParams();
        coverLayout.height = isSectionHeader ? defaultCardHeight : mainThumbHeight;
        holder.getCoverImage().setLayoutParams(coverLayout);

        if (magazine.isFavorite()) {
            // A placeholder padding a short row: an empty card with no covers, no texts and no
            // click. The null-URL requests clear whatever a recycled view still shows.
            holder.getCoverImage().setVisibility(View.VISIBLE);
            holder.getFirstCoverImage().setVisibility(View.GONE);
            holder.getSecondCoverImage().setVisibility(View.GONE);
            PapergardenApplicaiton.getInstance().getImageLoader().load(NO_URL).into(holder.getCoverImage());
            PapergardenApplicaiton.getInstance().getImageLoader().load(NO_URL).into(holder.getFirstCoverImage());
            PapergardenApplicaiton.getInstance().getImageLoader().load(NO_URL).into(holder.getSecondCoverImage());
            PapergardenApplicaiton.getInstance().getImageLoader().load(NO_URL).into(holder.getIconImage());
            holder.getIssueDateText().setText(null);
            holder.getPayStateText().setText(null);
            holder.getCardContainer().setOnClickListener(null);
            holder.getCardContainer().setClickable(false);
            // Clearing the tag keeps a recycled card from still reporting its previous magazine.
            holder.getCardContainer().setTag(R.id.magazine_card_container, null);
            return;
        }

        // In right-to-left layouts the issue text is aligned right.
        if (AppUtils.isRightToLeft()) {
            holder.getIssueDateText().setGravity(Gravity.RIGHT);
        }

        // The issue-date text shows the magazine's name.
        holder.getIssueDateText().setText(magazine.getName());
        // The cover is hidden here and shown again by whichever branch below loads an image into
        // it.
        holder.getCoverImage().setVisibility(View.GONE);

        holder.getPayStateText().setVisibility(View.VISIBLE);

        // A non-empty purchase group id marks the magazine as paid. Otherwise it gets the free
        // caption.
        if (!TextUtils.isEmpty(magazine.getPurchaseGroupId())) {
            holder.getPayStateText().setText(context.getString(R.string.download_state_caption_not_free));
        } else {
            holder.getPayStateText().setText(context.getString(R.string.download_state_caption_not_downloaded_free));
        }

        // A magazine with a null issue list takes the single-cover branch even in an ordinary row.
        // There its cover stays hidden from the GONE set above.
        if (magazine.getIssues() != null && !isSectionHeader) {
            holder.getFirstCoverImage().setVisibility(View.GONE);
            holder.getSecondCoverImage().setVisibility(View.GONE);
            // Indices 0 to 2, one per slot. Missing issues take the placeholder branch.
            for (int i = 0; i < 3; i++) {
                MagazineIssue issue;
                // For example, a magazine with two issues fills the main and top-right slots from
                // indices 0 and 1. Index 2 finds no issue and gets only the bottom-right
                // placeholder.
                if (magazine.getIssues().size() > i) {
                    issue = (MagazineIssue) magazine.getIssues().get(i);
                } else {
                    issue = null;
                }

                // Each index binds the slot whose ThumbType value equals it; an index that no slot
                // matches binds nothing.
                if (i == ThumbType.MAIN_THUMB.getValue()) {
                    holder.getCoverImage().setVisibility(View.VISIBLE);
                    if (issue != null && !TextUtils.isEmpty(issue.getCoverUrl())) {
                        // String.replace swaps every occurrence of "555" in the URL, and a URL
                        // without it loads unchanged. The result is then transformed and resized
                        // to the cached main slot size.
                        PapergardenApplicaiton.getInstance().getImageLoader()
                                .load(issue.getCoverUrl().replace("555", "370"))
                                .transform(new SlotImageTransformation(context, ThumbType.MAIN_THUMB))
                                .resize(mainThumbWidth, mainThumbHeight)
                                .placeholder(PapergardenApplicaiton.getInstance().getMainThumbDrawable())
                                .into(holder.getCoverImage());
                    } else {
                        // With no issue or no cover URL, the view shows only the slot's
                        // placeholder.
                        PapergardenApplicaiton.getInstance().getImageLoader()
                                .load(NO_URL)
                                .placeholder(PapergardenApplicaiton.getInstance().getMainThumbDrawable())
                                .into(holder.getCoverImage());
                    }
                } else if (i == ThumbType.TOP_RIGHT.getValue()) {
                    // Top-right and bottom-right follow the same pattern, with "170" as the
                    // replacement and their own transformation, size and placeholder.
                    holder.getFirstCoverImage().setVisibility(View.VISIBLE);
                    if (issue != null && !TextUtils.isEmpty(issue.getCoverUrl())) {
                        PapergardenApplicaiton.getInstance().getImageLoader()
                                .load(issue.getCoverUrl().replace("555", "170"))
                                .transform(new SlotImageTransformation(context, ThumbType.TOP_RIGHT))
                                .resize(topRightWidth, topRightHeight)
                                .placeholder(PapergardenApplicaiton.getInstance().getTopRightDrawable())
                                .into(holder.getFirstCoverImage());
                    } else {
                        PapergardenApplicaiton.getInstance().getImageLoader()
                                .load(NO_URL)
                                .placeholder(PapergardenApplicaiton.getInstance().getTopRightDrawable())
                                .into(holder.getFirstCoverImage());
                    }
                } else if (i == ThumbType.BOTTOM_RIGHT.getValue()) {
                    holder.getSecondCoverImage().setVisibility(View.VISIBLE);
                    if (issue != null && !TextUtils.isEmpty(issue.getCoverUrl())) {
                        PapergardenApplicaiton.getInstance().getImageLoader()
                                .load(issue.getCoverUrl().replace("555", "170"))
                                .transform(new SlotImageTransformation(context, ThumbType.BOTTOM_RIGHT))
                                .resize(bottomRightWidth, bottomRightHeight)
                                .placeholder(PapergardenApplicaiton.getInstance().getBottomRightDrawable())
                                .into(holder.getSecondCoverImage());
                    } else {
                        PapergardenApplicaiton.getInstance().getImageLoader()
                                .load(NO_URL)
                                .placeholder(PapergardenApplicaiton.getInstance().getBottomRightDrawable())
                                .into(holder.getSecondCoverImage());
                    }
                }
            }
        } else {
            // WHATS_NEW and CATEGORY cards load only the first issue at the default card size.
            MagazineIssue issue = magazine.getIssues() == null || magazine.getIssues().isEmpty() ? null
                    : (MagazineIssue) magazine.getIssues().get(0);
            // An empty issue list leaves the cover hidden.
            if (issue != null) {
                holder.getCoverImage().setVisibility(View.VISIBLE);
                // Clears the cover left over from a recycled card before the new request starts.
                holder.getCoverImage().setImageBitmap(null);
                PapergardenApplicaiton.getInstance().getImageLoader()
                        .load(issue.getCoverUrl())
                        .transform(new SlotImageTransformation(context, ThumbType.DEFAULT_CARD))
                        .resize(defaultCardWidth, defaultCardHeight)
                        .placeholder(PapergardenApplicaiton.getInstance().getDefaultCardDrawable())
                        .into(holder.getCoverImage());
            }
        }

        // Icons load without resize, transformation or placeholder; an empty icon URL takes the
        // null request so a recycled card loses its old icon.
        if (!TextUtils.isEmpty(magazine.getIconUrl())) {
            PapergardenApplicaiton.getInstance().getImageLoader().load(magazine.getIconUrl()).into(holder.getIconImage());
        } else {
            PapergardenApplicaiton.getInstance().getImageLoader().load(NO_URL).into(holder.getIconImage());
        }

        // Clicks are handled only by the card container. The tag under magazine_card_container
        // lets the listener read which magazine was tapped.
        v.setOnClickListener(null);
        holder.getCardContainer().setOnClickListener(clickListener);
        holder.getCardContainer().setTag(R.id.magazine_card_container, magazine);
    }

    @Override
    public int getItemCount() {
        // A null list, from the group or from setMagazines, counts as zero cards.
        return magazines == null ? 0 : magazines.size();
    }

    /**
     * Replaces the list the adapter shows.
     */
    public void setMagazines(List<Magazine> magazines) {
        // The list type and the cached sizes stay as they were.
        this.magazines = magazines;
        notifyDataSetChanged();
    }

    /**
     * Caches each slot's width and height at the scaled card width. Called again on rotation.
     */
    public void updateSizes() {
        // getThumbnailSize returns the width at index 0 and the height at index 1; the four calls
        // differ only in the slot type.
        int[] cardSize = DisplayUtils.getThumbnailSize(context, ThumbType.DEFAULT_CARD, true);
        defaultCardWidth = cardSize[0];
        defaultCardHeight = cardSize[1];

        int[] mainThumbSize = DisplayUtils.getThumbnailSize(context, ThumbType.MAIN_THUMB, true);
        mainThumbWidth = mainThumbSize[0];
        mainThumbHeight = mainThumbSize[1];

        int[] topRightSize = DisplayUtils.getThumbnailSize(context, ThumbType.TOP_RIGHT, true);
        topRightWidth = topRightSize[0];
        topRightHeight = topRightSize[1];

        int[] bottomRightSize = DisplayUtils.getThumbnailSize(context, ThumbType.BOTTOM_RIGHT, true);
        bottomRightWidth = bottomRightSize[0];
        bottomRightHeight = bottomRightSize[1];
    }

    /**
     * Binds every card again, for example after updateSizes().
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }
}

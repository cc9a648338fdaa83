/*
 * Binds a list of magazines to grid cards, each showing the magazine name, a paid-or-free caption,
 * an icon and cover images fetched through the application's image loader. The list type given at
 * construction sets the card shape. WHATS_NEW and CATEGORY lists show one large cover of the first
 * issue, and other lists show up to three issue covers in a main slot and two side slots.
 * loadImageSizes computes the target pixel size of each slot once, and every bind reuses those
 * sizes. A single shared listener handles taps and finds the magazine through a keyed tag on the
 * card container.
 */
package com.cyleto.apps.magazines.viewer.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.cyleto.apps.magazines.viewer.model.Magazine;
import com.cyleto.apps.magazines.viewer.model.MagazineIssue;
import com.cyleto.apps.magazines.viewer.model.MagazineListType;
import com.cyleto.apps.magazines.viewer.model.ThumbType;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.viewer.utilities.DisplayUtils;
import com.cyleto.apps.magazines.viewer.utilities.SlotImageTransformation;
import com.cyleto.apps.magazines.widget.PapergardenApplicaiton;
import com.cyleto.apps.magazines.widget.R;

import java.util.List;

public class MagazineCardAdapter extends BaseAdapter {

    /**
     * A request with this null URL and a placeholder resets a slot when there is nothing to load,
     * so a recycled card does not keep another magazine's image.
     */
    private static final String NO_URL = null;

    private List<Magazine> items;
    private Context context;
    private View.OnClickListener clickListener;
    private int numColumns = 0;
    /**
     * Recomputed from sectionType on every getView, so it always reflects the type fixed at
     * construction.
     */
    private boolean isSectionHeader = false;
    private MagazineListType sectionType;
    private LayoutInflater inflater;

    /**
     * Target sizes in pixels for each image slot. loadImageSizes fills them from the constructor,
     * and they are passed to resize for the matching slot.
     */
    private int defaultCardWidth = 0;
    private int defaultCardHeight = 0;
    private int mainThumbWidth = 0;
    private int mainThumbHeight = 0;
    private int topRightWidth = 0;
    private int topRightHeight = 0;
    private int bottomRightWidth = 0;
    private int bottomRightHeight = 0;

    public MagazineCardAdapter(List<Magazine> items, Context context, View.OnClickListener listener, MagazineListType sectionType) {
        this.items = items;
        this.context = context;
        this.clickListener = listener;
        inflater = LayoutInflater.from(context);
        this.sectionType = sectionType;
        loadImageSizes();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Magazine getMagazine(int position) {
        // Only INVALID_POSITION maps to null. Any other out-of-range index throws from List.get.
        return position == AdapterView.INVALID_POSITION ? null : items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMagazine(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the magazine's own id, which is what hasStableIds promises; the invalid position
        // gets 0.
        return getMagazine(position) == null ? 0 : getMagazine(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the invalid position is disabled, so every real card can be clicked.
        return getMagazine(position) == null ? false : true;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final Magazine magazine = getMagazine(position);
        isSectionHeader = sectionType == MagazineListType.WHATS_NEW || sectionType == MagazineListType.CATEGORY;
        MagazineCardViewHolder holder;
        View v = view;

        // Only one layout is ever inflated, so any recycled view carries a MagazineCardViewHolder
        // tag set in this branch.
        if (view == null) {
            v = inflater.inflate(R.layout.magazines_favarite_card_item, viewGroup, false);
            holder = new MagazineCardViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (MagazineCardViewHolder) v.getTag();
        }

        if (AppUtils.isRightToLeft()) {
            holder.getIssueDateText().setGravity(Gravity.RIGHT);
        }

        holder.getIssueDateText().setText(magazine.getName());
        // Cover height scales with the card width. For a width of 300, grid cards get 300 / 3 * 2
        // * 1.285 = 257, and header cards get 300 * 1.285 = 385.5, truncated to 385.
        ViewGroup.LayoutParams coverLayout = holder.getCoverImage().getLayoutParams();
        if (!isSectionHeader) {
            coverLayout.height = (int) (AppUtils.getCardWidth(context) / 3 * 2 * 1.285);
        } else {
            coverLayout.height = (int) (AppUtils.getCardWidth(context) * 1.285);
        }
        holder.getCoverImage().setLayoutParams(coverLayout);
        // The cover stays hidden until a branch below finds something to show. A header card whose
        // magazine has no issues keeps it hidden.
        holder.getCoverImage().setVisibility(View.GONE);

        holder.getPayStateText().setVisibility(View.VISIBLE);

        // A non-empty purchase group marks the magazine as paid; otherwise the free caption is
        // shown.
        if (!TextUtils.isEmpty(magazine.getPurchaseGroupId())) {
            holder.getPayStateText().setText(context.getString(R.string.download_state_caption_not_free));
        } else {
            holder.getPayStateText().setText(context.getString(R.string.download_state_caption_not_downloaded_free));
        }

        if (magazine.getIssues() != null && !isSectionHeader) {
            // Both side slots start hidden, and only the loop iteration whose ThumbType value
            // matches a slot shows it again.
            holder.getFirstCoverImage().setVisibility(View.GONE);
            holder.getSecondCoverImage().setVisibility(View.GONE);
            // Each card has three fixed slots. Issue i goes to the slot whose ThumbType value
            // equals i. A magazine with fewer than three issues gets null for the remaining slots,
            // and those slots then show their placeholder.
            for (int i = 0; i < 3; i++) {
                MagazineIssue issue;
                if (magazine.getIssues().size() > i) {
                    issue = (MagazineIssue) magazine.getIssues().get(i);
                } else {
                    issue = null;
                }

                if (i == ThumbType.MAIN_THUMB.getValue()) {
                    holder.getCoverImage().setVisibility(View.VISIBLE);
                    // The main slot uses its own URL variant, transformation, size and
                    // placeholder. The side slots below follow the same pattern with their own
                    // sizes and placeholders.
                    if (issue != null && !TextUtils.isEmpty(issue.getCoverUrl())) {
                        PapergardenApplicaiton.getInstance().getImageLoader()
                                .load(issue.getCoverUrl().replace("555", "370"))
                                .transform(new SlotImageTransformation(context, ThumbType.MAIN_THUMB))
                                .resize(mainThumbWidth, mainThumbHeight)
                                .placeholder(PapergardenApplicaiton.getInstance().getMainThumbAltDrawable())
                                .into(holder.getCoverImage());
                    } else {
                        // With no cover, a null request with the main placeholder replaces
                        // whatever a recycled view still held.
                        PapergardenApplicaiton.getInstance().getImageLoader()
                                .load(NO_URL)
                                .placeholder(PapergardenApplicaiton.getInstance().getMainThumbAltDrawable())
                                .into(holder.getCoverImage());
                    }
                } else if (i == ThumbType.TOP_RIGHT.getValue()) {
                    holder.getFirstCoverImage().setVisibility(View.VISIBLE);
                    if (issue != null && !TextUtils.isEmpty(issue.getCoverUrl())) {
                        PapergardenApplicaiton.getInstance().getImageLoader()
                                .load(issue.getCoverUrl().replace("555", "170"))
                                .transform(new SlotImageTransformation(context, ThumbType.TOP_RIGHT))
                                .resize(topRightWidth, topRightHeight)
                                .placeholder(PapergardenApplicaiton.getInstance().getTopRightAltDrawable())
                                .into(holder.getFirstCoverImage());
                    } else {
                        PapergardenApplicaiton.getInstance().getImageLoader()
                                .load(NO_URL)
                                .placeholder(PapergardenApplicaiton.getInstance().getTopRightAltDrawable())
                                .into(holder.getFirstCoverImage());
                    }
                } else if (i == ThumbType.BOTTOM_RIGHT.getValue()) {
                    holder.getSecondCoverImage().setVisibility(View.VISIBLE);
                    if (issue != null && !TextUtils.isEmpty(issue.getCoverUrl())) {
                        PapergardenApplicaiton.getInstance().getImageLoader()
                                .load(issue.getCoverUrl().replace("555", "170"))
                                .transform(new SlotImageTransformation(context, ThumbType.BOTTOM_RIGHT))
                                .resize(bottomRightWidth, bottomRightHeight)
                                .placeholder(PapergardenApplicaiton.getInstance().getBottomRightAltDrawable())
                                .into(holder.getSecondCoverImage());
                    } else {
                        PapergardenApplicaiton.getInstance().getImageLoader()
                                .load(NO_URL)
                                .placeholder(PapergardenApplicaiton.getInstance().getBottomRightAltDrawable())
                                .into(holder.getSecondCoverImage());
                    }
                }
            }
        } else {
            // Header cards, or cards skipped by the branch above, load only the first issue at the
            // default card size. A card with no issues shows no cover.
            MagazineIssue issue = magazine.getIssues() == null || magazine.getIssues().isEmpty() ? null
                    : (MagazineIssue) magazine.getIssues().get(0);
            if (issue != null) {
                holder.getCoverImage().setVisibility(View.VISIBLE);
                // Clearing the bitmap first drops the previous magazine's cover from a recycled
                // view before the new request starts.
                holder.getCoverImage().setImageBitmap(null);
                // Header covers load the cover URL as given, unlike the grid slots, and use the
                // default card size and placeholder.
                PapergardenApplicaiton.getInstance().getImageLoader()
                        .load(issue.getCoverUrl())
                        .transform(new SlotImageTransformation(context, ThumbType.DEFAULT_CARD))
                        .resize(defaultCardWidth, defaultCardHeight)
                        .placeholder(PapergardenApplicaiton.getInstance().getDefaultCardAltDrawable())
                        .into(holder.getCoverImage());
            }
        }

        // Without a URL the icon gets a null-URL request, which clears whatever icon a recycled
        // view still shows.
        if (!TextUtils.isEmpty(magazine.getIconUrl())) {
            PapergardenApplicaiton.getInstance().getImageLoader().load(magazine.getIconUrl()).into(holder.getIconImage());
        } else {
            PapergardenApplicaiton.getInstance().getImageLoader().load(NO_URL).into(holder.getIconImage());
        }

        // The row itself gets no listener, so taps land on the card container. Its keyed tag lets
        // the shared listener find the tapped magazine. The tag key must be a resource id, and
        // here it is the container's own id.
        v.setOnClickListener(null);
        holder.getCardContainer().setOnClickListener(clickListener);
        holder.getCardContainer().setTag(R.id.magazine_card_container, magazine);

        return v;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    /**
     * Swaps the list without notifying observers, so the caller must call notifyDataSetChanged for
     * the grid to refresh.
     */
    public void setItems(List<Magazine> items) {
        this.items = items;
    }

    /**
     * Each getThumbnailSize result is read as width at index 0 and height at index 1. The
     * constructor calls this before any bind, and the values stay fixed until it is called again.
     */
    public void loadImageSizes() {
        int[] cardSize = DisplayUtils.getThumbnailSize(context, ThumbType.DEFAULT_CARD, false);
        defaultCardWidth = cardSize[0];
        defaultCardHeight = cardSize[1];

        int[] mainThumbSize = DisplayUtils.getThumbnailSize(context, ThumbType.MAIN_THUMB, false);
        mainThumbWidth = mainThumbSize[0];
        mainThumbHeight = mainThumbSize[1];

        int[] topRightSize = DisplayUtils.getThumbnailSize(context, ThumbType.TOP_RIGHT, false);
        topRightWidth = topRightSize[0];
        topRightHeight = topRightSize[1];

        int[] bottomRightSize = DisplayUtils.getThumbnailSize(context, ThumbType.BOTTOM_RIGHT, false);
        bottomRightWidth = bottomRightSize[0];
        bottomRightHeight = bottomRightSize[1];
    }
}

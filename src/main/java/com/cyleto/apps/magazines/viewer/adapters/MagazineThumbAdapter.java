/*
 * Binds drawer items to the same three-slot magazine card layout. The main, top-right and
 * bottom-right cover URLs come from an item's title, keyword and badge, the card text from its
 * subtitle, and the icon from its drawable directly. One placeholder bitmap is decoded at
 * construction, and loadLayoutResources scales it into one placeholder per slot and also fixes the
 * cover height and each slot's target size. The constructor must run these in that order because
 * the scaling reads the decoded bitmap. Each bind loads each slot's URL or resets the slot to its
 * placeholder, then hooks the shared click listener to the card container.
 */
package com.cyleto.apps.magazines.viewer.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.cyleto.apps.magazines.viewer.model.DrawerItem;
import com.cyleto.apps.magazines.viewer.model.ThumbType;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.viewer.utilities.BitmapUtils;
import com.cyleto.apps.magazines.viewer.utilities.DisplayUtils;
import com.cyleto.apps.magazines.viewer.utilities.SlotImageTransformation;
import com.cyleto.apps.magazines.widget.PapergardenApplicaiton;
import com.cyleto.apps.magazines.widget.R;

import java.util.List;

public class MagazineThumbAdapter extends BaseAdapter{

	private static final String NO_THUMB_URL = null;
	
	private List<DrawerItem> items;
	private Context context;
	private View.OnClickListener clickListener;
	/**
	 * Decoded once and used only as the source for the three scaled slot placeholders.
	 */
	private Bitmap placeholderBitmap;
	
	private BitmapDrawable mainThumbDrawable;
	private BitmapDrawable topRightDrawable;
	private BitmapDrawable bottomRightDrawable;
	private int numColumns = 0;
    /**
     * Uses the same height formula as the grid cards in MagazineCardAdapter, but computes it once
     * instead of on every bind.
     */
    private int cardHeight = 0;
    private int mainThumbWidth = 0;
    private int mainThumbHeight = 0;
    private int topRightWidth = 0;
    private int topRightHeight = 0;
    private int bottomRightWidth = 0;
    private int bottomRightHeight = 0;
	
	public MagazineThumbAdapter(List<DrawerItem> items,
			Context context, View.OnClickListener listener, Fragment fragment) {
		this.items = items;
		this.context = context;
		this.clickListener = listener;
		
		placeholderBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.placeholder);
		loadLayoutResources();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public DrawerItem getMagazine(int position) {
		// Only INVALID_POSITION maps to null; any other out-of-range index throws.
		return position == AdapterView.INVALID_POSITION? null: items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getMagazine(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disabled only for the invalid position.
		return getMagazine(position) == null? false: true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawerItem magazine = getMagazine(position);
		MagazineCardViewHolder holder;
		View v = convertView;

		if (convertView == null) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.magazines_favarite_card_item, parent, false);
			holder = new MagazineCardViewHolder(v);
			v.setTag(holder);
		} else {
			holder = (MagazineCardViewHolder) v.getTag();
		}

		if(AppUtils.isRightToLeft()){
			holder.getIssueDateText().setGravity(Gravity.RIGHT);
		}
		holder.getIssueDateText().setText(magazine.getSubtitle());
		ViewGroup.LayoutParams coverLayout = holder.getCoverImage().getLayoutParams();
		// Every card uses the precomputed grid height, which is 257 pixels for a card width of
		// 300.
		coverLayout.height = cardHeight;
		holder.getCoverImage().setLayoutParams(coverLayout);
		// These cards carry no price caption, so the text is hidden on every bind.
		holder.getPayStateText().setVisibility(View.GONE);
		
		// The title holds the main cover URL. An empty one resets the slot to its scaled
		// placeholder, so a recycled card shows no stale cover.
		if(!TextUtils.isEmpty(magazine.getTitle())){
			PapergardenApplicaiton.getInstance().getImageLoader()
					.load(magazine.getTitle().replace("555", "370"))
					.transform(new SlotImageTransformation(context, ThumbType.MAIN_THUMB))
					.resize(mainThumbWidth, mainThumbHeight)
					.placeholder(mainThumbDrawable)
					.into(holder.getCoverImage());
		}else{
			PapergardenApplicaiton.getInstance().getImageLoader()
					.load(NO_THUMB_URL).placeholder(mainThumbDrawable)
					.into(holder.getCoverImage());
		}
		
		// The keyword feeds the top-right slot in the same way.
		if(!TextUtils.isEmpty(magazine.getKeyword())){
			PapergardenApplicaiton.getInstance().getImageLoader()
                    .load(magazine.getKeyword().replace("555", "170"))
				    .transform(new SlotImageTransformation(context, ThumbType.TOP_RIGHT))
					.resize(topRightWidth, topRightHeight)
					.placeholder(topRightDrawable)
					.into(holder.getFirstCoverImage());
		}else{
			PapergardenApplicaiton.getInstance().getImageLoader()
					.load(NO_THUMB_URL).placeholder(topRightDrawable)
					.into(holder.getFirstCoverImage());
		}
		
		
		
		// The badge feeds the bottom-right slot in the same way.
		if(!TextUtils.isEmpty(magazine.getBadge())){
			PapergardenApplicaiton.getInstance().getImageLoader()
					.load(magazine.getBadge().replace("555", "170"))
					.transform(new SlotImageTransformation(context, ThumbType.BOTTOM_RIGHT))
					.resize(bottomRightWidth, bottomRightHeight)
					.placeholder(bottomRightDrawable)
					.into(holder.getSecondCoverImage());
		}else{
			PapergardenApplicaiton.getInstance().getImageLoader()
			.load(NO_THUMB_URL).placeholder(bottomRightDrawable)
			.into(holder.getSecondCoverImage());
		}
		
		// The icon is set straight from the item's drawable rather than through the loader, and a
		// null drawable clears the view.
		holder.getIconImage().setImageDrawable(magazine.getIcon());

		// The row gets no listener. The container takes the taps and carries the item as a keyed
		// tag for the shared listener.
		v.setOnClickListener(null);
		holder.getCardContainer().setOnClickListener(clickListener);
		holder.getCardContainer().setTag(R.id.magazine_card_container, magazine);
		return v;
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}
	
	/**
	 * Does not notify observers, so callers must call notifyDataSetChanged to redraw.
	 */
	public void setItems(List<DrawerItem> items){
		this.items = items;
	}
	
	/**
	 * placeholderBitmap must already be decoded, because each slot's placeholder is scaled from it
	 * for that slot's ThumbType. The sizes come from DisplayUtils as width and height pairs.
	 */
	public void loadLayoutResources(){
		cardHeight = (int) (AppUtils.getCardWidth(context) / 3 * 2 * 1.285);
		Resources res = context.getResources();
		mainThumbDrawable = new BitmapDrawable(res, BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.MAIN_THUMB, context, false));
		topRightDrawable = new BitmapDrawable(res, BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.TOP_RIGHT, context, false));
		bottomRightDrawable = new BitmapDrawable(res, BitmapUtils.scaleForThumbType(placeholderBitmap, ThumbType.BOTTOM_RIGHT, context, false));
		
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

/*
 * Turns one list of icon entries, taken from a map of sections, into drawer rows for a ListView.
 * The list and its size are read from the map at construction and again in setSections, and
 * getCount reports that stored size. Position 2 gets its own view type and layout and cannot be
 * clicked. getView fills a new or recycled row through a DrawerViewHolder, and shows a category
 * name in the current app language when the entry carries a CategoryItem tag.
 */
package com.cyleto.apps.magazines.viewer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.apps.magazines.viewer.model.CategoryItem;
import com.cyleto.apps.magazines.viewer.model.IconEntry;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.widget.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DrawerAdapter extends BaseAdapter {

	private Context context;
    private List<IconEntry> entries;
    private Map<String, List<IconEntry>> sections;
    /**
     * Cached size of entries. It must be refreshed whenever entries is replaced, or the ListView
     * can ask getItem for an index past the end of the list.
     */
    private int count = 0;
    private int selectedPosition;
    private LayoutInflater inflater;

    public DrawerAdapter(Context context, Map<String, List<IconEntry>> sections){
        this.sections = sections;
        this.context = context;
        this.entries = new ArrayList<IconEntry>();

        this.entries = sections != null ? sections.get("") : null;

        inflater = LayoutInflater.from(context);

        if (entries != null) {
            count = entries.size();
        }
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Object getItem(int index) {
        // A negative index or a missing list gives null. An index at or beyond the list size is
        // not checked, so List.get throws.
        if (this.entries == null || index < 0) {
        	return null;
        }
        return this.entries.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so ids shift when the list is replaced.
        return index;
    }

    @Override
    public int getViewTypeCount(){
    	// There are two row layouts. ListView recycles views only within a type, so a header view
    	// is never handed back for an item row, or the reverse.
    	return 2;
    }

    // position 2 is rendered as a section header
    @Override
    public int getItemViewType(int position){
    	return position == 2? 0: 1;
    }

    @Override
    public boolean isEnabled(int position){
        return position != 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        DrawerViewHolder holder = null;
        if(convertView == null){
        	holder = new DrawerViewHolder();
        	// The header layout has no image, so its holder keeps thumbnail null, and the check
        	// further down relies on that.
        	if(getItemViewType(position) == 0){
        		v = inflater.inflate(R.layout.drawer_header_item, parent, false);
        		holder.titleText = (TextView) v.findViewById(R.id.list_header_text);
                v.setTag(holder);
        	}else{
        		v = inflater.inflate(R.layout.drawer_list_item, parent, false);
        		holder.titleText = (TextView) v.findViewById(R.id.list_header_text);
        		holder.thumbnail = (ImageView) v.findViewById(R.id.list_header_image);
                v.setTag(holder);
        	}
        } else {
            v = convertView;
            // A recycled view still carries the holder set when it was inflated, so each view does
            // its child lookups only once.
            holder = (DrawerViewHolder) v.getTag();
        }

        Object o = getItem(position);
        if(o instanceof String){
        	holder.titleText.setText((String)o);
        }else if(o instanceof IconEntry){
        	// When a tag is present it is cast to CategoryItem, and any other tag type throws
        	// ClassCastException here.
        	if(((IconEntry)o).getTag() != null){
        		CategoryItem item = (CategoryItem) ((IconEntry)o).getTag();
        		// The title follows the current app language, and any language without a case here
        		// falls back to the default name.
        		switch (AppUtils.getCurrentLanguage()) {
                    case URDU:
                        holder.titleText.setText(item.getUrduName());
                        break;
        		case ARABIC:
        			holder.titleText.setText(item.getArabicName());
        			break;
        		case FRENCH:
        			holder.titleText.setText(item.getFrenchName());
        			break;
        		case PERSIAN:
        			holder.titleText.setText(item.getPersianName());
        			break;
        		default:
        			holder.titleText.setText(item.getName());
        			break;
        		}
        	} else {
        		holder.titleText.setText(((IconEntry)o).getName());
        	}

        	// Only item rows have a thumbnail view, so header rows skip the icon.
        	if(holder.thumbnail != null){
        		holder.thumbnail.setImageDrawable(((IconEntry)o).getIcon());
        	}
        }
        return v;
    }

    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }

    /**
     * Replaces the shown list and its count but does not notify observers, so the caller must call
     * notifyDataSetChanged for the drawer to redraw.
     */
    public void setSections(Map<String, List<IconEntry>> sections) {
        this.sections = sections;
        // Clearing empties the old list object itself, and that is the same list the previous map
        // holds under the same key.
        if(this.entries != null){
            this.entries.clear();
        }
        this.entries = sections.get("");
        if(this.sections != null) {
            this.count = this.sections.get("").size();
        }
    }
}

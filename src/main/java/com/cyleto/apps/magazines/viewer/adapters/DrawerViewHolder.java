/*
 * Caches a drawer row's title and icon views; header rows leave the icon null.
 */
package com.cyleto.apps.magazines.viewer.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class DrawerViewHolder {

	public TextView titleText;
	public ImageView thumbnail;
}

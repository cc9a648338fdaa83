/*
 * Shows the loading layout, optionally with a text line and a background color taken from its
 * arguments. newInstance stores the flag, the text and the first color argument (or 0 when none is
 * given) in a Bundle. onCreateView reads them back, sets the text only when the flag is true, and
 * applies the color only when it is non-zero, so 0 keeps the layout's own background.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.apps.magazines.widget.R;

public class ProgressFragment extends Fragment {

	public static final String TAG = ProgressFragment.class.getSimpleName();

	public static ProgressFragment newInstance(boolean showText,
			String text, Integer... color) {
		ProgressFragment fragment = new ProgressFragment();
		Bundle args = new Bundle();
		args.putString("loading_text_key", text);
		args.putBoolean("show_text_key", showText);
		args.putInt("color_key", color.length > 0 ? color[0] : 0);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedBundle) {
		View v = inflater.inflate(R.layout.progress_layout_fragement, parent, false);
		boolean showText = getArguments().getBoolean("show_text_key", false);
		if (showText) {
			String loadingText = getArguments().getString("loading_text_key", "");
			TextView text = (TextView) v.findViewById(R.id.loading_text);
			text.setText(loadingText);
			text.setVisibility(View.VISIBLE);
		}
		if (getArguments().getInt("color_key") != 0) {
			v.setBackgroundColor(getArguments().getInt("color_key"));
		}
		return v;
	}

}

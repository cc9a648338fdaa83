/*
 * Shows an error message with an image drawn above it, both given as resource ids in the
 * arguments, and can also set the action bar title. The title is held in a static field: the
 * three-argument factory sets it and the two-argument one clears it. onCreateView reads it when
 * the view is built, so the most recent factory call decides the title for whichever instance
 * builds its view next.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.apps.magazines.widget.R;

public class ErrorFragment extends Fragment {
    public static final String TAG = ErrorFragment.class.getSimpleName();
    private static String customTitle = null;
    private View rootView;
    private TextView messageView;

    public static ErrorFragment newInstance(int errorMessageRes, int errorImageRes) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putInt("error_msg_key", errorMessageRes);
        args.putInt("error_img_key", errorImageRes);
        fragment.setArguments(args);
        customTitle = null;
        return fragment;
    }

    public static ErrorFragment newInstance(int errorMessageRes, int errorImageRes, String title) {
        customTitle = title;
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putInt("error_msg_key", errorMessageRes);
        args.putInt("error_img_key", errorImageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        rootView = inflater.inflate(R.layout.error_fragement, container, false);
        messageView = (TextView) rootView.findViewById(R.id.error_message);

        if (!TextUtils.isEmpty(customTitle)) {
            getActivity().getActionBar().setTitle(customTitle);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so messageView exists.
        updateViews();
    }

    private void updateViews() {
        if (getArguments() != null) {
            // A missing key yields -1; both factories write the message key.
            int msgRes = getArguments().getInt("error_msg_key", -1);
            messageView.setText(msgRes);

            int imageRes = getArguments().getInt("error_img_key", -1);

            // A missing image key is skipped. A value of 0 passes the check and means no drawable
            // to setCompoundDrawablesWithIntrinsicBounds.
            if (imageRes > -1) {
                // The second argument is the top position, so the image sits above the text.
                messageView.setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the text and image after a configuration change.
        updateViews();
    }
}

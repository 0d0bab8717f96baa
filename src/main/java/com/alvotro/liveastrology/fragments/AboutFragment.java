/*
 * Inflates about_fragment and, only when it was created with an arguments bundle, fills its text
 * view from the HTML stored under aries in the PredictionInner preferences; what the bundle holds
 * is never read.
 */
package com.alvotro.liveastrology.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvotro.liveastrology.R;

public class AboutFragment extends Fragment {
    public TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_fragment, container, false);
        textView = (TextView) v.findViewById(R.id.tv);
        if (getArguments() != null) {
            SharedPreferences predictionShare = getActivity().getSharedPreferences("PredictionInner", Context.MODE_PRIVATE);
            // Html.fromHtml turns the stored markup into styled text, so tags show as formatting
            // rather than literally.
            textView.setText(Html.fromHtml(predictionShare.getString("aries", null)));
        }
        return v;
    }
}

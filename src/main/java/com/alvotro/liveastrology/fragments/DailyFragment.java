/*
 * Shows the daily prediction text stored as HTML under the "daily" key of the private
 * "PredictionInner" preferences, but reads it only when the fragment has arguments.
 */
package com.alvotro.liveastrology.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvotro.liveastrology.R;

public class DailyFragment extends Fragment {
    public Context context;
    public TextView textView;
    public String logTag;
    public Spanned dailyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.daily_fragment, container, false);
        textView = (TextView) v.findViewById(R.id.tv);
        context = getActivity();
        // The arguments are only checked for presence and their contents are not read; without
        // them the TextView keeps whatever the layout gives it.
        if (getArguments() != null) {
            Log.d("PredictionDaily", "onCreate:@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ +********" + logTag);
            SharedPreferences predictionShare = context.getSharedPreferences("PredictionInner",
                    Context.MODE_PRIVATE);
            String dailyData = predictionShare.getString("daily", null);
            // Html.fromHtml turns the stored markup into styled text, so tags show as formatting
            // and not as literal text.
            dailyText = Html.fromHtml(dailyData);
            textView.setText(dailyText);

        }
        return v;
    }




}

/*
 * Shows the weekly prediction as styled text. The HTML is taken from the "weekly" key of the
 * PredictionInner preferences, not from the arguments.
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

public class WeeklyFragment extends Fragment {
    public TextView textView;
    public Context context;
    public Spanned predictionText;
    public String debugText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myFragmentView = inflater.inflate(R.layout.weekly_fragment, container, false);
        textView = (TextView) myFragmentView.findViewById(R.id.tv);
        context = getActivity();

        // Any non-null arguments bundle enables loading, and its contents are ignored. Without
        // arguments, the text view keeps its layout default.
        if (getArguments() != null) {

            Log.d("PredictionWeekly", "onCreate:@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ **************" + debugText);

            // The "weekly" value must already be saved in PredictionInner when this view is
            // created.
            SharedPreferences tvData = context.getSharedPreferences("PredictionInner", Context.MODE_PRIVATE);
            String weeklyData = tvData.getString("weekly", null);

            predictionText = Html.fromHtml(weeklyData);

            textView.setText(predictionText);

        }

        return myFragmentView;

    }
}

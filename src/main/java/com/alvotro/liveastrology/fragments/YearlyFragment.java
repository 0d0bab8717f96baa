/*
 * Shows the yearly prediction as styled text. The HTML is read from the "yearly" key of the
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

public class YearlyFragment extends Fragment {

    public TextView textView;

    public Context context;
    public String debugText;
    public Spanned predictionText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myFragmentView = inflater.inflate(R.layout.yearly_fragment, container, false);
        textView = (TextView) myFragmentView.findViewById(R.id.tv);
        context = getActivity();

        // Only the presence of arguments matters, not their contents. Without them, no preference
        // is read and the text view keeps its layout default.
        if (getArguments() != null) {

            Log.d("PredictionYearly", "onCreate:@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ ******************" + debugText);

            // The "yearly" value must already be saved in PredictionInner before this view is
            // built.
            SharedPreferences tvData = context.getSharedPreferences("PredictionInner", Context.MODE_PRIVATE);
            String yearlyData = tvData.getString("yearly", null);

            predictionText = Html.fromHtml(yearlyData);

            textView.setText(predictionText);

        }

        return myFragmentView;

    }

}

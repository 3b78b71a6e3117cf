/*
 * Shows one stats page: a number followed by a symbol, a caption, and a circular progress view
 * animated to that number out of 100. The three-argument constructor puts the values in the
 * arguments, and onCreateView reads them back into the fields. onResume replays the animation each
 * time the page resumes.
 */
package com.calberen.captain.fragments.my_stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import at.grabner.circleprogress.CircleProgressView;

import com.calberen.captain.R;
import com.calberen.captain.utils.Tools;

public class StatsProgressFragment extends Fragment {
    int progress;
    String text;
    String progressSymbol;
    CircleProgressView circleProgressView;


    public StatsProgressFragment() {
    }

    /** The values go in the arguments, which the system gives back to the instance it re-creates. */
    public StatsProgressFragment(int progress, String text, String progressSymbol) {
        super();
        Bundle args = new Bundle();
        args.putInt("progress", progress);
        args.putString("text", text);
        args.putString("progressSymbol", progressSymbol);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_stats_progress, container, false);
        progress = getArguments().getInt("progress");
        text = getArguments().getString("text");
        progressSymbol = getArguments().getString("progressSymbol");
        Tools.setViewPagerDirection(v);
        TextView ratingValue = v.findViewById(R.id.rating_value);
        TextView ratingText = v.findViewById(R.id.rating_text);
        circleProgressView = (CircleProgressView) v.findViewById(R.id.circleView);
        // With progress 80 and symbol "%", the value reads "80%".
        ratingValue.setText(progress+progressSymbol);
        ratingText.setText(text);
        // The circle's maximum is 100, so progress is drawn against that scale.
        circleProgressView.setMaxValue(100);
        circleProgressView.setValueAnimated(progress);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is null until onCreateView has run, so the replay is skipped before then.
        if(null!=circleProgressView) {
            circleProgressView.setValueAnimated(progress);
        }
    }
}

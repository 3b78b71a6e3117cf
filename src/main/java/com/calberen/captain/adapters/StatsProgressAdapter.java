/*
 * Serves three pager pages of rider statistics. Each page is a StatsProgressFragment given a value
 * from the stats model, a localized title and a unit suffix. Page 0 is the average rating with no
 * suffix. Page 1 is the order acceptance rate and every other position is the on-time performance,
 * both with "%".
 */
package com.calberen.captain.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calberen.captain.R;
import com.calberen.captain.fragments.my_stats.StatsProgressFragment;
import com.calberen.captain.models.StatsModel;

public class StatsProgressAdapter extends FragmentStatePagerAdapter {

    StatsModel statsModel;
    Context context;

    public StatsProgressAdapter(FragmentManager fm, Context context, StatsModel statsModel) {
        super(fm);
        this.context = context;
        this.statsModel = statsModel;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        if(position == 0){
            return new StatsProgressFragment(statsModel.getRider_rating(),context.getResources().getString(R.string.text_your_average_rating), "");
        }
        else if(position == 1){
            return new StatsProgressFragment(statsModel.getOrder_acceptance_rate(),context.getResources().getString(R.string.text_order_acceptance_rate), "%");
        }
        else{
            return new StatsProgressFragment(statsModel.getOn_time_performance(),context.getResources().getString(R.string.text_on_time_performance), "%");
        }
    }

    @Override
    public int getCount() {
        // Show 3 total pages.
        return 3;
    }
}

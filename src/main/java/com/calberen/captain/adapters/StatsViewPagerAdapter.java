package com.calberen.captain.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calberen.captain.fragments.my_stats.AllTimeStatsFragment;
import com.calberen.captain.fragments.my_stats.LastDaysStatsFragment;

/**
 * The two pages of My Stats, in the order of the home screen's tabs: 0 the last 14 days, 1 all
 * time.
 */
public class StatsViewPagerAdapter extends FragmentPagerAdapter {

    public StatsViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new LastDaysStatsFragment();
        }
        return new AllTimeStatsFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}

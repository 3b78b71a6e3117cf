/*
 * Serves five pager pages, each a new EarningHistoryFragment built with its own position from 0 to
 * 4, so one fragment class renders every page and tells them apart by that index.
 */
package com.calberen.captain.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calberen.captain.fragments.dashboard.earnings.EarningHistoryFragment;

public class EarningHistoryViewPagerAdapter extends FragmentPagerAdapter {

    public EarningHistoryViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new EarningHistoryFragment(position);
    }

    @Override
    public int getCount() {
        return 5;
    }

}

/*
 * Feeds a dashboard ViewPager four fragments through FragmentPagerAdapter. Positions 0, 1 and 2
 * create the wallet, earnings and shift-hours pages, and any other position creates the account
 * page.
 */
package com.calberen.captain.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calberen.captain.fragments.dashboard.DashboardAccountFragment;
import com.calberen.captain.fragments.dashboard.DashboardShiftHoursFragment;
import com.calberen.captain.fragments.dashboard.DashboardWalletFragment;
import com.calberen.captain.fragments.dashboard.earnings.DashboardEarningsFragment;

public class DashboardViewPagerAdapter extends FragmentPagerAdapter {

    public DashboardViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new DashboardWalletFragment();
        } else if (position == 1) {
            return new DashboardEarningsFragment();
        } else if (position == 2) {
            return new DashboardShiftHoursFragment();
        } else {
            return new DashboardAccountFragment();
        }
    }

    @Override
    public int getCount() {
        // Fixes the page total at four, so the pager only requests positions 0 to 3 and the final
        // else branch serves position 3.
        return 4;
    }
}

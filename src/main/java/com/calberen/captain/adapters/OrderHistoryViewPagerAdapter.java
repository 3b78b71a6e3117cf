/*
 * Supplies five order-history pages, each a new OrderHistoryFragment built with its page index, 0
 * through 4, which is all that tells the pages apart.
 */
package com.calberen.captain.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calberen.captain.fragments.order_history.OrderHistoryFragment;

public class OrderHistoryViewPagerAdapter extends FragmentPagerAdapter {
    public OrderHistoryViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return new OrderHistoryFragment(position);
    }

    @Override
    public int getCount() {
        return 5;
    }
}

/*
 * Pages through product detail views, one ViewProductFragment per position. The page count comes
 * from static state in OrderDetailActivity, where the selected tab picks which product list sets
 * the count.
 */
package com.calberen.captain.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calberen.captain.activities.order.shopping_order.OrderDetailActivity;
import com.calberen.captain.fragments.product.ViewProductFragment;

public class ProductDetailViewPagerAdapter extends FragmentPagerAdapter {

    public ProductDetailViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return new ViewProductFragment(position);
    }

    @Override
    public int getCount() {

        // Tab 0 counts all products and tab 1 the found ones. Any other value, including -1 when
        // no tab is selected, counts the not-found ones.
        if (OrderDetailActivity.tabLayout.getSelectedTabPosition() == 0) {
            return OrderDetailActivity.allProductArrayList.size();
        } else if (OrderDetailActivity.tabLayout.getSelectedTabPosition() == 1) {
            return OrderDetailActivity.foundProductArrayList.size();
        } else {
            return OrderDetailActivity.notFoundProductArrayList.size();
        }
    }
}

/*
 * Builds the three product tabs of an order: position 0 shows all products, 1 the found ones, and
 * anything else the not-found ones. The itemDetail flag given at construction is passed unchanged
 * to whichever fragment is built.
 */
package com.calberen.captain.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calberen.captain.fragments.order_detail.AllProductsFragment;
import com.calberen.captain.fragments.order_detail.FoundProductsFragment;
import com.calberen.captain.fragments.order_detail.NotFoundProductsFragment;

public class ProductsViewPagerAdapter extends FragmentPagerAdapter {

    boolean itemDetail;

    public ProductsViewPagerAdapter(@NonNull FragmentManager fm, boolean itemDetail) {
        super(fm);
        this.itemDetail = itemDetail;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new AllProductsFragment(itemDetail);
        } else if (position == 1) {
            return new FoundProductsFragment(itemDetail);
        } else {
            return new NotFoundProductsFragment(itemDetail);
        }
    }

    @Override
    public int getCount() {
        // Fixed at three, matching the three branches of getItem.
        return 3;
    }
}

/*
 * Builds the page listing found products for an order, reading from either order detail or review
 * data. The flag passed to the constructor goes into the arguments bundle. onCreateView recovers
 * the flag, sets the pager direction on the inflated view and binds the list. The adapter it binds
 * is a static field shared through the chosen activity.
 */
package com.calberen.captain.fragments.order_detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calberen.captain.R;
import com.calberen.captain.activities.order.shopping_order.OrderDetailActivity;
import com.calberen.captain.activities.order.shopping_order.ReviewOrderActivity;
import com.calberen.captain.utils.Tools;

/**
 * Product Fragment
 */
public class FoundProductsFragment extends Fragment {

    ListView listView;
    /**
     * True shows the order detail adapter, false the review adapter; it is read back from the
     * arguments, so a re-created instance keeps it.
     */
    boolean itemDetail;

    /**
     * Used by the system when restoring this fragment; the saved arguments come back with it.
     */
    public FoundProductsFragment() {
        // empty
    }

    @SuppressLint("ValidFragment")
    public FoundProductsFragment(boolean itemDetail) {
        // Saving the flag here keeps it through re-creation, when only the empty constructor runs.
        Bundle args = new Bundle();
        args.putBoolean("itemDetail", itemDetail);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_found_products, container, false);
        // Throws if the fragment has no arguments bundle, since getArguments then returns null.
        itemDetail = getArguments().getBoolean("itemDetail");
        Tools.setViewPagerDirection(v);
        listView = v.findViewById(R.id.listview_found);
        if (itemDetail) {
            // The adapter is read from the static field once, here; if that field is null, the
            // list shows nothing.
            listView.setAdapter(OrderDetailActivity.foundProductsAdapter);
        } else {
            listView.setAdapter(ReviewOrderActivity.foundReviewProductsAdapter);

        }
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}

/*
 * Shows the products of an order that were not found, on either the detail screen or the review
 * screen. The choice is a boolean passed to the constructor and kept in the arguments bundle.
 * After inflating the layout, onCreateView reads the boolean back and applies the pager direction.
 * It then points the list at a static adapter owned by the matching activity.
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
public class NotFoundProductsFragment extends Fragment {

    ListView listView;
    /**
     * Selects between the order detail and review adapters; onCreateView reads it back from the
     * arguments, also when the empty constructor is used.
     */
    boolean itemDetail;

    /**
     * Lets the framework rebuild the fragment; the arguments bundle set earlier is restored
     * alongside it.
     */
    public NotFoundProductsFragment() {
        // empty
    }

    @SuppressLint("ValidFragment")
    public NotFoundProductsFragment(boolean itemDetail) {
        // Putting the flag in the arguments instead of only the field lets it outlive re-creation.
        Bundle args = new Bundle();
        args.putBoolean("itemDetail", itemDetail);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_not_found_products, container, false);
        // Relies on arguments being present; without them getArguments is null and the call fails.
        itemDetail = getArguments().getBoolean("itemDetail");
        Tools.setViewPagerDirection(v);
        listView = v.findViewById(R.id.listview_not_fuond);
        if (itemDetail) {
            // The list is bound once, to the adapter the static field references at this moment.
            listView.setAdapter(OrderDetailActivity.notFoundProductsAdapter);
        } else {
            listView.setAdapter(ReviewOrderActivity.notFoundReviewProductsAdapter);

        }
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}

/*
 * Shows one product list page for an order, either on the order detail screen or the review
 * screen. The constructor stores a flag in the arguments bundle. onCreateView inflates the layout,
 * reads the flag back, applies the pager direction and attaches an adapter. The adapter comes from
 * a static field on one of two activities.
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
public class AllProductsFragment extends Fragment {

    ListView listView;
    /**
     * Picks the adapter in onCreateView, which reads it back from the arguments; false selects the
     * review screen's list.
     */
    boolean itemDetail;

    /**
     * The framework re-creates fragments through this constructor and restores their arguments, so
     * the flag survives.
     */
    public AllProductsFragment() {
        // empty
    }

    @SuppressLint("ValidFragment")
    public AllProductsFragment(boolean itemDetail) {
        // The flag is kept in the arguments rather than only in the field, so a re-created
        // instance still has it.
        Bundle args = new Bundle();
        args.putBoolean("itemDetail", itemDetail);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_all_products, container, false);
        // Needs an arguments bundle: if this fragment is built with the empty constructor and
        // never given arguments, getArguments returns null and this line throws.
        itemDetail = getArguments().getBoolean("itemDetail");
        Tools.setViewPagerDirection(v);
        listView = v.findViewById(R.id.listview_all_products);
        if (itemDetail) {
            // The list gets whatever adapter the static field holds now; assigning a new adapter
            // to that field later does not reach this list.
            listView.setAdapter(OrderDetailActivity.allProductsAdapter);
        } else {
            listView.setAdapter(ReviewOrderActivity.allReviewProductsAdapter);

        }
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}

/*
 * Shows the shopped products split into all, found and not-found tabs, then starts the receipt
 * flow with ReceiptPictureActivity. Its three list adapters wrap the static product lists held by
 * OrderDetailActivity and are kept in public static fields. The tab titles show the size of each
 * list. Tab selection and ViewPager page are kept in step in both directions, and a call button
 * dials the customer when the order has a phone number.
 */
package com.calberen.captain.activities.order.shopping_order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.tabs.TabLayout;
import com.calberen.captain.R;
import com.calberen.captain.adapters.ProductsViewPagerAdapter;
import com.calberen.captain.adapters.ReviewProductsAdapter;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.models.OrderModel;
import com.calberen.captain.utils.Tools;

public class ReviewOrderActivity extends CustomActivity {

    ImageButton backBtn, callBtn;
    MaterialRippleLayout nextBtn;

    TabLayout tabLayout;
    ViewPager viewPager;

    ProductsViewPagerAdapter productsViewPagerAdapter;

    /**
     * Public static so that other classes can reach the adapters; each onCreate replaces all three
     * with new adapters over the current OrderDetailActivity lists.
     */
    public static ReviewProductsAdapter allReviewProductsAdapter;
    public static ReviewProductsAdapter foundReviewProductsAdapter;
    public static ReviewProductsAdapter notFoundReviewProductsAdapter;

    OrderModel orderModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_review_order);

        orderModel = (OrderModel) getIntent().getSerializableExtra("order");

        backBtn = findViewById(R.id.back_btn_review_order);
        callBtn = findViewById(R.id.call_btn_review_order);
        nextBtn = findViewById(R.id.btn_next_review_order);

        /* FOR PRODUCTS TABS */
        tabLayout = findViewById(R.id.tablayout_review_order);
        viewPager = findViewById(R.id.viewpager_review_order);

/*        FOR REVIEW PRODUCTS*/
        allReviewProductsAdapter = new ReviewProductsAdapter(this, OrderDetailActivity.allProductArrayList);
        foundReviewProductsAdapter = new ReviewProductsAdapter(this, OrderDetailActivity.foundProductArrayList);
        notFoundReviewProductsAdapter = new ReviewProductsAdapter(this, OrderDetailActivity.notFoundProductArrayList);


//        Viewpager codes
        productsViewPagerAdapter = new ProductsViewPagerAdapter(getSupportFragmentManager(), false);
        // Swiping updates the selected tab through this listener, while the tab listener below
        // moves the pager when a tab is tapped; together they keep both in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        viewPager.setAdapter(productsViewPagerAdapter);
        viewPager.setCurrentItem(0);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        Tools.setViewPagerDirection(viewPager);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no phone number, or an empty one, the tap does nothing.
                if (orderModel.getOrder_customer_phone() != null && !orderModel.getOrder_customer_phone().isEmpty()) {
                    callTo(orderModel.getOrder_customer_phone());
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the order is forwarded; the receipt path and number are added by the
                // screens that follow.
                Intent intent = new Intent(ReviewOrderActivity.this, ReceiptPictureActivity.class);
                intent.putExtra("order", orderModel);
                startActivity(intent);
            }
        });

        refreshTabs();

    }

    void refreshTabs() {
        // Needs tabs at indexes 0 to 2, because getTabAt returns null for a missing index. Each
        // title is a string resource plus the list size; for example, five products in
        // allProductArrayList give the all-items text followed by " (5)".
        tabLayout.getTabAt(0).setText(getResources().getString(R.string.text_all_items) + " (" + String.valueOf(OrderDetailActivity.allProductArrayList.size()) + ")");
        tabLayout.getTabAt(1).setText(getResources().getString(R.string.text_found) + " (" + String.valueOf(OrderDetailActivity.foundProductArrayList.size()) + ")");
        tabLayout.getTabAt(2).setText(getResources().getString(R.string.text_not_found) + " (" + String.valueOf(OrderDetailActivity.notFoundProductArrayList.size()) + ")");
    }

}

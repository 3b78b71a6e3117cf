package com.calberen.captain.activities.order_history;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calberen.captain.R;
import com.calberen.captain.adapters.OrderHistoryAdapter;
import com.calberen.captain.adapters.OrderHistoryViewPagerAdapter;
import com.calberen.captain.models.OrderHistoryModel;
import com.calberen.captain.utils.Tools;

import java.util.ArrayList;

/**
 * Hosts the today, yesterday, week, month and year tabs of the order history. The lists, adapters
 * and loading flags are static so the tab pages (OrderHistoryFragment) can share them; all of it
 * is reset each time this screen is created.
 */
public class OrderHistoryActivity extends AppCompatActivity {

    // a page request has been made for the tab
    public static boolean loading_started_today, loading_started_yesterday, loading_started_this_week,
            loading_started_this_month, loading_started_this_year;

    // the server has no more rows for the tab
    public static boolean loading_completed_today, loading_completed_yesterday, loading_completed_this_week,
            loading_completed_this_month, loading_completed_this_year;

    // a page request is in flight for the tab
    public static boolean flag_loading_today, flag_loading_yesterday, flag_loading_this_week,
            flag_loading_this_month, flag_loading_this_year;

    public static ArrayList<OrderHistoryModel> todayOrderHistoryArrayList, yesterdayOrderHistoryArrayList,
            thisWeekOrderHistoryArrayList, thisMonthOrderHistoryArrayList, thisYearOrderHistoryArrayList;

    public static OrderHistoryAdapter todayOrderHistoryAdapter, yesterdayOrderHistoryAdapter,
            thisWeekOrderHistoryAdapter, thisMonthOrderHistoryAdapter, thisYearOrderHistoryAdapter;

    ImageButton backBtn;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_order_history);

        // Must run before the pager adapter is set, so the pages see fresh lists and cleared flags.
        initStaticData();

        backBtn = findViewById(R.id.back_btn_order_history);
        tabLayout = findViewById(R.id.tablayout_order_history);
        viewPager = findViewById(R.id.viewpager_order_history);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderHistoryActivity.super.onBackPressed();
            }
        });

        // The tabs are declared in the layout; pager swipes move the tab and tab taps move the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setAdapter(new OrderHistoryViewPagerAdapter(getSupportFragmentManager()));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        Tools.setViewPagerDirection(viewPager);
    }

    void initStaticData() {
        loading_started_today = loading_completed_today = flag_loading_today = false;
        loading_started_yesterday = loading_completed_yesterday = flag_loading_yesterday = false;
        loading_started_this_week = loading_completed_this_week = flag_loading_this_week = false;
        loading_started_this_month = loading_completed_this_month = flag_loading_this_month = false;
        loading_started_this_year = loading_completed_this_year = flag_loading_this_year = false;

        todayOrderHistoryArrayList = new ArrayList<>();
        todayOrderHistoryAdapter = new OrderHistoryAdapter(this, todayOrderHistoryArrayList);

        yesterdayOrderHistoryArrayList = new ArrayList<>();
        yesterdayOrderHistoryAdapter = new OrderHistoryAdapter(this, yesterdayOrderHistoryArrayList);

        thisWeekOrderHistoryArrayList = new ArrayList<>();
        thisWeekOrderHistoryAdapter = new OrderHistoryAdapter(this, thisWeekOrderHistoryArrayList);

        thisMonthOrderHistoryArrayList = new ArrayList<>();
        thisMonthOrderHistoryAdapter = new OrderHistoryAdapter(this, thisMonthOrderHistoryArrayList);

        thisYearOrderHistoryArrayList = new ArrayList<>();
        thisYearOrderHistoryAdapter = new OrderHistoryAdapter(this, thisYearOrderHistoryArrayList);
    }
}

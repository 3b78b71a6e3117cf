/*
 * Hosts the earnings screen, a tab strip tied to a pager whose pages come from
 * EarningHistoryViewPagerAdapter, with a header showing the total for the selected period. Almost
 * all state is public static: per-period lists and adapters, total strings, the currency, and
 * three loading flags per period, so code outside this class can read and change it.
 * initStaticData resets all of it each time the view is created, before the pager gets its
 * adapter. Selecting a tab moves the pager and calls setEarningsTotal, which copies the chosen
 * period's total and the tab's label into the header. Because the static view fields are set in
 * onCreateView, setEarningsTotal works only after a view has been created.
 */
package com.calberen.captain.fragments.dashboard.earnings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calberen.captain.R;
import com.calberen.captain.adapters.EarningHistoryViewPagerAdapter;
import com.calberen.captain.adapters.EarningsAdapter;
import com.calberen.captain.models.EarningsModel;
import com.calberen.captain.utils.Tools;

import java.util.ArrayList;

public class DashboardEarningsFragment extends Fragment {

    // variable to set total earnings
    public static TextView titleTotalEarnings, subtitleEarnings, totalEarnings;
    /**
     * Static so the static setEarningsTotal can read the selected position; it holds the TabLayout
     * of the most recently created view.
     */
    static TabLayout tabLayout;
    ViewPager viewPager;

    // string variable for total earnings of each day (today, yesterday etc..)
    public static String todayEarningsTotal, yesterdayEarningsTotal, thisWeekEarningsTotal,
            thisMonthEarningsTotal, thisYearEarningsTotal, earningsCurrency;

    // ---------- - - - - - - - - - - - - -  - - - - - - - - - - - - - - -
    // variable to check if loading started
    public static boolean loading_started_earnings_today, loading_started_earnings_yesterday,
            loading_started_earnings_this_week, loading_started_earnings_this_month,
            loading_started_earnings_this_year;

    // variable to check if loading completed
    public static boolean loading_completed_earnings_today, loading_completed_earnings_yesterday,
            loading_completed_earnings_this_week, loading_completed_earnings_this_month,
            loading_completed_earnings_this_year;

    // varibale to check if loading started again in future if loading completed before
    public static boolean flag_loading_earnings_today, flag_loading_earnings_yesterday,
            flag_loading_earnings_this_week, flag_loading_earnings_this_month,
            flag_loading_earnings_this_year;

    // lists and adapters for all earning transactions
    public static ArrayList<EarningsModel> todayEarningsArrayList, yesterdayEarningsArrayList,
            thisWeekEarningsArrayList, thisMonthEarningsArrayList, thisYearEarningsArrayList;

    /**
     * Each adapter is rebuilt in initStaticData around its period's new list, so a list and its
     * adapter are always replaced together.
     */
    public static EarningsAdapter todayEarningsAdapter, yesterdayEarningsAdapter,
            thisWeekEarningsAdapter, thisMonthEarningsAdapter, thisYearEarningsAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_earnings_dashboard, container, false);
        Tools.setViewPagerDirection(view);

        // Runs before the pager adapter is set, so every period starts with empty lists, totals of
        // "0.0", an empty currency and all flags false, discarding anything left by an earlier
        // instance.
        initStaticData();

        tabLayout = view.findViewById(R.id.tablayout_earnings);

        viewPager = view.findViewById(R.id.viewpager_earnings);

        titleTotalEarnings = view.findViewById(R.id.title_total_earnings);
        subtitleEarnings = view.findViewById(R.id.subtitle_earnings);
        totalEarnings = view.findViewById(R.id.total_earnings);


        // Pages are managed by this fragment's child manager, so they go with the fragment's view.
        EarningHistoryViewPagerAdapter adapter = new EarningHistoryViewPagerAdapter(getChildFragmentManager());

        // Swiping pages moves the tab indicator, while tapping a tab goes through the listener
        // below to move the pager, keeping the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setAdapter(adapter);

        // Selecting a tab moves the pager first and then refreshes the header, which reads the
        // newly selected position.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                viewPager.setCurrentItem(tab.getPosition());
                setEarningsTotal();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        Tools.setViewPagerDirection(viewPager);

        // The first page is chosen here, but the header keeps its layout text until
        // setEarningsTotal runs.
        viewPager.setCurrentItem(0);


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    // METHOD TO SET EARNINGS TOTAL BASED ON CURRENT TAB - - - - - - - - - - - -

    public static void setEarningsTotal() {

        // Writes a debug line with the position, today's total and the currency to standard
        // output.
        System.out.println("position: " + String.valueOf(tabLayout.getSelectedTabPosition()) + todayEarningsTotal + " " + earningsCurrency);
        switch (tabLayout.getSelectedTabPosition()) {

            case 0:
                totalEarnings.setText(todayEarningsTotal + " " + earningsCurrency);
                titleTotalEarnings.setText(todayEarningsTotal + " " + earningsCurrency);
                // The subtitle shows the selected tab's own label, so it follows whatever text the
                // tabs carry.
                subtitleEarnings.setText(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString());
                break;

            case 1:
                totalEarnings.setText(yesterdayEarningsTotal + " " + earningsCurrency);
                titleTotalEarnings.setText(yesterdayEarningsTotal + " " + earningsCurrency);
                subtitleEarnings.setText(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString());
                break;

            case 2:
                totalEarnings.setText(thisWeekEarningsTotal + " " + earningsCurrency);
                titleTotalEarnings.setText(thisWeekEarningsTotal + " " + earningsCurrency);
                subtitleEarnings.setText(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString());
                break;

            case 3:
                totalEarnings.setText(thisMonthEarningsTotal + " " + earningsCurrency);
                titleTotalEarnings.setText(thisMonthEarningsTotal + " " + earningsCurrency);
                subtitleEarnings.setText(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString());
                break;

            case 4:
                totalEarnings.setText(thisYearEarningsTotal + " " + earningsCurrency);
                titleTotalEarnings.setText(thisYearEarningsTotal + " " + earningsCurrency);
                subtitleEarnings.setText(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString());
                break;
        }
    }

    // INITIALIZE ALL STATIC DATA - - - - - - - - - - - - - - - - - -
    void initStaticData() {

        flag_loading_earnings_today = false;
        loading_completed_earnings_today = false;
        loading_started_earnings_today = false;

        flag_loading_earnings_yesterday = false;
        loading_completed_earnings_yesterday = false;
        loading_started_earnings_yesterday = false;

        flag_loading_earnings_this_week = false;
        loading_completed_earnings_this_week = false;
        loading_started_earnings_this_week = false;

        flag_loading_earnings_this_month = false;
        loading_completed_earnings_this_month = false;
        loading_started_earnings_this_month = false;

        flag_loading_earnings_this_year = false;
        loading_completed_earnings_this_year = false;
        loading_started_earnings_this_year = false;

        todayEarningsArrayList = new ArrayList<>();
        todayEarningsAdapter = new EarningsAdapter(getActivity(), todayEarningsArrayList);

        yesterdayEarningsArrayList = new ArrayList<>();
        yesterdayEarningsAdapter = new EarningsAdapter(getActivity(), yesterdayEarningsArrayList);

        thisWeekEarningsArrayList = new ArrayList<>();
        thisWeekEarningsAdapter = new EarningsAdapter(getActivity(), thisWeekEarningsArrayList);

        thisMonthEarningsArrayList = new ArrayList<>();
        thisMonthEarningsAdapter = new EarningsAdapter(getActivity(), thisMonthEarningsArrayList);

        thisYearEarningsArrayList = new ArrayList<>();
        thisYearEarningsAdapter = new EarningsAdapter(getActivity(), thisYearEarningsArrayList);


        // Until the totals are replaced, a header refresh reads "0.0 " followed by the empty
        // currency.
        todayEarningsTotal = "0.0";
        yesterdayEarningsTotal = "0.0";
        thisWeekEarningsTotal = "0.0";
        thisMonthEarningsTotal = "0.0";
        thisYearEarningsTotal = "0.0";
        earningsCurrency = "";

    }
}

/*
 * Fetches a rider's order statistics for the "14" period and shows four counts plus a pager of
 * progress views with tab dots. onCreateView fills the static view fields, wires the arrow buttons
 * and calls callMyStatsApi, which posts form parameters on the app's Volley queue. On success the
 * "data" object is converted to a StatsModel, and loadStats writes the counts, installs the pager
 * adapter, links the dots and finally sets isLoaded. The arrows then move one page at a time, and
 * only while the tab listener has tinted them with the enabled color.
 */
package com.calberen.captain.fragments.my_stats;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.calberen.captain.R;
import com.calberen.captain.adapters.StatsProgressAdapter;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.models.StatsModel;
import com.calberen.captain.utils.Converter;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stats screen for the "14" period, with the same flow as AllTimeStatsFragment. Its static view
 * fields are separate, and they point at the views from this fragment's latest onCreateView until
 * that view is destroyed.
 */
public class LastDaysStatsFragment extends Fragment {
    static TabLayout tabLayout;
    static ImageButton forwardBtn;
    static ImageButton backBtn;
    static ProgressBar myProgressBar;
    static ViewPager viewPager;
    static TextView ordersReceived;
    static TextView ordersAccepted;
    static TextView ordersMissed;
    static TextView ordersDelivered;
    /**
     * Becomes true only at the end of loadStats, which enables the arrow buttons, and false again
     * when the view goes.
     */
    public static boolean isLoaded = false;

    /**
     * Public no-argument constructor, which the system needs to re-create the fragment.
     */
    public LastDaysStatsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_last_days_stats, container, false);
        Tools.setViewPagerDirection(v);
        myProgressBar = v.findViewById(R.id.idProgressBar);
        backBtn = v.findViewById(R.id.arrow_back_lastdays);
        forwardBtn = (ImageButton)v.findViewById(R.id.arrow_forward_lastdays);
        viewPager = (ViewPager)v.findViewById(R.id.viewpager_lastdays);
        tabLayout = v.findViewById(R.id.tabDots_lastdays);
        ordersReceived = v.findViewById(R.id.no_of_order_received_lastdays);
        ordersAccepted = v.findViewById(R.id.no_of_order_accepted_lastdays);
        ordersMissed = v.findViewById(R.id.no_of_order_missed_lastdays);
        ordersDelivered = v.findViewById(R.id.no_of_order_delivered_lastdays);

        // The back arrow acts only when isLoaded is true and its tint list's default color equals
        // color_enabled. Without a tint list the click is ignored, so the tab listener's tints
        // decide whether the arrow works.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(backBtn.getImageTintList() != null && backBtn.getImageTintList().getDefaultColor() == getResources().getColor(R.color.color_enabled) && isLoaded)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });

        forwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(forwardBtn.getImageTintList() != null && forwardBtn.getImageTintList().getDefaultColor() == getResources().getColor(R.color.color_enabled) && isLoaded) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        // myProgressBar was assigned just above, which callMyStatsApi needs because it shows the
        // bar at once. The activity's support fragment manager both hosts the pager's pages and
        // tells the listeners whether the screen is gone.
        callMyStatsApi(getActivity(), "14", String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), getActivity().getSupportFragmentManager());

        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static fields let go of this view, unless a newer view already holds them.
        if (viewPager == getView().findViewById(R.id.viewpager_lastdays)) {
            tabLayout = null;
            forwardBtn = null;
            backBtn = null;
            myProgressBar = null;
            viewPager = null;
            ordersReceived = null;
            ordersAccepted = null;
            ordersMissed = null;
            ordersDelivered = null;
            isLoaded = false;
        }
    }

    /**
     * Only runs when Helper.isNetworkAvailable passes. It shows the progress bar and queues a POST
     * with caching turned off. Volley delivers each listener on the main thread, and each listener
     * hides the bar unless the fragment manager has been destroyed by then.
     */
    public static void callMyStatsApi(Activity context, String time, String rider_id, FragmentManager fragmentManager) {
        if (Helper.isNetworkAvailable(context, true)) {
            myProgressBar.setVisibility(View.VISIBLE);
            String url = AppGlobalConstant.MY_STATS_API_URL;
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A screen closed meanwhile has nothing left to fill.
                    if (fragmentManager.isDestroyed()) {
                        return;
                    }
                    // response
                    try {
                        // Non-JSON text or a missing "data" object ends in the catch, which prints
                        // the error and loads nothing. A null model from Converter is skipped too.
                        JSONObject jObj = new JSONObject(response);
                        JSONObject dataJson = jObj.getJSONObject("data");
                        StatsModel statsModel = Converter.jsonObjectToModelClass(dataJson, StatsModel.class);
                        if (statsModel != null) {
                            loadStats(context, statsModel, fragmentManager);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs whether loading succeeded or the parse failed.
                    myProgressBar.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (fragmentManager.isDestroyed()) {
                        return;
                    }
                    // error
                    NetworkResponse response = error.networkResponse;
                    // No message is shown when the error carries no body, though the bar is still
                    // hidden.
                    if (response != null && response.data != null) {
                        // Uses the platform's default charset.
                        String res = new String(response.data);
                        try {
                            JSONObject res_object = new JSONObject(res);
                            JSONArray errors = res_object.getJSONArray("error");

                            // Shows the "message" of every entry in the "error" array in turn, so
                            // two entries give two messages.
                            for (int i = 0; i < errors.length(); i++) {
                                JSONObject error_object = errors.optJSONObject(i);
                                Helper.errorMessageDisplay(context, error_object.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    myProgressBar.setVisibility(View.GONE);
                }
            }) {

                /**
                 * Passing the request body parameters
                 * */
                @Override
                protected HashMap<String, String> getParams() {
                    // Form fields of the POST. "time" is "14" for this screen, and the language,
                    // city and country values are read at the moment Volley asks for the body.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("time", time);
                    params.put("rider_id", rider_id);
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    return params;
                }

            };

            // Adding request to request queue

            strReq.setShouldCache(false);
            // Adding to the shared queue returns at once; the views are filled when a listener
            // runs.
            MyApplication.getInstance(context).getRequestQueue().add(strReq);
        }
    }

    /**
     * Sets the four count texts, then builds a StatsProgressAdapter from the model and the
     * activity's fragment manager. Swipes move the dots through the page listener, and dot taps
     * move the pager and retint the arrows through the tab listener. isLoaded goes true only after
     * the adapter and tabs are in place.
     */
    static void loadStats(Activity context, StatsModel statsModel, FragmentManager fragmentManager) {
        ordersReceived.setText(String.valueOf(statsModel.getTotal_orders()));
        ordersAccepted.setText(String.valueOf(statsModel.getClaimed_orders()));
        ordersMissed.setText(String.valueOf(statsModel.getMissed_orders()));
        ordersDelivered.setText(String.valueOf(statsModel.getDelivered_orders()));

        StatsProgressAdapter statsProgressAdapter = new StatsProgressAdapter(fragmentManager, context, statsModel);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setAdapter(statsProgressAdapter);
        viewPager.setCurrentItem(0);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                // Page 0 disables back and enables forward, page 2 does the reverse, and page 1
                // enables both, so the arrows cannot step past either end. For example, back on
                // page 2 sets item 1, tab 1 gets selected, and both arrows become enabled.
                // Positions other than 0 to 2 keep the current tints.
                switch (tab.getPosition()) {
                    case 0:
                        backBtn.setImageTintList(context.getResources().getColorStateList(R.color.color_disabled));
                        forwardBtn.setImageTintList(context.getResources().getColorStateList(R.color.color_enabled));
                        break;
                    case 1:
                        backBtn.setImageTintList(context.getResources().getColorStateList(R.color.color_enabled));
                        forwardBtn.setImageTintList(context.getResources().getColorStateList(R.color.color_enabled));
                        break;
                    case 2:
                        backBtn.setImageTintList(context.getResources().getColorStateList(R.color.color_enabled));
                        forwardBtn.setImageTintList(context.getResources().getColorStateList(R.color.color_disabled));
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Creates one dot per adapter page; true makes the tabs follow later adapter changes.
        tabLayout.setupWithViewPager(viewPager, true);
        Tools.setViewPagerDirection(viewPager);
        isLoaded = true;
    }
}

/*
 * Fetches a rider's order statistics for the "all" period and shows them as four counts and a
 * paged set of progress views. onCreateView stores its views in the static fields, wires the arrow
 * buttons and starts callMyStatsApi, which posts form parameters through the app's Volley queue. A
 * successful reply's "data" object becomes a StatsModel, which loadStats puts into the counts, the
 * pager's adapter and the tab dots before it sets isLoaded. The tab listener tints the arrows for
 * each page, and the arrows move the pager only once isLoaded is set and their tint is the enabled
 * color.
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
 * Stats screen for the "all" period. Views are held in static fields so the static request and
 * load methods can reach them, and those methods write to whatever views the latest onCreateView
 * stored. The fields are cleared when that view is destroyed.
 */
public class AllTimeStatsFragment extends Fragment {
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
     * Set true only at the end of loadStats, and false again when the view goes. Until then the
     * arrow buttons do nothing.
     */
    public static boolean isLoaded = false;
    /**
     * Public no-argument constructor, which the system uses when it re-creates the fragment.
     */
    public AllTimeStatsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_all_time_stats, container, false);
        Tools.setViewPagerDirection(v);
        myProgressBar = v.findViewById(R.id.idProgressBar);
        backBtn = v.findViewById(R.id.arrow_back_all_time);
        forwardBtn = (ImageButton)v.findViewById(R.id.arrow_forward_all_time);
        viewPager = (ViewPager)v.findViewById(R.id.viewpager_all_time);
        tabLayout = v.findViewById(R.id.tabDots_all_time);
        ordersReceived = v.findViewById(R.id.no_of_order_received_all_time);
        ordersAccepted = v.findViewById(R.id.no_of_order_accepted_all_time);
        ordersMissed = v.findViewById(R.id.no_of_order_missed_all_time);
        ordersDelivered = v.findViewById(R.id.no_of_order_delivered_all_time);

        // Goes back one page only when the button's tint is the enabled color and loadStats has
        // run. A button with no tint list ignores the click, so the tint set by the tab listener
        // acts as the button's on/off state.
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

        // The request starts while the view is still being built, so myProgressBar must already be
        // assigned above. The activity's fragment manager is used both to drop replies after the
        // screen is gone and to host the pager's pages.
        callMyStatsApi(getActivity(), "all", String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), getActivity().getSupportFragmentManager());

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
        if (viewPager == getView().findViewById(R.id.viewpager_all_time)) {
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
     * Does nothing when Helper.isNetworkAvailable reports no network. Otherwise it shows the
     * progress bar and queues an uncached POST whose listeners Volley runs on the main thread.
     * Both listeners hide the bar again unless the fragment manager was destroyed first, in which
     * case the bar is left as it is.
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
                        // A reply that is not JSON or has no "data" object throws JSONException,
                        // which is only printed, so the counts keep their old text. A null model
                        // is skipped the same way.
                        JSONObject jObj = new JSONObject(response);
                        JSONObject dataJson = jObj.getJSONObject("data");
                        StatsModel statsModel = Converter.jsonObjectToModelClass(dataJson, StatsModel.class);
                        if (statsModel != null) {
                            loadStats(context, statsModel, fragmentManager);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after success and after a parse failure alike.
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
                    // Errors with no response body show no message but still hide the bar.
                    if (response != null && response.data != null) {
                        // Decoded with the platform's default charset.
                        String res = new String(response.data);
                        try {
                            JSONObject res_object = new JSONObject(res);
                            JSONArray errors = res_object.getJSONArray("error");

                            // Each entry of the body's "error" array shows its "message" through
                            // Helper.errorMessageDisplay, so a reply with three entries shows
                            // three messages.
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
                    // Sent as the POST form body. "time" picks the period, here "all", while city
                    // and country come from global settings read when Volley builds the body.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("time", time);
                    params.put("rider_id", rider_id);
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    System.out.println("statsparameters: "+params);
                    return params;
                }

            };

            // Adding request to request queue

            strReq.setShouldCache(false);
            // Queued on the application-wide queue from MyApplication. The call returns at once,
            // and the listeners fill the views later.
            MyApplication.getInstance(context).getRequestQueue().add(strReq);
        }
    }

    /**
     * Writes the four counts, then gives the pager a new StatsProgressAdapter built from the same
     * model. The page listener makes swipes move the tab dots, and the tab listener makes dot taps
     * move the pager and retints the arrows. isLoaded is set last so the arrows stay inert until
     * the pager has its adapter.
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

                // The tints keep the arrows from running past the ends: on page 0 back is
                // disabled, on page 2 forward is disabled, and page 1 enables both. For example,
                // tapping forward on page 0 sets item 1, the dots select tab 1, and this case
                // enables both arrows. Any other position leaves the tints unchanged.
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
        // Builds the dots from the adapter's pages; passing true lets the tabs follow later
        // changes to the adapter.
        tabLayout.setupWithViewPager(viewPager, true);
        Tools.setViewPagerDirection(viewPager);
        isLoaded = true;
    }
}

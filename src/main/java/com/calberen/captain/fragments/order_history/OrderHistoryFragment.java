/*
 * Shows one of five date-range tabs of the order history and pages its rows in from the order
 * history web API, twenty orders per request. onCreateView picks the tab from its arguments, asks
 * for the first page of that range unless it was already requested, and binds the list view to an
 * adapter kept in static fields of OrderHistoryActivity, so rows and paging state outlive each
 * fragment instance. Each load method sends a Volley GET, appends the parsed orders to the shared
 * list and updates three static flags per tab: a request is in flight, the first page was
 * requested, and no more pages remain. The scroll listener reads those flags to ask for the next
 * page when the last row shows, using the number of orders already loaded as the offset. The week,
 * month and year tabs also insert day header rows, which that count leaves out.
 */
package com.calberen.captain.fragments.order_history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.calberen.captain.R;
import com.calberen.captain.activities.order_history.OrderHistoryActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.models.OrderHistoryModel;
import com.calberen.captain.utils.Converter;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryFragment extends Fragment {

    /**
     * Tab index read from the arguments: 0 today, 1 yesterday, 2 this week, 3 this month, 4 this
     * year. Any other value matches no case in either switch, so no request is sent and no adapter
     * is bound.
     */
    int position;
    /**
     * Empty-state view; this class only ever hides it, once the tab has at least one row to show.
     */
    LinearLayout noDataLayout;
    ListView listView;
    /**
     * progressBar covers the first page of a tab and offSetProgressBar each later page;
     * need_offset_loading picks which one a load shows and later hides.
     */
    ProgressBar progressBar, offSetProgressBar;

    /**
     * Day-only pattern used both to build the start and end query dates and to parse the first ten
     * characters of each order date; Locale.ENGLISH keeps the digits and order fixed whatever the
     * device language.
     */
    SimpleDateFormat dateFormat;
    /**
     * Range bounds recomputed from the device clock on every onCreateView. Only their yyyy-MM-dd
     * form is ever used, so the time of day they carry has no effect on the request.
     */
    Date dateToday, dateYesterday, dateThisWeek, dateThisMonth, dateThisYear;

    /**
     * Kept for the fragment framework's re-creation; used on its own it sets no arguments, and
     * onCreateView then finds getArguments() returning null.
     */
    public OrderHistoryFragment() {
    }

    /**
     * The only constructor that sets the tab. It keeps it in the arguments, which the system gives
     * back to an instance it re-creates through the no-argument one.
     */
    public OrderHistoryFragment(int position) {
        Bundle args = new Bundle();
        // The key must match the one onCreateView reads back.
        args.putInt("position", position);
        setArguments(args);
    }

    /**
     * Issues the first page request for this tab only once per app run, guarded by the static
     * loading_started flag, which a failed first page clears. Recreating the view, for example when
     * the pager brings the tab back, otherwise only reattaches the shared adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order_history, container, false);
        // Requires the Bundle set by the one-argument constructor or restored by the system from
        // it; without arguments getArguments() is null here.
        position = getArguments().getInt("position");

        listView = (ListView) view.findViewById(R.id.listview_order_history);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        offSetProgressBar = (ProgressBar) view.findViewById(R.id.offSetProgressOrderHistory);
        noDataLayout = (LinearLayout) view.findViewById(R.id.no_history_data_layout);

        Tools.setViewPagerDirection(view);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        dateToday = Calendar.getInstance().getTime();
        // One day is 1000*60*60*24 = 86,400,000 ms and a week 604,800,000 ms; both stay below the
        // int limit of about 2.1 billion, so the int products do not overflow before being
        // subtracted from the long time.
        dateYesterday = new Date(dateToday.getTime() - (1000 * 60 * 60 * 24));
        dateThisWeek = new Date(dateToday.getTime() - (1000 * 60 * 60 * 24 * 7));
        dateThisMonth = Calendar.getInstance().getTime();
        // Setting the day of month to 1 gives the first day of the current month; the hours and
        // minutes are left as they are, which the date-only format ignores.
        dateThisMonth.setDate(1);
        // Day set to 1 and month set to 0 give January 1 of the current year.
        dateThisYear = Calendar.getInstance().getTime();
        dateThisYear.setDate(1);
        dateThisYear.setMonth(0);


        // Each case follows the same steps: send the first page only if this tab was not started,
        // bind the shared adapter, then show the list if rows already exist from an earlier view.
        // The request is queued before the adapter is set, but Volley delivers its response later
        // on the main thread, so the adapter is in place when rows arrive.
        switch (position) {
            case 0:
                if (!OrderHistoryActivity.loading_started_today) {
                    // Arguments are limit, offset, end date, start date, in that order. Today's
                    // tab passes today for both bounds with offset 0, so the range is the single
                    // current day.
                    loadTodayOrderHistory("20", "0", dateFormat.format(dateToday), dateFormat.format(dateToday), false);
                }
                listView.setAdapter(OrderHistoryActivity.todayOrderHistoryAdapter);
                // The response callbacks are the only other place that hides the no-data layout,
                // and no request is sent for a tab already started, so this check is what shows
                // rows kept from an earlier view of the tab.
                if(OrderHistoryActivity.todayOrderHistoryArrayList.size() > 0){
                    noDataLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if (!OrderHistoryActivity.loading_started_yesterday) {
                    // One day for both bounds again, so the range is just the previous calendar
                    // day.
                    loadYesterdayOrderHistory("20", "0", dateFormat.format(dateYesterday), dateFormat.format(dateYesterday), false);
                }
                listView.setAdapter(OrderHistoryActivity.yesterdayOrderHistoryAdapter);
                if(OrderHistoryActivity.yesterdayOrderHistoryArrayList.size() > 0){
                    noDataLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (!OrderHistoryActivity.loading_started_this_week) {
                    // End is today and start is seven days back, so counting both ends the range
                    // spans eight calendar days.
                    loadThisWeekOrderHistory("20", "0", dateFormat.format(dateToday), dateFormat.format(dateThisWeek), false);
                }
                listView.setAdapter(OrderHistoryActivity.thisWeekOrderHistoryAdapter);
                if(OrderHistoryActivity.thisWeekOrderHistoryArrayList.size() > 0){
                    noDataLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (!OrderHistoryActivity.loading_started_this_month) {
                    // Start is the first of the current month and end is today.
                    loadThisMonthOrderHistory("20", "0", dateFormat.format(dateToday), dateFormat.format(dateThisMonth), false);
                }
                listView.setAdapter(OrderHistoryActivity.thisMonthOrderHistoryAdapter);
                if(OrderHistoryActivity.thisMonthOrderHistoryArrayList.size() > 0){
                    noDataLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                if (!OrderHistoryActivity.loading_started_this_year) {
                    // Start is January 1 of the current year and end is today.
                    loadThisYearOrderHistory("20", "0", dateFormat.format(dateToday), dateFormat.format(dateThisYear), false);
                }
                listView.setAdapter(OrderHistoryActivity.thisYearOrderHistoryAdapter);
                if(OrderHistoryActivity.thisYearOrderHistoryArrayList.size() > 0){
                    noDataLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Set on every view creation because the listener belongs to the newly inflated ListView,
        // while the paging state it reads is static and carries over.
        setScrollListener(position);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        // Adds nothing beyond the base call; all view set-up happens in onCreateView.
        super.onViewCreated(view, savedState);

    }

    /**
     * Loads one page of today's orders into the shared today list. Parameter order is limit,
     * offset, end, start, so callers pass the end date first. need_offset_loading marks a page
     * after the first: it picks the small progress bar and, on error, keeps loading_started_today
     * set so a failed later page never causes the first page to be sent again.
     */
    private void loadTodayOrderHistory(String limit, String offset, String endDate, String startDate, final boolean need_offset_loading) {
        // To check for Network Status connection
        if (Helper.isNetworkAvailable(getActivity().getApplication(), true)) {
            final FragmentActivity context = getActivity();
            // flag_loading_today stops onScroll from sending a second request while this one runs;
            // loading_started_today stops a later onCreateView from sending the first page again.
            OrderHistoryActivity.flag_loading_today = true;
            OrderHistoryActivity.loading_started_today = true;
            if (need_offset_loading){
                offSetProgressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }


            // Path segments are limit, offset and the current user's id, then whatever
            // Helper.getAdditionalParameters returns, then the range as query parameters. Only the
            // end date gets a time of day appended, so the end bound is the last second of that
            // day while the start stays a bare date. Example: today's first page ends in
            // 20/0/<user id>/ followed by the extra parameters and the two dates.
            String url = AppGlobalConstant.GET_ORDER_HISTORY_API_URL + limit + "/" + offset + "/" + String.valueOf(AppGlobalConstant.CURRENT_USER.getId()) + "/" + Helper.getAdditionalParameters() + "&start_date=" + startDate + "&end_date=" + endDate + " 23:59:59";
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    // Declared outside the try so the check below can tell a missing data array,
                    // which leaves it null, from one that parsed; a missing or empty array both
                    // end paging for the tab.
                    JSONArray jsonArray = null;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each order is appended and the adapter notified inside the loop, so
                            // if a later element fails to parse, the orders before it on this page
                            // stay in the list in the order the server sent them.
                            OrderHistoryModel orderHistoryModel = Converter.jsonObjectToModelClass(jsonArray.getJSONObject(i), OrderHistoryModel.class);
                            OrderHistoryActivity.todayOrderHistoryArrayList.add(orderHistoryModel);
                            OrderHistoryActivity.todayOrderHistoryAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty or missing data array marks the last page, and onScroll stops
                    // asking after that. Example: with 20 orders loaded, the request at offset 20
                    // returns an empty array and sets loading_completed_today. A page that parsed
                    // only in part still counts as non-empty here.
                    if (jsonArray == null || jsonArray.length() == 0) {
                        OrderHistoryActivity.loading_completed_today = true;
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    OrderHistoryActivity.flag_loading_today = false;
                    // Hides the same bar that was shown when this request began, chosen by the
                    // same flag.
                    if (need_offset_loading){
                        offSetProgressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Runs when any page fails; clearing the in-flight flag lets onScroll try the
                    // same offset again at the next end-of-list check.
                    OrderHistoryActivity.flag_loading_today = false;
                    if (need_offset_loading){
                        offSetProgressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // Only a failed first page resets loading_started_today, so the next
                        // onCreateView of this tab sends it again; a failed later page leaves it
                        // set and relies on scrolling to retry.
                        OrderHistoryActivity.loading_started_today = false;
                    }

                    // networkResponse is null when no HTTP response came back, for example on a
                    // timeout or lost connection; the tab then stays open for another try.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        // The error body is decoded with the platform default charset.
                        String jsonError = new String(networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonError);
                            // An error body holding an error array with at least one element ends
                            // paging for this tab, even after a failed first page; an empty array
                            // leaves the loop unrun and the tab open. A body without that array,
                            // or not JSON at all, is only logged.
                            JSONArray jsonArray = jsonObject.getJSONArray("error");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArray.optJSONObject(i);
                                OrderHistoryActivity.loading_completed_today = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Disabling request cache
            stringRequest.setShouldCache(false);

            // Adding request to request queue
            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);
        } else {
            // No flags change on this branch, so the tab stays unstarted or open and the next view
            // creation or end-of-list scroll tries again, reaching this message each time the
            // network is still down.
            Helper.messageDisplay(getActivity(), getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * Same flow as the today loader, but on the yesterday list, adapter and flags. That list holds
     * orders only, so its size serves as the next offset.
     */
    private void loadYesterdayOrderHistory(String limit, String offset, String endDate, String startDate, final boolean need_offset_loading) {
        // To check for Network Status connection
        if (Helper.isNetworkAvailable(getActivity().getApplication(), true)) {
            final FragmentActivity context = getActivity();
            OrderHistoryActivity.flag_loading_yesterday = true;
            OrderHistoryActivity.loading_started_yesterday = true;
            if (need_offset_loading){
                offSetProgressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }


            String url = AppGlobalConstant.GET_ORDER_HISTORY_API_URL + limit + "/" + offset + "/" + String.valueOf(AppGlobalConstant.CURRENT_USER.getId()) + "/" + Helper.getAdditionalParameters() + "&start_date=" + startDate + "&end_date=" + endDate + " 23:59:59";
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    JSONArray jsonArray = null;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            OrderHistoryModel orderHistoryModel = Converter.jsonObjectToModelClass(jsonArray.getJSONObject(i), OrderHistoryModel.class);
                            OrderHistoryActivity.yesterdayOrderHistoryArrayList.add(orderHistoryModel);
                            OrderHistoryActivity.yesterdayOrderHistoryAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonArray == null || jsonArray.length() == 0) {
                        OrderHistoryActivity.loading_completed_yesterday = true;
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    OrderHistoryActivity.flag_loading_yesterday = false;
                    if (need_offset_loading){
                        offSetProgressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    OrderHistoryActivity.flag_loading_yesterday = false;
                    if (need_offset_loading){
                        offSetProgressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        OrderHistoryActivity.loading_started_yesterday = false;
                    }

                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonError);
                            JSONArray jsonArray = jsonObject.getJSONArray("error");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArray.optJSONObject(i);
                                OrderHistoryActivity.loading_completed_yesterday = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Disabling request cache
            stringRequest.setShouldCache(false);

            // Adding request to request queue
            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);
        } else {
            Helper.messageDisplay(getActivity(), getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * Same request flow as the today loader, but each order is placed under a per-day section
     * header in the shared this-week list. The next offset counts the orders only, not the header
     * rows.
     */
    private void loadThisWeekOrderHistory(String limit, String offset, String endDate, String startDate, final boolean need_offset_loading) {
        // To check for Network Status connection
        if (Helper.isNetworkAvailable(getActivity().getApplication(), true)) {
            final FragmentActivity context = getActivity();
            OrderHistoryActivity.flag_loading_this_week = true;
            OrderHistoryActivity.loading_started_this_week = true;
            if (need_offset_loading){
                offSetProgressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }


            String url = AppGlobalConstant.GET_ORDER_HISTORY_API_URL + limit + "/" + offset + "/" + String.valueOf(AppGlobalConstant.CURRENT_USER.getId()) + "/" + Helper.getAdditionalParameters() + "&start_date=" + startDate + "&end_date=" + endDate + " 23:59:59";
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    JSONArray jsonArray = null;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            OrderHistoryModel orderHistoryModel = Converter.jsonObjectToModelClass(jsonArray.getJSONObject(i), OrderHistoryModel.class);
                            // The order date must begin with a ten-character yyyy-MM-dd day. A
                            // ParseException on it is caught below, after the orders before it on
                            // this page were already added.
                            Date orderDate = dateFormat.parse(orderHistoryModel.getOrder_date().substring(0, 10));
                            // Header text uses the device's default locale in full style, so it
                            // names the weekday and changes with the language setting; the header
                            // check below compares these strings, not dates.
                            String sectionLineTitle = DateFormat.getDateInstance(DateFormat.FULL).format(orderDate);
                            // Each order carries its day title as well, so the check below can
                            // compare with the last row whether that row is a header or an order.
                            orderHistoryModel.setSectionTitle(sectionLineTitle);
                            // Insert a section header whenever the day changes
                            if (OrderHistoryActivity.thisWeekOrderHistoryArrayList.size() == 0 || OrderHistoryActivity.thisWeekOrderHistoryArrayList.get(OrderHistoryActivity.thisWeekOrderHistoryArrayList.size() - 1).getSectionTitle().compareToIgnoreCase(sectionLineTitle) != 0){
                                // The true argument marks the row as a section, which countOrders
                                // skips through isSection.
                                OrderHistoryActivity.thisWeekOrderHistoryArrayList.add(new OrderHistoryModel(sectionLineTitle, true));
                            }
                            OrderHistoryActivity.thisWeekOrderHistoryArrayList.add(orderHistoryModel);
                            OrderHistoryActivity.thisWeekOrderHistoryAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (jsonArray == null || jsonArray.length() == 0) {
                        OrderHistoryActivity.loading_completed_this_week = true;
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    OrderHistoryActivity.flag_loading_this_week = false;
                    if (need_offset_loading){
                        offSetProgressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    OrderHistoryActivity.flag_loading_this_week = false;
                    if (need_offset_loading){
                        offSetProgressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        OrderHistoryActivity.loading_started_this_week = false;
                    }

                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonError);
                            JSONArray jsonArray = jsonObject.getJSONArray("error");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArray.optJSONObject(i);
                                OrderHistoryActivity.loading_completed_this_week = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Disabling request cache
            stringRequest.setShouldCache(false);

            // Adding request to request queue
            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);
        } else {
            Helper.messageDisplay(getActivity(), getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * Same flow as the week loader, writing to the this-month list, adapter and flags, with day
     * headers inserted the same way.
     */
    private void loadThisMonthOrderHistory(String limit, String offset, String endDate, String startDate, final boolean need_offset_loading) {
        // To check for Network Status connection
        if (Helper.isNetworkAvailable(getActivity().getApplication(), true)) {
            final FragmentActivity context = getActivity();
            OrderHistoryActivity.flag_loading_this_month = true;
            OrderHistoryActivity.loading_started_this_month = true;
            if (need_offset_loading){
                offSetProgressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }


            String url = AppGlobalConstant.GET_ORDER_HISTORY_API_URL + limit + "/" + offset + "/" + String.valueOf(AppGlobalConstant.CURRENT_USER.getId()) + "/" + Helper.getAdditionalParameters() + "&start_date=" + startDate + "&end_date=" + endDate + " 23:59:59";
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    JSONArray jsonArray = null;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            OrderHistoryModel orderHistoryModel = Converter.jsonObjectToModelClass(jsonArray.getJSONObject(i), OrderHistoryModel.class);
                            Date orderDate = dateFormat.parse(orderHistoryModel.getOrder_date().substring(0, 10));
                            String sectionLineTitle = DateFormat.getDateInstance(DateFormat.FULL).format(orderDate);
                            orderHistoryModel.setSectionTitle(sectionLineTitle);
                            // Insert a section header whenever the day changes
                            if (OrderHistoryActivity.thisMonthOrderHistoryArrayList.size() == 0 || OrderHistoryActivity.thisMonthOrderHistoryArrayList.get(OrderHistoryActivity.thisMonthOrderHistoryArrayList.size() - 1).getSectionTitle().compareToIgnoreCase(sectionLineTitle) != 0){
                                OrderHistoryActivity.thisMonthOrderHistoryArrayList.add(new OrderHistoryModel(sectionLineTitle, true));
                            }
                            OrderHistoryActivity.thisMonthOrderHistoryArrayList.add(orderHistoryModel);
                            OrderHistoryActivity.thisMonthOrderHistoryAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (jsonArray == null || jsonArray.length() == 0) {
                        // Ends paging for the month tab only; each tab keeps its own completion
                        // flag.
                        OrderHistoryActivity.loading_completed_this_month = true;
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    OrderHistoryActivity.flag_loading_this_month = false;
                    if (need_offset_loading){
                        offSetProgressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    OrderHistoryActivity.flag_loading_this_month = false;
                    if (need_offset_loading){
                        offSetProgressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        OrderHistoryActivity.loading_started_this_month = false;
                    }

                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonError);
                            JSONArray jsonArray = jsonObject.getJSONArray("error");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArray.optJSONObject(i);
                                OrderHistoryActivity.loading_completed_this_month = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Disabling request cache
            stringRequest.setShouldCache(false);

            // Adding request to request queue
            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);
        } else {
            Helper.messageDisplay(getActivity(), getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * Same flow as the week loader, writing to the this-year list, adapter and flags, with day
     * headers inserted the same way.
     */
    private void loadThisYearOrderHistory(String limit, String offset, String endDate, String startDate, final boolean need_offset_loading) {
        // To check for Network Status connection
        if (Helper.isNetworkAvailable(getActivity().getApplication(), true)) {
            final FragmentActivity context = getActivity();
            OrderHistoryActivity.flag_loading_this_year = true;
            OrderHistoryActivity.loading_started_this_year = true;
            if (need_offset_loading){
                offSetProgressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }


            String url = AppGlobalConstant.GET_ORDER_HISTORY_API_URL + limit + "/" + offset + "/" + String.valueOf(AppGlobalConstant.CURRENT_USER.getId()) + "/" + Helper.getAdditionalParameters() + "&start_date=" + startDate + "&end_date=" + endDate + " 23:59:59";
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    JSONArray jsonArray = null;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            OrderHistoryModel orderHistoryModel = Converter.jsonObjectToModelClass(jsonArray.getJSONObject(i), OrderHistoryModel.class);
                            Date orderDate = dateFormat.parse(orderHistoryModel.getOrder_date().substring(0, 10));
                            String sectionLineTitle = DateFormat.getDateInstance(DateFormat.FULL).format(orderDate);
                            orderHistoryModel.setSectionTitle(sectionLineTitle);
                            // Insert a section header whenever the day changes
                            if (OrderHistoryActivity.thisYearOrderHistoryArrayList.size() == 0 || OrderHistoryActivity.thisYearOrderHistoryArrayList.get(OrderHistoryActivity.thisYearOrderHistoryArrayList.size() - 1).getSectionTitle().compareToIgnoreCase(sectionLineTitle) != 0){
                                OrderHistoryActivity.thisYearOrderHistoryArrayList.add(new OrderHistoryModel(sectionLineTitle, true));
                            }
                            OrderHistoryActivity.thisYearOrderHistoryArrayList.add(orderHistoryModel);
                            OrderHistoryActivity.thisYearOrderHistoryAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (jsonArray == null || jsonArray.length() == 0) {
                        OrderHistoryActivity.loading_completed_this_year = true;
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    OrderHistoryActivity.flag_loading_this_year = false;
                    if (need_offset_loading){
                        offSetProgressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    OrderHistoryActivity.flag_loading_this_year = false;
                    if (need_offset_loading){
                        offSetProgressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        OrderHistoryActivity.loading_started_this_year = false;
                    }

                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonError);
                            JSONArray jsonArray = jsonObject.getJSONArray("error");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArray.optJSONObject(i);
                                OrderHistoryActivity.loading_completed_this_year = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Disabling request cache
            stringRequest.setShouldCache(false);

            // Adding request to request queue
            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);
        } else {
            Helper.messageDisplay(getActivity(), getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * Attaches the end-of-list pager to the current ListView and does nothing if called before
     * onCreateView has found the list. The position is captured by the listener, so each tab's
     * listener only ever pages its own range.
     */
    public void setScrollListener(final int position) {
        if (listView != null) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // Load the next page once the end of the list is reached
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0) {
                        // onScroll fires on every scroll step and layout pass, not once per
                        // gesture, so the flags below are what hold requests to one per page.
                        // Example: 20 rows with rows 12 to 19 visible gives 12 + 8 = 20 and passes
                        // the end test. When all rows fit on screen the test passes without
                        // scrolling, so the next page is requested at once; totalItemCount != 0
                        // keeps an empty list from paging before its first page arrives.
                        switch (position) {
                            case 0:
                                // Both flags must be clear: no request running and the last page
                                // not yet reached. Today's list holds orders only, so its size is
                                // the offset; after one full page it is 20.
                                if (!OrderHistoryActivity.flag_loading_today && !OrderHistoryActivity.loading_completed_today) {
                                    loadTodayOrderHistory("20", String.valueOf(OrderHistoryActivity.todayOrderHistoryArrayList.size()), dateFormat.format(dateToday), dateFormat.format(dateToday), true);
                                }
                                break;
                            case 1:
                                if (!OrderHistoryActivity.flag_loading_yesterday && !OrderHistoryActivity.loading_completed_yesterday) {
                                    loadYesterdayOrderHistory("20", String.valueOf(OrderHistoryActivity.yesterdayOrderHistoryArrayList.size()), dateFormat.format(dateYesterday), dateFormat.format(dateYesterday), true);
                                }
                                break;
                            case 2:
                                if (!OrderHistoryActivity.flag_loading_this_week && !OrderHistoryActivity.loading_completed_this_week) {
                                    // Header rows sit in this list, so the offset comes from
                                    // countOrders. Example: rows header, o1, o2, header, o3 have
                                    // size 5 but give offset 3.
                                    loadThisWeekOrderHistory("20", String.valueOf(countOrders(OrderHistoryActivity.thisWeekOrderHistoryArrayList)), dateFormat.format(dateToday), dateFormat.format(dateThisWeek), true);
                                }
                                break;
                            case 3:
                                if (!OrderHistoryActivity.flag_loading_this_month && !OrderHistoryActivity.loading_completed_this_month) {
                                    loadThisMonthOrderHistory("20", String.valueOf(countOrders(OrderHistoryActivity.thisMonthOrderHistoryArrayList)), dateFormat.format(dateToday), dateFormat.format(dateThisMonth), true);
                                }
                                break;
                            case 4:
                                if (!OrderHistoryActivity.flag_loading_this_year && !OrderHistoryActivity.loading_completed_this_year) {
                                    // The bounds come from the date fields set by the latest
                                    // onCreateView of this instance, so later pages use the same
                                    // range as the first unless the view was re-created since.
                                    loadThisYearOrderHistory("20", String.valueOf(countOrders(OrderHistoryActivity.thisYearOrderHistoryArrayList)), dateFormat.format(dateToday), dateFormat.format(dateThisYear), true);
                                }
                                break;
                        }
                    }
                }
            });
        }
    }

    /** Rows of the list that are orders, not day headers: the offset of the next page. */
    private static int countOrders(ArrayList<OrderHistoryModel> list) {
        // An empty list gives 0, the same offset the first page uses; a list of header, o1, o2
        // gives 2.
        int count = 0;
        for (OrderHistoryModel model : list) {
            if (!model.isSection()) {
                count++;
            }
        }
        return count;
    }
}

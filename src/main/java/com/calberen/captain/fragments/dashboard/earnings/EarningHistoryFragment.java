/*
 * Shows the earnings history for one of five date ranges, picked by position: today, yesterday,
 * the last seven days, the current month and the current year. The row lists, adapters, totals and
 * loading flags for every range are static fields of DashboardEarningsFragment, so they outlive
 * this view, and this fragment both fills and reads them. onCreateView works out the range
 * boundaries, asks for the first page of 20 unless one was already started, binds the shared
 * adapter and installs a scroll listener. That listener asks for the next page when the last row
 * comes into view. Each loader builds a GET URL, stores the returned total and currency, appends
 * rows and updates the flags that stop overlapping requests and end paging. The week, month and
 * year loaders also put a date header row before each new day, so their offsets count only earning
 * rows.
 */
package com.calberen.captain.fragments.dashboard.earnings;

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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.calberen.captain.R;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.models.EarningsModel;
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

/**
 * One instance is used per range tab. Its fields hold only views and dates, which are rebuilt on
 * every onCreateView, while the row data itself lives in DashboardEarningsFragment.
 */
public class EarningHistoryFragment extends Fragment {

    ListView listView;
    LinearLayout noDataLayout;
    /**
     * offSetProgressBar is shown while a later page loads and progressBar while the first page
     * loads; each loader picks one from its isLoadMore argument and hides the same one when the
     * request ends.
     */
    ProgressBar offSetProgressBar, progressBar;
    /**
     * Shared by onCreateView, the loaders and the scroll listener, so all of them format and parse
     * days the same way.
     */
    SimpleDateFormat dateFormat;
    /**
     * Set in onCreateView and reused by the scroll listener, so later pages ask for the same range
     * as the first page even if the clock has since moved on; dateToday is the end of every range.
     */
    Date dateToday, dateYesterday, dateThisWeek, dateThisMonth, dateThisYear;
    /**
     * Index 0 to 4 into the ranges; any other value matches no case in either switch, so no
     * adapter is set and scrolling loads nothing.
     */
    int position;

    /**
     * The system re-creates fragments through this empty constructor. A restored instance reads
     * its position back from the arguments.
     */
    public EarningHistoryFragment() {

    }

    /**
     * Only the arguments bundle carries the index; the position field itself is filled later, in
     * onCreateView.
     */
    public EarningHistoryFragment(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_earning_history, container, false);
        // Needs arguments to be set before the view is created; Bundle.getInt gives 0, the today
        // range, when the "position" key is absent.
        position = getArguments().getInt("position");

        Tools.setViewPagerDirection(root);

        listView = (ListView) root.findViewById(R.id.listview_earning_history);
        offSetProgressBar = (ProgressBar) root.findViewById(R.id.offSetProgressEarningHistory);
        noDataLayout = (LinearLayout) root.findViewById(R.id.no_history_data_layout);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        // This one format both builds the request dates and parses created_at, with Western digits
        // whatever the device's language, in the device's time zone.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        dateToday = Calendar.getInstance().getTime();
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day back from the current moment; only the day
        // part matters, because dateFormat drops the time.
        dateYesterday = new Date(dateToday.getTime() - 24 * 60 * 60 * 1000);
        // 7 * 24 * 60 * 60 * 1000 is 604,800,000, which still fits in an int, so this product does
        // not overflow. The start is seven days before today and the end is today, so the request
        // spans eight calendar dates.
        dateThisWeek = new Date(dateToday.getTime() - 7 * 24 * 60 * 60 * 1000);
        // A fresh Date is taken, not dateToday, because setDate changes the object in place and
        // would also move the end of every range.
        dateThisMonth = Calendar.getInstance().getTime();
        // setDate works on the local-time day of the month, so this gives the first of the current
        // month with the time of day kept.
        dateThisMonth.setDate(1);
        dateThisYear = Calendar.getInstance().getTime();
        // The day is set to 1 before the month, so changing the month can never push the day past
        // the month's length. The result is the first of January of the current year.
        dateThisYear.setDate(1);
        dateThisYear.setMonth(0);


        // Each case follows the same pattern: maybe request page one, bind the shared adapter,
        // then show the list at once if rows from an earlier view are already held.
        switch (position) {
            case 0:

                // loading_started_* stays true once a first page was requested. When this view is
                // re-created, the rows already held are reused instead of page one being requested
                // again and appended a second time. A failed first page clears it, so the page is
                // asked for again here.
                if(!DashboardEarningsFragment.loading_started_earnings_today){
                    // The loaders take (limit, offset, endDate, startDate) in that order, end
                    // before start. For today both dates are the same day, and the loader adds
                    // 23:59:59 to the end so the whole day is covered.
                    loadTodayEarningHistory("20","0",dateFormat.format(dateToday),dateFormat.format(dateToday),false);
                }

                // The adapter is bound whether or not a request was just sent. The response
                // arrives later through the request queue and adds to this same shared list, so
                // the order of these two steps does not matter.
                listView.setAdapter(DashboardEarningsFragment.todayEarningsAdapter);
                // Rows already held from an earlier view make the list visible right away. An
                // empty list keeps the layout's own visibility until a non-empty page arrives.
                if (DashboardEarningsFragment.todayEarningsArrayList.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

                break;
            case 1:
                // Yesterday uses one date for both ends, like today.
                if(!DashboardEarningsFragment.loading_started_earnings_yesterday){
                    loadYesterdayEarningHistory("20","0",dateFormat.format(dateYesterday),dateFormat.format(dateYesterday),false);
                }

                listView.setAdapter(DashboardEarningsFragment.yesterdayEarningsAdapter);
                if (DashboardEarningsFragment.yesterdayEarningsArrayList.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

                break;
            case 2:
                if(!DashboardEarningsFragment.loading_started_earnings_this_week){
                    // Today is passed as the end and dateThisWeek as the start.
                    loadThisWeekEarningHistory("20","0",dateFormat.format(dateToday),dateFormat.format(dateThisWeek),false);
                }

                listView.setAdapter(DashboardEarningsFragment.thisWeekEarningsAdapter);
                if (DashboardEarningsFragment.thisWeekEarningsArrayList.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

                break;
            case 3:
                if(!DashboardEarningsFragment.loading_started_earnings_this_month){
                    // The month range runs from the first of this month to today.
                    loadThisMonthEarningHistory("20","0",dateFormat.format(dateToday),dateFormat.format(dateThisMonth),false);
                }

                listView.setAdapter(DashboardEarningsFragment.thisMonthEarningsAdapter);
                if (DashboardEarningsFragment.thisMonthEarningsArrayList.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

                break;
            case 4:
                if(!DashboardEarningsFragment.loading_started_earnings_this_year){
                    // The year range runs from the first of January to today.
                    loadThisYearEarningHistory("20","0",dateFormat.format(dateToday),dateFormat.format(dateThisYear),false);
                }

                listView.setAdapter(DashboardEarningsFragment.thisYearEarningsAdapter);
                if (DashboardEarningsFragment.thisYearEarningsArrayList.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

                break;
        }
        // Installed after the adapter is bound. The position passed here picks which loader the
        // listener calls.
        setScrollListener(position);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    /**
     * Requests one page of today's earnings and appends it to the shared today list. isLoadMore
     * separates a later page, with its small spinner, from the first page, with the main spinner.
     * When Helper reports no network, only a message is shown and no flag changes, so the next
     * scroll to the end tries again.
     */
    private void loadTodayEarningHistory(String limit, String offset, String endDate, String startDate, final boolean isLoadMore) {
        if (Helper.isNetworkAvailable(getActivity().getApplication(), true)) {
            // Both flags are set before the request is queued. flag_loading stops the scroll
            // listener from sending a second request while this one is pending, and
            // loading_started stops a re-created view from asking for page one again.
            DashboardEarningsFragment.flag_loading_earnings_today = true;
            DashboardEarningsFragment.loading_started_earnings_today = true;
            FragmentActivity context = getActivity();
            if(isLoadMore){
                offSetProgressBar.setVisibility(View.VISIBLE);
            }else {
                progressBar.setVisibility(View.VISIBLE);
            }

            // The path is the base URL, then limit, offset and the current user's id, each
            // followed by a slash. The date parameters are added straight after what
            // Helper.getAdditionalParameters returns. The end day gets " 23:59:59" so the range
            // reaches the last second of that day.
            String url = AppGlobalConstant.GET_EARNINGS_API_URL + limit + "/" + offset + "/" + AppGlobalConstant.CURRENT_USER.getId() + "/" + Helper.getAdditionalParameters() + "&start_date="+ startDate +"&end_date="+ endDate + " 23:59:59";

            // Volley delivers both listeners on the main thread, which is why they can change view
            // visibility and adapters directly.
            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Stays null if the response or its data object fails to parse, and
                            // the check after the try block then treats that failure like an empty
                            // page.
                            JSONArray jsonArray = null;
                            try {
                                JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                                // org.json's optDouble gives NaN for a missing or non-numeric
                                // total, which String.valueOf turns into "NaN".
                                Double total = jsonObject.optDouble("total");
                                String currency = jsonObject.optString("currency");
                                // Each page overwrites the stored total rather than adding to it,
                                // so the value shown is whatever the latest response reports.
                                DashboardEarningsFragment.todayEarningsTotal = String.valueOf(total);
                                System.out.println("today"+DashboardEarningsFragment.todayEarningsTotal);
                                // earningsCurrency is one field shared by all five ranges;
                                // whichever range answered last sets it.
                                DashboardEarningsFragment.earningsCurrency = currency;
                                DashboardEarningsFragment.setEarningsTotal();
                                jsonArray = jsonObject.getJSONArray("earnings");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Converter maps each JSON row onto an EarningsModel, and the
                                    // page-level currency is then stamped on every row.
                                    EarningsModel earningsModel = Converter.jsonObjectToModelClass(jsonArray.getJSONObject(i), EarningsModel.class);
                                    earningsModel.setCurrency(currency);
                                    DashboardEarningsFragment.todayEarningsArrayList.add(earningsModel);
                                    DashboardEarningsFragment.todayEarningsAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // A non-empty page shows the list. An empty page, or a response that
                            // could not be parsed, sets loading_completed so the scroll listener
                            // stops asking. For example, a third page that returns zero rows ends
                            // paging for today.
                            if (jsonArray != null && jsonArray.length() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                DashboardEarningsFragment.loading_completed_earnings_today = true;
                            }


                            // Cleared only after the rows are appended, so the next onScroll sees
                            // the larger item count before another page can be requested.
                            DashboardEarningsFragment.flag_loading_earnings_today = false;
                            if(isLoadMore){
                                offSetProgressBar.setVisibility(View.GONE);
                            }else {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DashboardEarningsFragment.flag_loading_earnings_today = false;
                            if(isLoadMore){
                                offSetProgressBar.setVisibility(View.GONE);
                            }else {
                                // Only a failed first page resets loading_started, so the next
                                // onCreateView for this tab asks for page one again.
                                progressBar.setVisibility(View.GONE);
                                DashboardEarningsFragment.loading_started_earnings_today = false;
                            }
                        }
                    }
            );

            stringRequest.setShouldCache(false);

            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);
        } else {
            Helper.messageDisplay(getActivity(), getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * Same flow as loadTodayEarningHistory, but it writes the yesterday list, adapter, total and
     * flags; these rows get no date headers either.
     */
    private void loadYesterdayEarningHistory(String limit, String offset, String endDate, String startDate, final boolean isLoadMore) {
        if (Helper.isNetworkAvailable(getActivity().getApplication(), true)) {
            DashboardEarningsFragment.flag_loading_earnings_yesterday = true;
            DashboardEarningsFragment.loading_started_earnings_yesterday = true;
            FragmentActivity context = getActivity();
            if(isLoadMore){
                offSetProgressBar.setVisibility(View.VISIBLE);
            }else {
                progressBar.setVisibility(View.VISIBLE);
            }

            String url = AppGlobalConstant.GET_EARNINGS_API_URL + limit + "/" + offset + "/" + AppGlobalConstant.CURRENT_USER.getId() + "/" + Helper.getAdditionalParameters() + "&start_date="+ startDate +"&end_date="+ endDate + " 23:59:59";

            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            JSONArray jsonArray = null;
                            try {
                                JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                                Double total = jsonObject.optDouble("total");
                                String currency = jsonObject.optString("currency");
                                DashboardEarningsFragment.yesterdayEarningsTotal = String.valueOf(total);
                                System.out.println("yesterday"+DashboardEarningsFragment.yesterdayEarningsTotal);
                                DashboardEarningsFragment.earningsCurrency = currency;
                                DashboardEarningsFragment.setEarningsTotal();
                                jsonArray = jsonObject.getJSONArray("earnings");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    EarningsModel earningsModel = Converter.jsonObjectToModelClass(jsonArray.getJSONObject(i), EarningsModel.class);
                                    earningsModel.setCurrency(currency);
                                    DashboardEarningsFragment.yesterdayEarningsArrayList.add(earningsModel);
                                    DashboardEarningsFragment.yesterdayEarningsAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (jsonArray != null && jsonArray.length() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                DashboardEarningsFragment.loading_completed_earnings_yesterday = true;
                            }


                            DashboardEarningsFragment.flag_loading_earnings_yesterday = false;
                            if(isLoadMore){
                                offSetProgressBar.setVisibility(View.GONE);
                            }else {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DashboardEarningsFragment.flag_loading_earnings_yesterday = false;
                            if(isLoadMore){
                                offSetProgressBar.setVisibility(View.GONE);
                            }else {
                                progressBar.setVisibility(View.GONE);
                                DashboardEarningsFragment.loading_started_earnings_yesterday = false;
                            }
                        }
                    }
            );

            stringRequest.setShouldCache(false);

            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);
        } else {
            Helper.messageDisplay(getActivity(), getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * Same flow as the today loader, but every earning is put under a date header row, and the
     * header text comes from the row's created_at.
     */
    private void loadThisWeekEarningHistory(String limit, String offset, String endDate, String startDate, final boolean isLoadMore) {
        if (Helper.isNetworkAvailable(getActivity().getApplication(), true)) {
            DashboardEarningsFragment.flag_loading_earnings_this_week = true;
            DashboardEarningsFragment.loading_started_earnings_this_week = true;
            FragmentActivity context = getActivity();
            if(isLoadMore){
                offSetProgressBar.setVisibility(View.VISIBLE);
            }else {
                progressBar.setVisibility(View.VISIBLE);
            }

            String url = AppGlobalConstant.GET_EARNINGS_API_URL + limit + "/" + offset + "/" + AppGlobalConstant.CURRENT_USER.getId() + "/" + Helper.getAdditionalParameters() + "&start_date="+ startDate +"&end_date="+ endDate + " 23:59:59";

            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            JSONArray jsonArray = null;
                            try {
                                JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                                Double total = jsonObject.optDouble("total");
                                String currency = jsonObject.optString("currency");
                                // Like the other ranges, the week total is replaced by each page's
                                // value, not summed.
                                DashboardEarningsFragment.thisWeekEarningsTotal = String.valueOf(total);
                                DashboardEarningsFragment.earningsCurrency = currency;
                                System.out.println("this week"+DashboardEarningsFragment.thisWeekEarningsTotal);
                                DashboardEarningsFragment.setEarningsTotal();
                                jsonArray = jsonObject.getJSONArray("earnings");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    EarningsModel earningsModel = Converter.jsonObjectToModelClass(jsonArray.getJSONObject(i), EarningsModel.class);
                                    earningsModel.setCurrency(currency);
                                    // parse the date string into Date object
                                    Date date = dateFormat.parse(earningsModel.getCreated_at().substring(0, 10));
                                    // A FULL style date in the device's default locale, with
                                    // weekday, month name, day and year, is used both as the
                                    // header text and as the grouping key.
                                    String line = DateFormat.getDateInstance(DateFormat.FULL).format(date);
                                    earningsModel.setSectionTitle(line);
                                    // A header goes in when the list is empty or when the last
                                    // row's section title differs from this day, ignoring case.
                                    // Rows from days A, A, B give header A, e1, e2, header B, e3.
                                    // Because the last row of the list is checked, a page that
                                    // begins on the same day as the previous page ended adds no
                                    // second header.
                                    if (DashboardEarningsFragment.thisWeekEarningsArrayList.size() == 0 || DashboardEarningsFragment.thisWeekEarningsArrayList.get(DashboardEarningsFragment.thisWeekEarningsArrayList.size() - 1).getSectionTitle().compareToIgnoreCase(line) != 0) {
                                        DashboardEarningsFragment.thisWeekEarningsArrayList.add(new EarningsModel(line, true));
                                    }
                                    // The earning goes after its header, keeping each day's rows
                                    // directly below its title.
                                    DashboardEarningsFragment.thisWeekEarningsArrayList.add(earningsModel);
                                    DashboardEarningsFragment.thisWeekEarningsAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Tests the page's JSON length, not the number of rows added, so
                            // header rows play no part in deciding when paging ends.
                            if (jsonArray != null && jsonArray.length() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                DashboardEarningsFragment.loading_completed_earnings_this_week = true;
                            }


                            DashboardEarningsFragment.flag_loading_earnings_this_week = false;
                            if(isLoadMore){
                                offSetProgressBar.setVisibility(View.GONE);
                            }else {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DashboardEarningsFragment.flag_loading_earnings_this_week = false;
                            if(isLoadMore){
                                offSetProgressBar.setVisibility(View.GONE);
                            }else {
                                progressBar.setVisibility(View.GONE);
                                DashboardEarningsFragment.loading_started_earnings_this_week = false;
                            }
                        }
                    }
            );

            stringRequest.setShouldCache(false);

            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);
        } else {
            Helper.messageDisplay(getActivity(), getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * Same header grouping as loadThisWeekEarningHistory, filling the month list, total and flags.
     */
    private void loadThisMonthEarningHistory(String limit, String offset, String endDate, String startDate,final boolean isLoadMore) {
        if (Helper.isNetworkAvailable(getActivity().getApplication(), true)) {
            DashboardEarningsFragment.flag_loading_earnings_this_month = true;
            DashboardEarningsFragment.loading_started_earnings_this_month = true;
            FragmentActivity context = getActivity();
            if(isLoadMore){
                offSetProgressBar.setVisibility(View.VISIBLE);
            }else {
                progressBar.setVisibility(View.VISIBLE);
            }

            String url = AppGlobalConstant.GET_EARNINGS_API_URL + limit + "/" + offset + "/" + AppGlobalConstant.CURRENT_USER.getId() + "/" + Helper.getAdditionalParameters() + "&start_date="+ startDate +"&end_date="+ endDate + " 23:59:59";

            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            JSONArray jsonArray = null;
                            try {
                                JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                                Double total = jsonObject.optDouble("total");
                                String currency = jsonObject.optString("currency");
                                DashboardEarningsFragment.thisMonthEarningsTotal = String.valueOf(total);
                                DashboardEarningsFragment.earningsCurrency = currency;
                                DashboardEarningsFragment.setEarningsTotal();
                                jsonArray = jsonObject.getJSONArray("earnings");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    EarningsModel earningsModel = Converter.jsonObjectToModelClass(jsonArray.getJSONObject(i), EarningsModel.class);
                                    earningsModel.setCurrency(currency);
                                    // parse the date string into Date object
                                    Date date = dateFormat.parse(earningsModel.getCreated_at().substring(0, 10));
                                    String line = DateFormat.getDateInstance(DateFormat.FULL).format(date);
                                    earningsModel.setSectionTitle(line);
                                    // Headers group the month's rows by day, using the same
                                    // last-row check as the week loader.
                                    if (DashboardEarningsFragment.thisMonthEarningsArrayList.size() == 0 || DashboardEarningsFragment.thisMonthEarningsArrayList.get(DashboardEarningsFragment.thisMonthEarningsArrayList.size() - 1).getSectionTitle().compareToIgnoreCase(line) != 0) {
                                        DashboardEarningsFragment.thisMonthEarningsArrayList.add(new EarningsModel(line, true));
                                    }
                                    DashboardEarningsFragment.thisMonthEarningsArrayList.add(earningsModel);
                                    DashboardEarningsFragment.thisMonthEarningsAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            if (jsonArray != null && jsonArray.length() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                DashboardEarningsFragment.loading_completed_earnings_this_month = true;
                            }


                            DashboardEarningsFragment.flag_loading_earnings_this_month = false;
                            if(isLoadMore){
                                offSetProgressBar.setVisibility(View.GONE);
                            }else {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DashboardEarningsFragment.flag_loading_earnings_this_month = false;
                            if(isLoadMore){
                                offSetProgressBar.setVisibility(View.GONE);
                            }else {
                                progressBar.setVisibility(View.GONE);
                                DashboardEarningsFragment.loading_started_earnings_this_month = false;
                            }
                        }
                    }
            );

            stringRequest.setShouldCache(false);

            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);
        } else {
            Helper.messageDisplay(getActivity(), getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * Same header grouping as loadThisWeekEarningHistory, filling the year list, total and flags.
     */
    private void loadThisYearEarningHistory(String limit, String offset, String endDate, String startDate, final boolean isLoadMore) {
        if (Helper.isNetworkAvailable(getActivity().getApplication(), true)) {
            DashboardEarningsFragment.flag_loading_earnings_this_year = true;
            DashboardEarningsFragment.loading_started_earnings_this_year = true;
            FragmentActivity context = getActivity();
            if(isLoadMore){
                offSetProgressBar.setVisibility(View.VISIBLE);
            }else {
                progressBar.setVisibility(View.VISIBLE);
            }

            String url = AppGlobalConstant.GET_EARNINGS_API_URL + limit + "/" + offset + "/" + AppGlobalConstant.CURRENT_USER.getId() + "/" + Helper.getAdditionalParameters() + "&start_date="+ startDate +"&end_date="+ endDate + " 23:59:59";

            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            JSONArray jsonArray = null;
                            try {
                                JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                                Double total = jsonObject.optDouble("total");
                                String currency = jsonObject.optString("currency");
                                DashboardEarningsFragment.thisYearEarningsTotal = String.valueOf(total);
                                DashboardEarningsFragment.earningsCurrency = currency;
                                DashboardEarningsFragment.setEarningsTotal();
                                jsonArray = jsonObject.getJSONArray("earnings");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    EarningsModel earningsModel = Converter.jsonObjectToModelClass(jsonArray.getJSONObject(i), EarningsModel.class);
                                    earningsModel.setCurrency(currency);
                                    // parse the date string into Date object
                                    Date date = dateFormat.parse(earningsModel.getCreated_at().substring(0, 10));
                                    String line = DateFormat.getDateInstance(DateFormat.FULL).format(date);
                                    earningsModel.setSectionTitle(line);
                                    // Headers group the year's rows by day, using the same
                                    // last-row check as the week loader.
                                    if (DashboardEarningsFragment.thisYearEarningsArrayList.size() == 0 || DashboardEarningsFragment.thisYearEarningsArrayList.get(DashboardEarningsFragment.thisYearEarningsArrayList.size() - 1).getSectionTitle().compareToIgnoreCase(line) != 0) {
                                        DashboardEarningsFragment.thisYearEarningsArrayList.add(new EarningsModel(line, true));
                                    }
                                    DashboardEarningsFragment.thisYearEarningsArrayList.add(earningsModel);
                                    DashboardEarningsFragment.thisYearEarningsAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            if (jsonArray != null && jsonArray.length() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                DashboardEarningsFragment.loading_completed_earnings_this_year = true;
                            }


                            DashboardEarningsFragment.flag_loading_earnings_this_year = false;
                            if(isLoadMore){
                                offSetProgressBar.setVisibility(View.GONE);
                            }else {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DashboardEarningsFragment.flag_loading_earnings_this_year = false;
                            if(isLoadMore){
                                offSetProgressBar.setVisibility(View.GONE);
                            }else {
                                progressBar.setVisibility(View.GONE);
                                DashboardEarningsFragment.loading_started_earnings_this_year = false;
                            }
                        }
                    }
            );

            stringRequest.setShouldCache(false);

            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);
        } else {
            Helper.messageDisplay(getActivity(), getResources().getString(R.string.error_internet_connection));
        }
    }


    /**
     * The position parameter carries the same value as the field and chooses which range's loader
     * and flags the listener uses.
     */
    public void setScrollListener(int position) {

        // listView is only set in onCreateView, so calling this before the view exists installs
        // nothing.
        if (listView != null) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {

                    // True when the last item is on screen. For example, with 20 rows, first
                    // visible 14 and 6 visible, 14 + 6 = 20 fires. onScroll runs many times while
                    // scrolling, so the flag checks below keep it to one request at a time, and
                    // totalItemCount != 0 keeps an empty list from firing.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {

                        switch (position) {
                            case 0:
                                if (!DashboardEarningsFragment.flag_loading_earnings_today && !DashboardEarningsFragment.loading_completed_earnings_today) {
                                    // Today's list holds only earning rows, so its size is the
                                    // offset of the next page; 20 rows held asks for offset 20.
                                    loadTodayEarningHistory("20", String.valueOf(DashboardEarningsFragment.todayEarningsArrayList.size()), dateFormat.format(dateToday), dateFormat.format(dateToday), true);
                                }
                                break;
                            case 1:
                                if (!DashboardEarningsFragment.flag_loading_earnings_yesterday && !DashboardEarningsFragment.loading_completed_earnings_yesterday) {
                                    // Yesterday's list has no headers either, so its size is the
                                    // offset.
                                    loadYesterdayEarningHistory("20", String.valueOf(DashboardEarningsFragment.yesterdayEarningsArrayList.size()), dateFormat.format(dateYesterday), dateFormat.format(dateYesterday), true);
                                }
                                break;
                            case 2:
                                if (!DashboardEarningsFragment.flag_loading_earnings_this_week && !DashboardEarningsFragment.loading_completed_earnings_this_week) {
                                    // The offset counts earning rows only. In the five-row
                                    // example, header A, e1, e2, header B, e3, the next page
                                    // starts at offset 3, not 5.
                                    loadThisWeekEarningHistory("20", String.valueOf(countEarnings(DashboardEarningsFragment.thisWeekEarningsArrayList)), dateFormat.format(dateToday), dateFormat.format(dateThisWeek), true);
                                }
                                break;
                            case 3:
                                if (!DashboardEarningsFragment.flag_loading_earnings_this_month && !DashboardEarningsFragment.loading_completed_earnings_this_month) {
                                    // Header rows are left out of the offset here too, as in the
                                    // week case.
                                    loadThisMonthEarningHistory("20", String.valueOf(countEarnings(DashboardEarningsFragment.thisMonthEarningsArrayList)), dateFormat.format(dateToday), dateFormat.format(dateThisMonth), true);
                                }
                                break;
                            case 4:
                                if (!DashboardEarningsFragment.flag_loading_earnings_this_year && !DashboardEarningsFragment.loading_completed_earnings_this_year) {
                                    // The year list also counts only earning rows for its offset.
                                    loadThisYearEarningHistory("20", String.valueOf(countEarnings(DashboardEarningsFragment.thisYearEarningsArrayList)), dateFormat.format(dateToday), dateFormat.format(dateThisYear), true);
                                }
                                break;
                        }
                    }
                }
            });
        }
    }

    /** Rows of the list that are earnings, not date headers: the offset of the next page. */
    private static int countEarnings(ArrayList<EarningsModel> list) {
        int count = 0;
        for (EarningsModel model : list) {
            // isSection is true for the header rows the week, month and year loaders insert with
            // new EarningsModel(line, true).
            if (!model.isSection()) {
                count++;
            }
        }
        return count;
    }
}

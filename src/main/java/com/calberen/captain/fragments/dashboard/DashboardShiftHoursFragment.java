/*
 * Fetches the current rider's weekly shift from the server and lists one row per weekday.
 * onCreateView binds the views and starts the request. It then wraps the still-empty list in the
 * adapter, and the response handler fills that list. The response adds seven ShiftDayModel rows,
 * Monday to Sunday, and tells the adapter to redraw. The progress bar is visible from the moment
 * the request starts until either listener finishes.
 */
package com.calberen.captain.fragments.dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.calberen.captain.R;
import com.calberen.captain.adapters.ShiftDaysAdapter;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.models.ShiftDayModel;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardShiftHoursFragment extends Fragment {

    ListView listView;
    /**
     * Public and static, so the field holds the adapter of the most recently created view for
     * every instance of this fragment.
     */
    public static ShiftDaysAdapter shiftDaysAdapter;
    ProgressBar progressBar;
    ArrayList<ShiftDayModel> shiftDayArrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_shifthours_dashboard, container, false);

        Tools.setViewPagerDirection(view);

        listView = view.findViewById(R.id.listview_shift_days);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        shiftDayArrayList = new ArrayList<>();
        // The request starts before the adapter exists. This works because Volley delivers the
        // response on the main thread later, after onCreateView has returned and shiftDaysAdapter
        // has been set.
        LoadShiftDays(getActivity());

        shiftDaysAdapter = new ShiftDaysAdapter(getActivity(), shiftDayArrayList);
        listView.setAdapter(shiftDaysAdapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Does nothing when Helper.isNetworkAvailable refuses. Otherwise it appends the shift rows to
     * shiftDayArrayList, which must already exist, and updates the adapter.
     */
    public void LoadShiftDays(final Activity context) {
        if (Helper.isNetworkAvailable(context, true) == true) {

            progressBar.setVisibility(View.VISIBLE);

            String rider_id = String.valueOf(AppGlobalConstant.CURRENT_USER.getId());

            // The rider id is joined directly to the end of the base URL, followed by the text
            // from Helper.getAdditionalParameters. The base URL must therefore end exactly where
            // the id belongs.
            String url = AppGlobalConstant.GET_SHIFT_DAYS + rider_id + Helper.getAdditionalParameters();

            StringRequest myReq = new StringRequest(Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject data = null;
                            try {
                                JSONObject obj = new JSONObject(response);
                                data = obj.getJSONObject("data");

                                // optInt returns 0 for a missing key. So a missing id or a missing
                                // day gives 0 instead of an error, and all seven rows share one
                                // shift id.
                                int shift_id = data.optInt("id");
                                // The list is only appended to, so each call adds seven more rows.
                                // If parsing fails, no rows are added, because
                                // getJSONObject("data") is the only step that can throw.
                                shiftDayArrayList.add(new ShiftDayModel(getActivity(), "Monday", shift_id, data.optInt("monday")));
                                shiftDayArrayList.add(new ShiftDayModel(getActivity(), "Tuesday", shift_id, data.optInt("tuesday")));
                                shiftDayArrayList.add(new ShiftDayModel(getActivity(), "Wednesday", shift_id, data.optInt("wednesday")));
                                shiftDayArrayList.add(new ShiftDayModel(getActivity(), "Thursday", shift_id, data.optInt("thursday")));
                                shiftDayArrayList.add(new ShiftDayModel(getActivity(), "Friday", shift_id, data.optInt("friday")));
                                shiftDayArrayList.add(new ShiftDayModel(getActivity(), "Saturday", shift_id, data.optInt("saturday")));
                                shiftDayArrayList.add(new ShiftDayModel(getActivity(), "Sunday", shift_id, data.optInt("sunday")));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs even after a parse failure, so the list redraws with whatever
                            // rows it already had.
                            shiftDaysAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse != null && networkResponse.data != null) {
                                String jsonError = new String(networkResponse.data);
                                try {

                                    JSONObject errorObject = new JSONObject(jsonError);
                                    JSONArray errorArray = errorObject.getJSONArray("error");

                                    for (int i = 0; i < errorArray.length(); i++) {
                                        JSONObject errorItem = errorArray.optJSONObject(i);

                                        String message = errorItem.optString("message");

                                        // Shows each server error message in turn.
                                        Helper.successMessageDisplay(context, message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The progress bar is hidden whether or not the error body could be
                            // read.
                            progressBar.setVisibility(View.GONE);
                        }
                    });

            // Keeps Volley from storing the response, so each load asks the server for the current
            // shift.
            myReq.setShouldCache(false);

            MyApplication.getInstance(context).getRequestQueue().add(myReq);
        }
    }


}

package com.calberen.captain.models;

import android.app.Activity;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.calberen.captain.adapters.ShiftHoursAdapter;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.utils.Converter;
import com.calberen.captain.utils.Helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One weekday row of the shift list: its on/off status, whether its hour panel is open, and its
 * hours, which are loaded from the server on first opening.
 */
public class ShiftDayModel {

    private String name;
    private int shiftId;
    private int status;
    private boolean expanded;
    private boolean hoursLoaded;

    /**
     * The day's hours and their adapter; built here so the row can bind them before they load.
     */
    public ArrayList<PreferredHourModel> hourArrayList;
    public ShiftHoursAdapter shiftHoursAdapter;

    /**
     * name is the English day name ("Monday".."Sunday"), shiftId the rider's shift, status 1 when
     * the day is on.
     */
    public ShiftDayModel(Context context, String name, int shiftId, int status) {
        this.name = name;
        this.shiftId = shiftId;
        this.status = status;
        hourArrayList = new ArrayList<>();
        shiftHoursAdapter = new ShiftHoursAdapter(context, hourArrayList);
    }

    /**
     * Fetches this day's hours (GET myShiftHours/{uid}/{shiftId}/{Day}), replaces the list with
     * them in reply order, refreshes the adapter and marks the hours loaded. Error messages from
     * the server are shown; without a network only the connection message is shown.
     */
    public void LoadHourlyData(final Activity context) {
        if (Helper.isNetworkAvailable(context, true)) {
            String url = AppGlobalConstant.GET_SHIFT_HOURS + AppGlobalConstant.CURRENT_USER.getId()
                    + "/" + shiftId + "/" + name + Helper.getAdditionalParameters();

            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONArray hoursJson = new JSONObject(response).getJSONArray("data");
                                hourArrayList.clear();
                                for (int i = 0; i < hoursJson.length(); i++) {
                                    PreferredHourModel hour = Converter.jsonObjectToModelClass(hoursJson.getJSONObject(i), PreferredHourModel.class);
                                    hourArrayList.add(hour);
                                }
                                hoursLoaded = true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            shiftHoursAdapter.notifyDataSetChanged();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse response = error.networkResponse;
                            if (response != null && response.data != null) {
                                try {
                                    JSONArray errors = new JSONObject(new String(response.data)).getJSONArray("error");
                                    for (int i = 0; i < errors.length(); i++) {
                                        Helper.errorMessageDisplay(context, errors.optJSONObject(i).optString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

            request.setShouldCache(false);
            MyApplication.getInstance(context).getRequestQueue().add(request);
        }
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isHoursLoaded() {
        return hoursLoaded;
    }
}

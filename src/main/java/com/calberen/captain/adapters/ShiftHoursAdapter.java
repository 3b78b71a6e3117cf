/*
 * Binds one day's hour slots to checkbox rows and keeps the day's main checkbox, supplied by the
 * day row through setMainCheckBox, in line with them. Each hour toggle updates the hour model and
 * recomputes whether any hour of the day is on. It then sets the day box to match without firing
 * its listener, re-registers the day box's off listener and posts the hour change along with the
 * derived day status. Turning the day box off from here clears all hours and posts the day off, as
 * the day row does. setMainCheckBox must be called before any hour is toggled, since the toggle
 * handler uses mainCheckBox.
 */
package com.calberen.captain.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.calberen.captain.R;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.models.PreferredHourModel;
import com.calberen.captain.utils.Helper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftHoursAdapter extends ArrayAdapter<PreferredHourModel> {

    Context context;
    /**
     * This is the same list the ArrayAdapter holds. It is kept so the listeners can scan and reset
     * every hour of the day.
     */
    ArrayList<PreferredHourModel> hourArrayList;
    /**
     * The day row's checkbox. The day adapter sets it on each bind, and it is overwritten as rows
     * are recycled.
     */
    public CheckBox mainCheckBox;

    public ShiftHoursAdapter(Context context, ArrayList<PreferredHourModel> hourArrayList)
    {
        // Resource 0 is passed because getView inflates its own row layout.
        super(context,0,hourArrayList);
        this.context = context;
        this.hourArrayList = hourArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_shift_hour, parent, false);
        }

        final PreferredHourModel preferredHour = getItem(position);

        final CheckBox checkBox = convertView.findViewById(R.id.checkbox_item_hour);
        final TextView hourText = convertView.findViewById(R.id.hour_title);
        hourText.setText(preferredHour.getAvailability());

        // Tapping the hour label flips the checkbox, which runs the change listener below just as
        // tapping the box does.
        hourText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        // The listener is cleared before the model's state is restored, so a recycled row's old
        // listener does not post a change for the hour being bound.
        checkBox.setOnCheckedChangeListener(null);

        // Status 1 shows the hour checked with dark text. Any other value shows it unchecked with
        // light text.
        if(preferredHour.getStatus() == 1){
            checkBox.setChecked(true);
            hourText.setTextColor(context.getResources().getColor(R.color.grey_full_dark));
        }
        else{
            checkBox.setChecked(false);
            hourText.setTextColor(context.getResources().getColor(R.color.grey_30));
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                if (isChecked) {
                    hourText.setTextColor(context.getResources().getColor(R.color.grey_full_dark));
                    preferredHour.setStatus(1);
                } else {
                    hourText.setTextColor(context.getResources().getColor(R.color.grey_30));
                    preferredHour.setStatus(0);
                }
                boolean dayStatus = false;

                // The loop stops at the first hour with status 1 by jumping the index to the end.
                // For example, statuses 0,1,0 give dayStatus true after two steps, and all zeros
                // give false.
                for(int i = 0; i < hourArrayList.size(); i++){
                    if(hourArrayList.get(i).getStatus() == 1){
                        dayStatus = true;
                        i = hourArrayList.size();
                    }
                }

                // The day box's listener is removed before setChecked. Otherwise syncing the box
                // from the hours would run the off handler and clear every hour.
                mainCheckBox.setOnCheckedChangeListener(null);
                mainCheckBox.setChecked(dayStatus);

                // The day box is clickable only while some hour is on.
                if(dayStatus) {
                    mainCheckBox.setClickable(true);
                }
                else{
                    mainCheckBox.setClickable(false);
                }

                // This replaces the listener the day row installed. After any hour toggle, the
                // day's off handling comes from this adapter. It clears the hours and posts the
                // day off, taking the day from the hour's model.
                mainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isChecked) {
                            preferredHour.setStatus(0);

                            for (int i = 0; i < hourArrayList.size(); i++) {
                                hourArrayList.get(i).setStatus(0);
                            }
                            notifyDataSetChanged();
                            mainCheckBox.setClickable(false);
                            ChangeDayStatus(context, "0", preferredHour.getDay().toLowerCase());
                        }
                    }
                });

                // The request is sent after the local update, so it carries the new hour status
                // and the day status derived from all hours.
                ChangePreferredHour(context,isChecked, preferredHour, dayStatus);
            }
        });

        return convertView;
    }

    public void setMainCheckBox(CheckBox mainCheckBox) {
        this.mainCheckBox = mainCheckBox;
    }

    /**
     * Posts one hour's status to the hourly availability endpoint, turning isChecked into "1" or
     * "0" and sending the derived day status with it. Without a network connection only a message
     * is shown, and the local models and checkboxes keep the user's change.
     */
    void ChangePreferredHour(final Context context, final boolean isChecked, final PreferredHourModel preferredHourModel, final boolean dayStatus){

        if(Helper.isNetworkAvailable(context,true))
        {
            final ProgressDialog m_ProgressDialog = new ProgressDialog(context, R.style.progress_bar_style);
            m_ProgressDialog.setCancelable(false);

            final String status;

            if(isChecked){
                status = "1";
            }
            else{
                status = "0";
            }

            String req_url = AppGlobalConstant.CHANGE_HOURLY_AVAILABILITY;

            StringRequest postRequest = new StringRequest(Request.Method.POST, req_url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {

                            try
                            {
                                // The success body is parsed as {"data":{"message":...}}. Any
                                // other shape only logs the exception, and the dialog is still
                                // dismissed.
                                JSONObject json = new JSONObject(response);

                                JSONObject jObj = json.getJSONObject("data");

                                String message = jObj.optString("message");

                                if(message.isEmpty()){

                                }
                            }

                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            m_ProgressDialog.dismiss();
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {

                            // A failure body is read as {"error":[{"message":...}]} and each
                            // message is shown in turn. With no body, only the dialog is
                            // dismissed.
                            NetworkResponse response = error.networkResponse;
                            if (response != null && response.data != null) {

                                String json = new String(response.data);

                                try {

                                    JSONObject obj = new JSONObject(json);

                                    JSONArray errorsObj = obj.getJSONArray("error");

                                    for(int i =0; i < errorsObj.length(); i++)
                                    {
                                        JSONObject errorsList = errorsObj.optJSONObject(i);
                                        String errorMessage = errorsList.optString("message");

                                        Helper.errorMessageDisplay(context, errorMessage);

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            m_ProgressDialog.dismiss();
                        }
                    }
            ) {
                @Override
                protected HashMap<String, String> getParams()
                {
                    //Adding parameters to request
                    HashMap<String, String>  params = new HashMap<>();
                    // The slot ids, rider and day all come from the hour model. ChangeDayStatus
                    // below takes the rider from the current user instead.
                    params.put("id", String.valueOf(preferredHourModel.getId()));
                    params.put("availability_id", String.valueOf(preferredHourModel.getRiders_availability_id()));
                    params.put("status", status);
                    // day_status is "1" when any hour of the day is still on after this change.
                    // For example, unchecking the last checked hour sends status "0" and
                    // day_status "0".
                    params.put("day_status", dayStatus ? "1" : "0");
                    params.put("rider_id", String.valueOf(preferredHourModel.getRider_id()));
                    params.put("day", preferredHourModel.getDay());
                    params.put("time", preferredHourModel.getAvailability());
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    return params;
                }
            };

            postRequest.setShouldCache(false);
            MyApplication.getInstance(context).getRequestQueue().add(postRequest);

        }
        else{
            Helper.messageDisplay(context, context.getResources().getString(R.string.error_internet_connection));
        }

    }

    /**
     * Posts a day's new value to the daily availability endpoint, with the day name as field. A
     * non-cancelable progress dialog stays up until either listener dismisses it. Without a
     * network connection only a message is shown.
     */
    void ChangeDayStatus(final Context context, final String new_status, final String day){

        if(Helper.isNetworkAvailable(context,true))
        {
            final ProgressDialog m_ProgressDialog = new ProgressDialog(context, R.style.progress_bar_style);
            m_ProgressDialog.setCancelable(false);
            m_ProgressDialog.show();

            String req_url = AppGlobalConstant.CHANGE_DAILY_AVAILABILITY;

            StringRequest postRequest = new StringRequest(Request.Method.POST, req_url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {

                            try
                            {
                                // Only a {"data":{...}} body parses cleanly. Any other shape logs
                                // the exception before the dialog is dismissed.
                                JSONObject json = new JSONObject(response);

                                JSONObject jObj = json.getJSONObject("data");

                                String message = jObj.optString("message");

                                if(message.isEmpty()){

                                }
                            }

                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            m_ProgressDialog.dismiss();
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {

                            // Each message in an {"error":[...]} body is displayed. With no body,
                            // only the dialog is closed.
                            NetworkResponse response = error.networkResponse;
                            if (response != null && response.data != null) {

                                String json = new String(response.data);

                                try {

                                    JSONObject obj = new JSONObject(json);

                                    JSONArray errorsObj = obj.getJSONArray("error");

                                    for(int i =0; i < errorsObj.length(); i++)
                                    {
                                        JSONObject errorsList = errorsObj.optJSONObject(i);
                                        String errorMessage = errorsList.optString("message");

                                        Helper.errorMessageDisplay(context, errorMessage);

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            m_ProgressDialog.dismiss();
                        }
                    }
            ) {
                @Override
                protected HashMap<String, String> getParams()
                {
                    //Adding parameters to request
                    HashMap<String, String>  params = new HashMap<>();
                    // field is the hour model's day, lowercased by the caller.
                    params.put("field", day);
                    params.put("value", new_status);
                    params.put("rider_id", String.valueOf(AppGlobalConstant.CURRENT_USER.getId()));
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    return params;
                }
            };

            // Caching is turned off for this state-changing request.
            postRequest.setShouldCache(false);
            MyApplication.getInstance(context).getRequestQueue().add(postRequest);

        }
        else{
            Helper.messageDisplay(context, context.getResources().getString(R.string.error_internet_connection));
        }

    }
}

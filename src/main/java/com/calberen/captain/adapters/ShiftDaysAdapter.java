/*
 * Shows one row per weekday with a day checkbox, the day's name and an expandable list of hour
 * slots backed by that day's own hour adapter. The user can only turn the day checkbox off.
 * Touching a checked box unchecks it, which clears every hour of the day in memory, refreshes the
 * hour list and posts the day's off status to the server. Touching an unchecked box shows a hint,
 * loads the hours if needed and expands the panel, so the day is turned on by picking hours.
 * Expansion state and the hours-loaded flag live on each day model rather than on the row view.
 */
package com.calberen.captain.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.calberen.captain.R;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.models.ShiftDayModel;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;
import com.calberen.captain.utils.ViewAnimation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftDaysAdapter extends ArrayAdapter<ShiftDayModel> {

    /**
     * Used as the context for toasts, progress dialogs and loading a day's hours.
     */
    Activity context;

    public ShiftDaysAdapter(Activity context, ArrayList<ShiftDayModel> shiftDayArrayList)
    {
        // Resource 0 is passed because getView inflates its own row layout.
        super(context,0,shiftDayArrayList);
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_shift_day, parent, false);
        }

        final ShiftDayModel shiftDay = getItem(position);

        CheckBox mainBox = (CheckBox) convertView.findViewById(R.id.main_checkbox);
        // The listener is cleared before the model's state is applied. Otherwise binding a
        // recycled row would fire the previous day's listener and post a status change.
        mainBox.setOnCheckedChangeListener(null);

        // Status 1 means the day is on and the box is made clickable. Any other value shows the
        // box unchecked.
        if(shiftDay.getStatus() == 1){
            mainBox.setChecked(true);
            mainBox.setClickable(true);
        }
        else{
            mainBox.setChecked(false);
        }

        mainBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                // Only turning off is handled here. A change to checked is ignored, because
                // ShiftHoursAdapter sets this box from the hour statuses with its listener
                // removed.
                if(!isChecked){
                    shiftDay.setStatus(0);

                    // Each hour is cleared in memory and the hour adapter is notified, so all hour
                    // checkboxes redraw unchecked before the server is told the day is off. The
                    // day name is lowercased to form the request field.
                    for(int i = 0; i < shiftDay.hourArrayList.size(); i++){
                        shiftDay.hourArrayList.get(i).setStatus(0);
                    }
                    shiftDay.shiftHoursAdapter.notifyDataSetChanged();
                    mainBox.setClickable(false);
                    ChangeDayStatus(context, "0", shiftDay.getName().toLowerCase());
                }
            }
        });

            TextView dayName = (TextView) convertView.findViewById(R.id.name_item_day);
            dayName.setText(shiftDay.getName());

            final LinearLayout preferredHourLayout = (LinearLayout) convertView.findViewById(R.id.lyt_expand);
            ListView hourList = (ListView) convertView.findViewById(R.id.listview_hours);
            // Each day model owns its hour adapter. Handing it this row's checkbox lets hour
            // toggles update the day box currently on screen. This has to run on every bind,
            // because rows are recycled across days.
            hourList.setAdapter(shiftDay.shiftHoursAdapter);
            shiftDay.shiftHoursAdapter.setMainCheckBox(mainBox);

            ImageButton button = (ImageButton) convertView.findViewById(R.id.bt_expand);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hours are fetched only when a day that has not been loaded is expanded.
                    // Later toggles reuse the loaded list.
                    if(!(shiftDay.isExpanded()) && !(shiftDay.isHoursLoaded())){
                        shiftDay.LoadHourlyData(context);
                    }
                    // The new state is the opposite of the model's flag. The returned value is
                    // stored back, so the model, the arrow and the panel stay in step.
                    boolean show = toggleLayoutExpand(!shiftDay.isExpanded(), v, preferredHourLayout);
                    shiftDay.setExpanded(show);
                }
            });

        // The touch listener returns true for every event, so the box is never toggled by a normal
        // click. On press-down, an unchecked box only opens the hours. A checked box is unchecked
        // in code, which runs the change listener above.
        mainBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {

                if (e.getAction() == MotionEvent.ACTION_DOWN) {

                    if( !mainBox.isChecked() ){

                        Toast.makeText(context, context.getResources().getString(R.string.text_check_shift_hours), Toast.LENGTH_SHORT).show();

                        if(!(shiftDay.isExpanded()) && !(shiftDay.isHoursLoaded())){
                            shiftDay.LoadHourlyData(context);
                        }

                        // The panel is expanded only if it is collapsed, so pressing an unchecked
                        // box never closes an open panel.
                        if(!(shiftDay.isExpanded())) {
                            boolean show = toggleLayoutExpand(!shiftDay.isExpanded(), button, preferredHourLayout);
                            shiftDay.setExpanded(show);
                        }
                    }
                    else{
                        mainBox.setChecked(false);
                    }
                }
                return true;
            }
        });

        return convertView;
    }

    /**
     * Rotates the arrow on the given view and animates the panel open or closed. It returns the
     * requested state so callers can store it.
     */
    private boolean toggleLayoutExpand(boolean show, View view, View lyt_expand) {
        Tools.toggleArrow(show, view);
        if (show) {
            ViewAnimation.expand(lyt_expand);
        } else {
            ViewAnimation.collapse(lyt_expand);
        }
        return show;
    }

    /**
     * Posts one day's on/off value to the daily availability endpoint, with a non-cancelable
     * progress dialog shown until either listener dismisses it. Without a network connection only
     * a message is shown and nothing is sent. Hour statuses the caller already cleared in memory
     * stay cleared.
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
                                // A success body is expected as {"data":{"message":...}}. Any
                                // other shape only logs the JSONException.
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

                            // The dialog is closed on every success path, including an unparsable
                            // body.
                            m_ProgressDialog.dismiss();
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {

                            // An error body is read as {"error":[{"message":...}]} and each
                            // message is shown in turn. With no body, only the dialog is closed.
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
                // Volley calls getParams when it builds the POST body. The rider, language, city
                // and country values are therefore read from the globals at send time, while day
                // and status were captured when the request was made.
                @Override
                protected HashMap<String, String> getParams()
                {
                    //Adding parameters to request
                    HashMap<String, String>  params = new HashMap<>();
                    // field carries the day name lowercased by the caller. value is "0" from every
                    // call in this class.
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

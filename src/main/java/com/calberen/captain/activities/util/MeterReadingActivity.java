/*
 * Takes a trimmed reading from one text field, rejects an empty one without contacting the server,
 * and posts it with the current user's id and the language, city and country globals. The reply
 * decides whether the screen closes: only a non-empty "data.message" is shown as success and
 * finishes the activity. An empty message or an unparsable reply leaves the screen open with the
 * dialog hidden. Server errors are shown one message each.
 */
package com.calberen.captain.activities.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.calberen.captain.R;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;
import com.calberen.captain.utils.Validation;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the rider submit the vehicle's meter reading, opened from the home drawer. The screen
 * closes once the server confirms.
 */
public class MeterReadingActivity extends CustomActivity {
    ImageButton backBtn;
    TextInputEditText readingEditText;
    MaterialRippleLayout submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_meter_reading);

        backBtn = findViewById(R.id.back_btn_meter_reading);
        readingEditText = findViewById(R.id.reading_meter_reading);
        submitBtn = findViewById(R.id.btn_submit_meter_reading);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeterReadingActivity.super.onBackPressed();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before both the check and the upload, so "  1234 " is sent as "1234".
                String reading = readingEditText.getText().toString().trim();
                // Only emptiness is checked here; the reading is sent as text and any numeric rule
                // is left to the server.
                if (Validation.textValid(reading)) {
                    uploadMeterReading(reading);
                } else {
                    Helper.messageDisplay(MeterReadingActivity.this, getString(R.string.meter_reading_error_empty));
                }
            }
        });
    }

    /**
     * Posts the reading for the current user; the server's message is shown on success.
     */
    private void uploadMeterReading(final String reading) {
        // Offline, nothing is sent and the typed reading stays in the field.
        if (Helper.isNetworkAvailable(MeterReadingActivity.this, true)) {
            final Context context = MeterReadingActivity.this;
            m_ProgressDialog.show();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppGlobalConstant.UPLOAD_METER_READING_API_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Hidden before parsing, so every outcome of a successful reply leaves
                            // the dialog closed.
                            m_ProgressDialog.hide();
                            try {
                                String message = new JSONObject(response).getJSONObject("data").getString("message");
                                // An empty message counts as no confirmation: nothing is shown and
                                // the screen stays open.
                                if (message.length() > 0) {
                                    Helper.successMessageDisplay(context, message);
                                    // Closing returns to the screen that opened this one; the
                                    // message is shown before finish runs.
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            JSONArray errorArray = new JSONObject(new String(error.networkResponse.data)).getJSONArray("error");
                            for (int i = 0; i < errorArray.length(); i++) {
                                Helper.errorMessageDisplay(context, errorArray.optJSONObject(i).optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    m_ProgressDialog.hide();
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    // Read when Volley builds the request body on its worker thread, not when the
                    // button is pressed.
                    params.put("rider_id", String.valueOf(AppGlobalConstant.CURRENT_USER.getId()));
                    params.put("reading", reading);
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    return params;
                }
            };
            // No caching, so every submit goes to the server.
            stringRequest.setShouldCache(false);
            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);
        }
    }
}

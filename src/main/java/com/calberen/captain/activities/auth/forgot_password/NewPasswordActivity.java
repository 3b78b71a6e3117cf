/*
 * Collects a new password for the rider_id received from MobileVerifiedSuccessfullyActivity and
 * posts both to NEW_PASSWORD_API_URL. The update button checks the field with
 * Validation.passwordVerified and only then calls updatePassword. A reply containing a data object
 * opens PasswordResetSuccessfullyActivity and finishes this screen. Server errors are shown one by
 * one from the reply's error array, and the inherited m_ProgressDialog covers the request.
 */
package com.calberen.captain.activities.auth.forgot_password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.android.volley.NetworkResponse;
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

public class NewPasswordActivity extends CustomActivity {

    TextInputEditText newPassword;

    MaterialRippleLayout updateBtn;
    ImageButton backBtn;

    /**
     * Read once in onCreate from the intent. It is null if the extra was missing, and it is sent
     * to the server as it is.
     */
    String rider_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_new_password);

        rider_id = getIntent().getStringExtra("rider_id");

        backBtn = findViewById(R.id.backbtn_new_password);
        newPassword = findViewById(R.id.new_password_field);
        updateBtn = findViewById(R.id.btn_update_new_password);


        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Failing the check sends nothing. An empty field shows error_code_invalid, and a
                // non-empty but invalid one shows error_password.
                if (Validation.passwordVerified(newPassword.getText().toString())) {
                    updatePassword(rider_id, newPassword.getText().toString());
                } else {
                    if (newPassword.getText().length() == 0) {
                        Helper.messageDisplay(NewPasswordActivity.this, getString(R.string.error_code_invalid));
                    } else {
                        Helper.messageDisplay(NewPasswordActivity.this, getResources().getString(R.string.error_password));
                    }

                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewPasswordActivity.super.onBackPressed();
            }
        });


    }

    private void updatePassword(final String rider_id, final String new_password) {
        // Without network, the error_internet_connection message is shown and no request is
        // queued.
        if (Helper.isNetworkAvailable(getApplication(), true)) {
            final Context context = getApplication();


            m_ProgressDialog.show();

            String url = AppGlobalConstant.NEW_PASSWORD_API_URL;
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject dataObject = null;

                        dataObject = new JSONObject(response).getJSONObject("data");
                        // Success only needs a data object that parses, because optString returns
                        // an empty string rather than null when message is absent. A reply without
                        // data throws, skips navigation, and still reaches the dialog hide below.
                        String message = dataObject.optString("message");

                        if (message != null) {
                            Intent intent = new Intent(NewPasswordActivity.this, PasswordResetSuccessfullyActivity.class);
                            startActivity(intent);
                            // Finishing here removes this screen from the back stack, so back from
                            // the success screen does not return to the password form.
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    m_ProgressDialog.hide();
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // When there is no HTTP reply, as on a timeout, the only effect is hiding the
                    // dialog. Otherwise each message in the reply's error array is displayed in
                    // turn.
                    com.android.volley.NetworkResponse response = volleyError.networkResponse;

                    if (response != null && response.data != null) {
                        String errorString = new String(response.data);
                        try {
                            JSONArray errorArray = new JSONObject(errorString).getJSONArray("error");
                            for (int i = 0; i < errorArray.length(); i++) {
                                JSONObject errorItem = errorArray.optJSONObject(i);
                                Helper.errorMessageDisplay(context, errorItem.optString("message"));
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
                    // Sends the new password in plain form with rider_id, plus the same language,
                    // city and country values as the other requests in this flow.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("rider_id", rider_id);
                    params.put("new_password", new_password);
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));


                    return params;
                }
            };
            // Caching is turned off so every update goes to the server and is never answered from
            // Volley's cache.
            stringRequest.setShouldCache(false);

            // Adding request to volley request queue
            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);

        } else
            Helper.messageDisplay(NewPasswordActivity.this, getResources().getString(R.string.error_internet_connection));

    }


}

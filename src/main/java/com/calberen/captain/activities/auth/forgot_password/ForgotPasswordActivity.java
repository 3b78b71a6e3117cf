/*
 * Runs the first step of password recovery. The user picks email or phone, the entry is checked,
 * and a POST to PASSWORD_RESET_API_URL asks the server to start a one-time-code flow. onCreate
 * wires the views and listeners, updateUi sets m_AuthType and which input is enabled, and isValid
 * checks the field that matches m_AuthType. When the reset reply carries an otp_id and also a
 * code, verifyOTP sends them straight on and, on success, opens MobileVerifiedSuccessfullyActivity
 * with the rider_id; with no code, PasswordOTPActivity opens so the user can type it. The
 * inherited m_ProgressDialog is shown before each request and hidden in its callbacks.
 */
package com.calberen.captain.activities.auth.forgot_password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.hbb20.CountryCodePicker;
import com.calberen.captain.R;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.AppSharedPreferences;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;
import com.calberen.captain.utils.Validation;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends CustomActivity implements View.OnClickListener {
 
    RadioButton rbEmail;
    RadioButton rbPhone;
    RadioGroup rgAuthType;
    CountryCodePicker ccpCountry;
    EditText etForgotPasswordPhone;
    LinearLayout llPhone;
    TextInputEditText tiForgotPasswordEmail;
    /**
     * Set to the application context in onCreate. The request methods declare their own local
     * context, so only verifyOTP's no-network branch reads this field.
     */
    Context context;
    /**
     * Holds AUTH_TYPE_EMAIL or AUTH_TYPE_PHONE as set by setAuthTypeEmail or setAuthTypePhone.
     * isValid and the reset button read it to choose which field to check and send. onCreate sets
     * it to email before any click can reach it.
     */
    private String m_AuthType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_forgot_password);

        rbEmail = findViewById(R.id.rb_email);
        rbPhone = findViewById(R.id.rb_phone);
        rgAuthType = findViewById(R.id.rg_auth_type);
        ccpCountry = findViewById(R.id.ccp_country);
        etForgotPasswordPhone = (EditText) findViewById(R.id.et_forgot_password_phone);
        llPhone = findViewById(R.id.ll_phone);
        tiForgotPasswordEmail = findViewById(R.id.ti_forgot_password_email);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backbtn_forgot_password);

        backBtn.setOnClickListener(this);

        // Binding the phone field to the picker lets isValidFullNumber and getFullNumberWithPlus
        // combine the selected country code with the typed digits.
        ccpCountry.registerCarrierNumberEditText(etForgotPasswordPhone);
        ccpCountry.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // When the code matches COUNTRY_CODE_PAKISTAN, the phone field is capped at 10
                // characters. Any other country sets an empty filter array, which removes the cap
                // again. The chosen code is stored each time so that the next launch starts on it.
                if (ccpCountry.getSelectedCountryCode().compareToIgnoreCase(AppGlobalConstant.COUNTRY_CODE_PAKISTAN) == 0) {
                    etForgotPasswordPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

                } else {
                    etForgotPasswordPhone.setFilters(new InputFilter[]{});
                }

                AppSharedPreferences.getInstance(ForgotPasswordActivity.this).storeRecentCountry(ccpCountry.getSelectedCountryCode());
            }
        });

        // Restores the last stored code, which the listener above writes as a numeric phone code
        // and Integer.parseInt turns back into an int. With nothing stored, the picker falls back
        // to phone code 966.
        if (AppSharedPreferences.getInstance(ForgotPasswordActivity.this).getRecentCountry() != null) {
            ccpCountry.setCountryForPhoneCode(Integer.parseInt(AppSharedPreferences.getInstance(ForgotPasswordActivity.this).getRecentCountry()));
        } else {
            ccpCountry.setCountryForPhoneCode(966);

        }
        // Email mode is the starting state, so the phone field and the country picker stay
        // disabled until the phone radio button is checked.
        updateUi(AppGlobalConstant.AUTH_TYPE_EMAIL);

        context = getApplicationContext();

        // Only the two known radio ids change the mode; any other id leaves m_AuthType as it was.
        rgAuthType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_email) {
                    updateUi(AppGlobalConstant.AUTH_TYPE_EMAIL);
                }
                if (i == R.id.rb_phone) {
                    updateUi(AppGlobalConstant.AUTH_TYPE_PHONE);
                }
            }
        });

        MaterialRippleLayout btnResetPassword = findViewById(R.id.btn_reset_password);

        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isValid shows its own message when it fails, so a false result simply ends the
                // click.
                if (isValid()) {

                    // The server gets the literal "email" or "phone" as type. For phone, the key
                    // is the full international number with a leading plus; for example, code 966
                    // with digits 501234567 becomes +966501234567.
                    if (AppGlobalConstant.AUTH_TYPE_EMAIL.equalsIgnoreCase(m_AuthType)) {

                        String user_email = tiForgotPasswordEmail.getText().toString();

                        String type = "email";

                        callForgotPasswordApi(type, user_email);

                    } else {

                        String phoneNo = ccpCountry.getFullNumberWithPlus();

                        String type = "phone";

                        callForgotPasswordApi(type, phoneNo);

                    }

                }
            }
        });
    }

    /**
     * Strings are compared case-insensitively. A value that matches neither AUTH_TYPE constant
     * leaves both the UI and m_AuthType unchanged.
     */
    public void updateUi(String authType) {
        if (authType.equalsIgnoreCase(AppGlobalConstant.AUTH_TYPE_EMAIL)) {
            setAuthTypeEmail();
        } else if (authType.equalsIgnoreCase(AppGlobalConstant.AUTH_TYPE_PHONE)) {
            setAuthTypePhone();
        }

    }

    /**
     * In email mode the picker stops responding to clicks and the phone field is disabled, while
     * the email field is enabled. setAuthTypePhone reverses all three.
     */
    public void setAuthTypeEmail() {

        m_AuthType = AppGlobalConstant.AUTH_TYPE_EMAIL;
        ccpCountry.setCcpClickable(false);
        etForgotPasswordPhone.setEnabled(false);
        tiForgotPasswordEmail.setEnabled(true);
    }

    public void setAuthTypePhone() {

        m_AuthType = AppGlobalConstant.AUTH_TYPE_PHONE;
        ccpCountry.setCcpClickable(true);
        etForgotPasswordPhone.setEnabled(true);
        tiForgotPasswordEmail.setEnabled(false);
    }

    /**
     * Checks only the field for the current m_AuthType. An empty field shows error_code_invalid, a
     * non-empty invalid one shows the email or phone error, and each failure returns false. If
     * m_AuthType matches neither constant, nothing is checked and true is returned.
     */
    public boolean isValid() {

        if (AppGlobalConstant.AUTH_TYPE_EMAIL.equalsIgnoreCase(m_AuthType)) {

            String user_email = tiForgotPasswordEmail.getText().toString();
            if (!Validation.emailVerification(user_email)) {
                if (tiForgotPasswordEmail.getText().length() == 0) {
                    Helper.messageDisplay(ForgotPasswordActivity.this, getString(R.string.error_code_invalid));

                } else {
                    Helper.messageDisplay(ForgotPasswordActivity.this, getResources().getString(R.string.error_email_address));
                }
                return false;
            }

        } else if (AppGlobalConstant.AUTH_TYPE_PHONE.equalsIgnoreCase(m_AuthType)) {
            // Validity comes from the picker's check of the selected country code together with
            // the registered phone field, so the same digits can pass for one country and fail for
            // another.
            if (!ccpCountry.isValidFullNumber()) {
                if (etForgotPasswordPhone.getText().length() == 0) {
                    Helper.messageDisplay(ForgotPasswordActivity.this, getString(R.string.error_code_invalid));

                } else {
                    Helper.messageDisplay(ForgotPasswordActivity.this, getResources().getString(R.string.error_phone));
                }
                return false;
            }

        }
        return true;
    }

    private void sendPasswordResetEmail(String email) {

        Intent intent = new Intent(ForgotPasswordActivity.this, ResetLinkSentActivity.class);
        startActivity(intent);
    }

    /**
     * Does nothing when Helper.isNetworkAvailable returns false. Otherwise it shows the progress
     * dialog and queues a POST whose form fields come from getParams; type and userName are final
     * so the anonymous callbacks can capture them.
     */
    private void callForgotPasswordApi(final String type, final String userName) {
        if (Helper.isNetworkAvailable(getApplication(), true)) {
            final Context context = getApplication();
            m_ProgressDialog.show();

            String url = AppGlobalConstant.PASSWORD_RESET_API_URL;
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // The dialog is hidden first, so every parsing path below leaves it closed.
                    m_ProgressDialog.hide();
                    JSONObject dataObject = null;
                    String message = null;
                    String code = null;
                    String otp_id = null;

                    // Each field is read in its own try block, so a missing code still lets otp_id
                    // and message be handled. A body with no data object makes the whole response
                    // a no-op.
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        dataObject = responseObj.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (dataObject != null) {
                        try {
                            code = dataObject.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            otp_id = dataObject.getString("otp_id");
                            // An empty otp_id skips both branches. A missing otp_id throws into
                            // the catch below and skips navigation, but the message block after it
                            // still runs.
                            if (otp_id.length() > 0) {

                                // A code in the response is verified directly, otherwise the user enters it
                                if (code != null && code.length() > 0) {

                                    verifyOTP(otp_id, code);

                                } else {

                                    // PasswordOTPActivity receives the type, the email or phone
                                    // number as user_name, and the otp_id as id.
                                    Intent intent = new Intent(ForgotPasswordActivity.this, PasswordOTPActivity.class);
                                    intent.putExtra("type", type);
                                    intent.putExtra("user_name", userName);
                                    intent.putExtra("id", otp_id);
                                    startActivity(intent);


                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // A non-empty message is toasted even when verifyOTP or the OTP screen
                            // has already been started above.
                            message = dataObject.getString("message");
                            if (message.length() > 0) {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // networkResponse is null for failures without an HTTP reply, such as a
                    // timeout. In that case no message is shown and only the dialog is hidden.
                    NetworkResponse response = volleyError.networkResponse;

                    if (response != null && response.data != null) {
                        String errorString = new String(response.data);
                        try {
                            // The error body is expected to be an object holding an "error" array,
                            // and the message of each item is shown in turn. A body of any other
                            // shape is only logged.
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
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", type);
                    params.put("key", userName);
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));

                    return params;
                }
            };
            // Caching is turned off so the reply always comes from the server and never from
            // Volley's cache.
            stringRequest.setShouldCache(false);

            // Adding request to volley request queue
            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);

        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the back button is registered with this listener, and it acts like the system back
        // key.
        if (id == R.id.backbtn_forgot_password) {
            super.onBackPressed();
        }
    }

    /**
     * Sends the otp_id and code to PASSWORD_OTP_API_URL. It is called only from the reset reply
     * when the server returned the code itself, so the user skips the code-entry screen.
     */
    private void verifyOTP(final String otpId, final String otp) {
        if (Helper.isNetworkAvailable(getApplication(), true)) {
            final Context context = getApplication();


            m_ProgressDialog.show();

            String url = AppGlobalConstant.PASSWORD_OTP_API_URL;
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject dataObject = null;
                        dataObject = new JSONObject(response).getJSONObject("data");
                        // optString yields an empty string when message is absent, so only a
                        // non-empty message counts as success. optInt gives 0 for a missing
                        // rider_id; a rider_id of 42 is passed on as "42".
                        String message = dataObject.optString("message");
                        String riderId = String.valueOf(dataObject.optInt("rider_id"));
                        if (message.length() > 0) {
                            Intent intent = new Intent(ForgotPasswordActivity.this, MobileVerifiedSuccessfullyActivity.class);
                            intent.putExtra("rider_id", riderId);
                            startActivity(intent);
                            // Finishing here removes the reset form from the back stack before the
                            // success screen opens.
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Hidden after the try block, so the dialog closes whether parsing succeeded
                    // or threw.
                    m_ProgressDialog.hide();
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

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
                    // id and code are the otp_id and code taken from the reset reply.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", otpId);
                    params.put("code", otp);
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));

                    return params;
                }
            };
            stringRequest.setShouldCache(false);

            // Adding request to volley request queue
            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);

        } else
            Helper.messageDisplay(context, getString(R.string.error_code_expire));

    }


}

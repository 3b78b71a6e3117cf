/*
 * Lets the signed-in user change their phone number in two steps. onCreate links a country picker
 * to the phone field and pre-fills the stored phone. It then sets the last chosen country, or code
 * 966. The update button sends the full number with a plus sign and type "p" to the contact-update
 * endpoint through callPhoneUpdateApi. That reply's data carries a token and maybe a code. With
 * both, verifyOTP checks them at once; with only a token, ProfileOTPActivity opens with the type,
 * number and token. A verified change saves the new phone into CURRENT_USER and shared preferences
 * and moves to MobileUpdatedSuccessfullyActivity. m_ProgressDialog is inherited and shown around
 * each request.
 */
package com.calberen.captain.activities.auth.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageButton;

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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the back button; the update button has its own
 * anonymous listener.
 */
public class PhoneUpdateActivity extends CustomActivity implements View.OnClickListener {

    CountryCodePicker ccpCountry;
    TextInputEditText  phone_field ;
    /**
     * Set to the application context in onCreate; the request methods declare a local context of
     * the same name that shadows it.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Tools.setDirections(this);

        setContentView(R.layout.activity_phone_update);

        ccpCountry = findViewById(R.id.ccp_country);

        phone_field = findViewById(R.id.update_phone);

        ImageButton backBtn = findViewById(R.id.backbtn_phone_update);
        backBtn.setOnClickListener(this);

        // Links the field to the picker, so isValidFullNumber and getFullNumberWithPlus combine
        // the field's digits with the selected country code.
        ccpCountry.registerCarrierNumberEditText(phone_field);

        ccpCountry.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {

                // For Pakistan the field is capped at 10 characters; any other country gets an
                // empty filter array, which removes the cap.
                if (ccpCountry.getSelectedCountryCode().compareToIgnoreCase(AppGlobalConstant.COUNTRY_CODE_PAKISTAN) == 0) {

                    phone_field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

                } else {

                    phone_field.setFilters(new InputFilter[]{});
                }

                // Each selection is saved so the next visit restores it through getRecentCountry
                // below.
                AppSharedPreferences.getInstance(PhoneUpdateActivity.this).storeRecentCountry(ccpCountry.getSelectedCountryCode());
            }
        });

        // The stored phone fills the picker first; the country call just below then sets the
        // picker's country to the saved recent one or to 966.
        ccpCountry.setFullNumber(AppGlobalConstant.CURRENT_USER.getPhone());

        if (AppSharedPreferences.getInstance(this).getRecentCountry() != null) {

            // The saved value is the code string from getSelectedCountryCode, such as "92", parsed
            // back to the int the picker expects.
            ccpCountry.setCountryForPhoneCode(Integer.parseInt(AppSharedPreferences.getInstance(this).getRecentCountry()));
        } else {

            ccpCountry.setCountryForPhoneCode(966);
        }

        context = getApplicationContext();
        phone_field.requestFocus();
        MaterialRippleLayout btnPhoneUpdate = findViewById(R.id.btn_phone_update);

        btnPhoneUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty field gets error_code_invalid; a non-empty number the picker rejects
                // gets error_phone.
                if (!ccpCountry.isValidFullNumber()) {

                    if (phone_field.getText().length() == 0) {

                        Helper.messageDisplay(PhoneUpdateActivity.this, getString(R.string.error_code_invalid));

                    } else {

                        Helper.messageDisplay(PhoneUpdateActivity.this, getResources().getString(R.string.error_phone));
                    }
                } else {

                    // The selected country code and the field's digits joined with a leading plus
                    // sign.
                    String fullPhoneNumber = ccpCountry.getFullNumberWithPlus();

                    // Type "p" is sent to the server and carried forward into the OTP step or
                    // screen.
                    callPhoneUpdateApi("p", fullPhoneNumber, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()));
                }

            }
        });

    }

    /**
     * userName holds the full phone number and is sent as "phone"; riderId is sent as "id".
     */
    private void callPhoneUpdateApi(final String type, final String userName, final String riderId) {

        // When no network is reported, nothing is sent and this method shows nothing itself.
        if (Helper.isNetworkAvailable(getApplication(), true)) {

            final Context context = getApplication();

            m_ProgressDialog.show();

            StringRequest sr = new StringRequest(Request.Method.POST, AppGlobalConstant.UPDATE_CONTACT_INFO_API_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // On success the dialog is hidden before parsing; the error path hides
                            // it after parsing.
                            m_ProgressDialog.hide();

                            String code = null;
                            String token;
                            String message;

                            // Stays null when the body is not JSON or lacks data, in which case no
                            // branch below runs.
                            JSONObject result = null;

                            try {

                                JSONObject jsonObj = new JSONObject(response);

                                result = jsonObj.getJSONObject("data");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (result != null) {

                                try {

                                    // Read in its own try so a missing code leaves it null and the
                                    // token step below still runs.
                                    code = result.getString("code");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {

                                    // getString throws when token is absent, skipping navigation;
                                    // the message block below has its own try and still runs.
                                    token = result.getString("token");

                                    if(token.length() > 0) {

                                        if (code != null && code.length() > 0) {

                                            // With a code already in the reply, verification runs
                                            // at once without the user typing it.
                                            verifyOTP(token, code, userName, type);

                                        } else {

                                            // Without a code, the OTP screen receives the token as
                                            // "id" along with the type and number.
                                            Intent intent = new Intent(context, ProfileOTPActivity.class);
                                            intent.putExtra("type", type);
                                            intent.putExtra("user_name", userName);
                                            intent.putExtra("id", token);
                                            startActivity(intent);

                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                try {

                                    // The server message is shown as a success note regardless of
                                    // which token branch ran.
                                    message = result.getString("message");

                                    if(message.length() > 0) {

                                        Helper.successMessageDisplay(context, message);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {


                            NetworkResponse response = error.networkResponse;

                            if (response != null && response.data != null) {

                                String errorString = new String(response.data);

                                try {
                                    JSONObject jsonObject = new JSONObject(errorString);
                                    JSONArray jsonArray = jsonObject.getJSONArray("error");
                                    // Each entry of the "error" array has its message shown; the
                                    // number field is left as typed.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject errorObject = jsonArray.optJSONObject(i);

                                        String message = errorObject.optString("message");
                                        Helper.errorMessageDisplay(context, message);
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
                    params.put("phone", userName);
                    params.put("id", riderId);
                    params.put("language_id",Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));

                    return params;
                }
            };

            // Volley does not cache this response.
            sr.setShouldCache(false);

            MyApplication.getInstance(context).getRequestQueue().add(sr);


        }
    }

    /**
     * id is the token returned by callPhoneUpdateApi; user_name is the full phone number that
     * becomes the user's phone on success.
     */
    private void verifyOTP(final String id, final String code, final String user_name, final String type) {

        if (Helper.isNetworkAvailable(getApplication(), true)) {

            final Context context = getApplication();

            m_ProgressDialog.show();

            StringRequest sr = new StringRequest(Request.Method.POST, AppGlobalConstant.VERIFY_PROFILE_OTP_API_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                JSONObject jsonObj = new JSONObject(response);

                                JSONObject dataObj = jsonObj.getJSONObject("data");

                                // A non-empty message in data is taken as success; any other reply
                                // just hides the dialog.
                                if (dataObj.optString("message").length() > 0) {

                                    // Updates the in-memory user first, then persists that same
                                    // object so later launches see the new phone.
                                    AppGlobalConstant.CURRENT_USER.setPhone(user_name);

                                    AppSharedPreferences.getInstance(context).storeUserDetails(AppGlobalConstant.CURRENT_USER);

                                    Intent intent = new Intent(PhoneUpdateActivity.this, MobileUpdatedSuccessfullyActivity.class);
                                    startActivity(intent);
                                    // Finishing means back from the success screen does not return
                                    // here.
                                    finish();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            m_ProgressDialog.hide();


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {


                            NetworkResponse response = error.networkResponse;

                            if (response != null && response.data != null) {

                                String errorString = new String(response.data);

                                try {
                                    JSONObject jsonObject = new JSONObject(errorString);
                                    JSONArray jsonArray = jsonObject.getJSONArray("error");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject errorObject = jsonArray.optJSONObject(i);

                                        String message = errorObject.optString("message");
                                        Helper.errorMessageDisplay(context, message);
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
                    params.put("username", user_name);
                    params.put("id", id);
                    params.put("code", code);
                    params.put("language_id",Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));

                    return params;
                }
            };

            sr.setShouldCache(false);

            MyApplication.getInstance(context).getRequestQueue().add(sr);

        } else {

            // Only this method has an offline branch; it shows the error_code_expire text.
            Helper.messageDisplay(context, getString(R.string.error_code_expire));
        }
    }

    @Override
    public void onClick(View v) {

        // Only the back button is registered with this listener.
        if (v.getId() == R.id.backbtn_phone_update) {

            super.onBackPressed();
        }
    }
}

/*
 * Validates the two fields, posts them together with the language id from Helper and the city and
 * country code held in AppGlobalConstant, and on a good reply writes the returned session into the
 * AppGlobalConstant statics and into AppSharedPreferences before replacing itself with
 * MainActivity. Registration and the forgotten-password screen are started on top of this one, so
 * Back from them returns here. The progress dialog inherited from CustomActivity is shown before
 * the request is queued and is hidden by whichever listener Volley calls.
 */
package com.calberen.captain.activities.auth.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.calberen.captain.R;
import com.calberen.captain.activities.auth.forgot_password.ForgotPasswordActivity;
import com.calberen.captain.activities.auth.register.RegisterActivity;
import com.calberen.captain.activities.mystats.MainActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.AppSharedPreferences;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.models.UserModel;
import com.calberen.captain.utils.Converter;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;
import com.calberen.captain.utils.Validation;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in with a phone or e-mail and a password. It is the way into the app when no
 * user is saved, and the only way to registration and to the forgotten-password flow.
 */
public class LoginActivity extends CustomActivity {
    /**
     * Read again on every button tap, so the request carries what the fields hold at that moment.
     */
    TextInputEditText userNameEditText, passwordEditText;
    MaterialRippleLayout loginBtn;
    TextView registerTextView, forgotPasswordTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_login);

        userNameEditText = findViewById(R.id.user_name_login);
        passwordEditText = findViewById(R.id.password_login);
        loginBtn = findViewById(R.id.btn_login);
        registerTextView = findViewById(R.id.register_login);
        forgotPasswordTextView = findViewById(R.id.forgot_password_login);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless isValid passes. The user name is trimmed but the password
                // goes out exactly as typed, so leading or trailing spaces in a password are part
                // of it.
                if (isValid()) {
                    callLoginApi(userNameEditText.getText().toString().trim(), passwordEditText.getText().toString());
                }
            }
        });

        registerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without finishing this screen, so registration sits above login on the
                // back stack.
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    /**
     * Both fields must be filled; the server decides whether they match an account.
     */
    public boolean isValid() {
        // Trimmed here just as when sending, so the value checked is the value sent. The password
        // check runs only if this one passes, so at most one message shows per tap.
        if (!Validation.textValid(userNameEditText.getText().toString().trim())) {
            Helper.messageDisplay(LoginActivity.this, getString(R.string.login_error_user_name));
            return false;
        } else if (!Validation.textValid(passwordEditText.getText().toString())) {
            Helper.messageDisplay(LoginActivity.this, getString(R.string.login_error_password));
            return false;
        }
        return true;
    }

    /**
     * Posts the credentials. On success the session (user, token, city, area, country code and
     * currency) is stored and set in the globals, the way MyNotificationOpenedHandler loads it
     * at the next start, and home opens in place of this screen.
     */
    private void callLoginApi(final String userName, final String password) {
        // When this returns false nothing is queued and the dialog is never shown.
        if (Helper.isNetworkAvailable(LoginActivity.this, true)) {
            // Held in a final local so the anonymous listeners can use the activity as a Context.
            final Context context = LoginActivity.this;
            // Shown before queuing; both the success and the error listener hide it.
            m_ProgressDialog.show();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppGlobalConstant.LOGIN_API_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Hidden before parsing, so a reply that fails to parse still leaves
                            // the screen usable.
                            m_ProgressDialog.hide();
                            try {
                                // Expects an object like
                                // {"data":{"token":"…","user":{…},"city_id":3,"area_id":7,"country_code":1,"currency":"…"}}.
                                // A missing key throws JSONException, which is caught below, and
                                // home is not opened.
                                JSONObject data = new JSONObject(response).getJSONObject("data");
                                String token = data.getString("token");
                                UserModel user = Converter.jsonObjectToModelClass(data.getJSONObject("user"), UserModel.class);

                                AppGlobalConstant.CURRENT_USER = user;
                                AppGlobalConstant.AUTH_TOKEN = token;
                                AppGlobalConstant.CITY_ID = data.getInt("city_id");
                                AppGlobalConstant.AREA_ID = data.getInt("area_id");
                                AppGlobalConstant.COUNTRY_CODE = data.getInt("country_code");
                                AppGlobalConstant.DEFAULT_CURRENCY = data.getString("currency");

                                // Preferences are written from the globals just set, so both
                                // stores hold the same session values.
                                AppSharedPreferences preferences = AppSharedPreferences.getInstance(context);
                                preferences.storeUserDetails(user);
                                preferences.storeAuthToken(token);
                                preferences.storeCityId(AppGlobalConstant.CITY_ID);
                                preferences.storeAreaId(AppGlobalConstant.AREA_ID);
                                preferences.storeCountryCode(AppGlobalConstant.COUNTRY_CODE);
                                preferences.storeCurrency(AppGlobalConstant.DEFAULT_CURRENCY);

                                // finish removes login from the stack, so Back from home does not
                                // return here.
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                finish();
                            } catch (JSONException e) {
                                // A malformed reply is only logged; the user stays on this screen
                                // with no message.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Wrong credentials or an unverified account: each server message is shown.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            // Error bodies are read as {"error":[{"message":"…"}, …]}, and each
                            // message is shown in array order.
                            JSONArray errorArray = new JSONObject(new String(error.networkResponse.data)).getJSONArray("error");
                            for (int i = 0; i < errorArray.length(); i++) {
                                Helper.errorMessageDisplay(context, errorArray.optJSONObject(i).optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Also reached when there is no response body, such as on a timeout, and then
                    // the only effect is hiding the dialog.
                    m_ProgressDialog.hide();
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() {
                    // Sent as a form body. city_id and country_code come from whatever the globals
                    // hold at send time, before this login has set them.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("username", userName);
                    params.put("password", password);
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    return params;
                }
            };
            // Keeps Volley from caching the response, so each tap reaches the server.
            stringRequest.setShouldCache(false);
            // Volley delivers both callbacks on the main thread, which is why they can touch views
            // and start activities directly.
            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);
        }
    }
}

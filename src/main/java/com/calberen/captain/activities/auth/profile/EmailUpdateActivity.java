/*
 * Lets the user change their account email and confirm it through a one-time code. The entered
 * address is validated and posted with type "e" to the contact-info update endpoint. The
 * response's "data" holds a "token" and may hold a "code". With a token and no code,
 * ProfileOTPActivity opens so the user can type the code. With both, verifyOTP posts them at once.
 * A successful verification writes the new email into CURRENT_USER, persists it through
 * AppSharedPreferences, and replaces this screen with EmailUpdatedSuccessfullyActivity.
 */
package com.calberen.captain.activities.auth.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.textfield.TextInputEditText;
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

public class EmailUpdateActivity extends CustomActivity implements View.OnClickListener {
    /**
     * The email input, which is read again each time the update button is clicked rather than
     * cached.
     */
    TextInputEditText email_field;
    /**
     * Set to the application context in onCreate. Inside verifyOTP only the no-network branch uses
     * this field; the network branch uses its own local context.
     */
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_email_update);
        email_field = findViewById(R.id.email_update);
        // Prefills the current email, so AppGlobalConstant.CURRENT_USER must already be set before
        // this screen starts, or this call throws a NullPointerException.
        email_field.setText(AppGlobalConstant.CURRENT_USER.getEmail());
        ((ImageButton) findViewById(R.id.backbtn_email_update)).setOnClickListener(this);
        context = this.getApplicationContext();

        email_field.requestFocus();

        ((MaterialRippleLayout) findViewById(R.id.btn_email_update)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value "e" is sent as the "type" form field to both endpoints and is also
                // handed to the OTP screen.
                String type = "e";
                // When validation fails, the message depends on whether anything was typed:
                // non-empty text shows the address error, and an empty field shows the other
                // message.
                if (!Validation.emailVerification(email_field.getText().toString())) {
                    if (email_field.getText().length() != 0) {
                        Helper.messageDisplay(EmailUpdateActivity.this, getResources().getString(R.string.error_email_address));
                    } else {
                        Helper.messageDisplay(EmailUpdateActivity.this, getString(R.string.error_code_invalid));
                    }
                } else {
                    // Holds the entered email despite its name; it is sent as "email" to the
                    // update endpoint and as "username" to the verify endpoint.
                    String user_name = email_field.getText().toString();
                    String id = String.valueOf(AppGlobalConstant.CURRENT_USER.getId());
                    callEmailUpdateApi(type, user_name, id);
                }

            }
        });
    }

    /**
     * Sends the update request only when Helper reports a network, and otherwise does nothing
     * here. The request uses the progress dialog inherited from CustomActivity, which is shown
     * before the request is queued and hidden in both the success and error listeners.
     */
    private void callEmailUpdateApi(final String type, final String userName, final String riderId) {
        if (Helper.isNetworkAvailable(getApplication(), true)) {
            final Context context = getApplication();
            m_ProgressDialog.show();
            String url = AppGlobalConstant.UPDATE_CONTACT_INFO_API_URL;

            StringRequest userRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String res) {
                            // The dialog is hidden first so it goes away on every success path,
                            // including when parsing below fails.
                            m_ProgressDialog.hide();
                            JSONObject data = null;
                            try {
                                // If the body is not JSON or lacks "data", data stays null and the
                                // whole handler does nothing more.
                                data = new JSONObject(res).getJSONObject("data");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (data != null) {
                                // Stays null when "code" is absent; null and empty are both
                                // treated as "no code", which routes to manual entry.
                                String code = null;
                                try {
                                    code = data.getString("code");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // A missing "token" throws into the catch below, so neither
                                    // OTP path runs, but the message block still does because it
                                    // has its own try.
                                    String token = data.getString("token");
                                    if (token.length() > 0) {
                                        // Without a code from the server, the user enters the OTP manually
                                        if (code == null || code.length() <= 0) {
                                            Intent i = new Intent(context, ProfileOTPActivity.class);
                                            i.putExtra("type", type);
                                            i.putExtra("user_name", userName);
                                            // The server token travels to the OTP screen under the
                                            // extra key "id", not "token".
                                            i.putExtra("id", token);
                                            startActivity(i);
                                        } else {
                                            // Example: data {"token":"t1","code":"42"} calls
                                            // verifyOTP("t1","42", email, "e") without showing the
                                            // OTP screen; note the argument order differs from
                                            // this method's own parameters.
                                            verifyOTP(token, code, userName, type);
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Kept in a separate try so a server message is still toasted
                                    // even when the token or code lookups failed.
                                    String message = data.getString("message");
                                    if (message.length() > 0) {
                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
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
                            // Only a response that carries a body is parsed; failures without one,
                            // such as no connection, just hide the dialog.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                String errorString = new String(error.networkResponse.data);
                                JSONObject errorOBJ;
                                try {
                                    errorOBJ = new JSONObject(errorString);
                                    // Expects a body like {"error":[{"message":"..."}]} and shows
                                    // each element's message in turn, so two elements produce two
                                    // messages.
                                    JSONArray errorMsg = errorOBJ.getJSONArray("error");
                                    for (int k = 0; k < errorMsg.length(); k++) {
                                        JSONObject c = errorMsg.optJSONObject(k);
                                        String msg = c.optString("message");
                                        Helper.errorMessageDisplay(context, msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Hidden after any messages are shown, whether or not the error body
                            // parsed.
                            m_ProgressDialog.hide();
                        }
                    }
            ) {
                @Override
                protected HashMap<String, String> getParams() {
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("type", type);
                    param.put("email", userName);
                    param.put("id", riderId);
                    param.put("language_id", Helper.getLanguageId());
                    param.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    param.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    return param;
                }
            };
            // Turns off Volley's response cache so each submit reaches the server.
            userRequest.setShouldCache(false);
            // Queued on the request queue held by the MyApplication singleton; the listeners run
            // on the main thread, so they can touch views directly.
            MyApplication.getInstance(context).getRequestQueue().add(userRequest);
        }
    }

    /**
     * Posts the token (as "id") and the code to the verify endpoint. Success is judged only by a
     * non-empty "message" in the response's "data".
     */
    private void verifyOTP(final String id, final String code, final String user_name, final String type) {
        if (Helper.isNetworkAvailable(getApplication(), true)) {
            final Context context = getApplication();
            m_ProgressDialog.show();
            String url = AppGlobalConstant.VERIFY_PROFILE_OTP_API_URL;

            StringRequest userRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String res) {
                            try {
                                // A parse failure skips the success path, but the dialog is still
                                // hidden below because that call sits outside the try.
                                JSONObject data = new JSONObject(res).getJSONObject("data");
                                String message = data.optString("message");
                                if (message.length() > 0) {
                                    // The in-memory user is updated before it is persisted, so
                                    // storeUserDetails saves the new email.
                                    AppGlobalConstant.CURRENT_USER.setEmail(
                                            user_name
                                    );
                                    AppSharedPreferences.getInstance(context).storeUserDetails(AppGlobalConstant.CURRENT_USER);
                                    // Finishing after starting the success screen removes this
                                    // screen from the back stack.
                                    Intent i = new Intent(EmailUpdateActivity.this, EmailUpdatedSuccessfullyActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // This runs even after finish() on success, so the dialog is closed
                            // before the activity goes away.
                            m_ProgressDialog.hide();

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                String errorString = new String(error.networkResponse.data);
                                JSONObject errorOBJ;
                                try {
                                    errorOBJ = new JSONObject(errorString);
                                    JSONArray errorMsg = errorOBJ.getJSONArray("error");
                                    for (int k = 0; k < errorMsg.length(); k++) {
                                        JSONObject c = errorMsg.optJSONObject(k);
                                        String msg = c.optString("message");
                                        Helper.errorMessageDisplay(context, msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            m_ProgressDialog.hide();
                        }
                    }
            ) {
                @Override
                protected HashMap<String, String> getParams() {
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("type", type);
                    param.put("username", user_name);
                    param.put("id", id);
                    param.put("code", code);
                    param.put("language_id", Helper.getLanguageId());
                    param.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    param.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    return param;
                }
            };
            userRequest.setShouldCache(false);
            MyApplication.getInstance(context).getRequestQueue().add(userRequest);
        } else {
            // The message is shown with the application context stored in the field, because the
            // local context only exists inside the if block.
            Helper.messageDisplay(context, getString(R.string.error_code_expire));

        }
    }
    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so no other view id reaches it.
        if (v.getId() == R.id.backbtn_email_update) {
            super.onBackPressed();
        }
    }
}

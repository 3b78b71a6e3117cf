/*
 * Lets the user edit their first and last name. Both fields are prefilled from CURRENT_USER and
 * checked with Validation.nameVerified. The names are then posted to the edit-profile endpoint
 * with the user's id as "rider_id". A non-empty "message" in the response's "data" counts as
 * success: the names are written into CURRENT_USER, persisted through AppSharedPreferences, and a
 * dialog is shown whose close button leaves the screen. Because the class extends
 * AppCompatActivity rather than CustomActivity, it creates its own progress dialog for each
 * request.
 */
package com.calberen.captain.activities.auth.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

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
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;
import com.calberen.captain.utils.Validation;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NameUpdateActivity extends AppCompatActivity {
    MaterialRippleLayout updateBtn;
    ImageButton backBtn;
    TextInputEditText firstNameEditText, lastNameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_name_update);
        updateBtn = findViewById(R.id.btn_name_update);
        backBtn = findViewById(R.id.backbtn_name_update);
        firstNameEditText = findViewById(R.id.first_name_update);
        lastNameEditText = findViewById(R.id.last_name_update);

        // The prefill dereferences CURRENT_USER unconditionally, so it must be set before this
        // screen opens.
        firstNameEditText.setText(AppGlobalConstant.CURRENT_USER.getFirst_name());
        lastNameEditText.setText(AppGlobalConstant.CURRENT_USER.getLast_name());

        firstNameEditText.requestFocus();


        backBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From inside the anonymous listener, this calls AppCompatActivity's back
                        // handling on this activity.
                        NameUpdateActivity.super.onBackPressed();
                    }
                }
        );

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValid runs first and shows its own message, so a failed check sends no
                // request.
                if (isValid() && AppGlobalConstant.CURRENT_USER != null) {
                    callEditProfileApi(NameUpdateActivity.this,
                            AppGlobalConstant.CURRENT_USER.getPhone(),
                            firstNameEditText.getText().toString(),
                            lastNameEditText.getText().toString(),
                            AppGlobalConstant.CURRENT_USER.getEmail(),
                            String.valueOf(AppGlobalConstant.CURRENT_USER.getId())
                    );
                }

            }
        });
    }

    /**
     * Sends the edit request only when Helper reports a network. A new non-cancelable progress
     * dialog blocks input while the request runs and is dismissed in both listeners.
     */
    private void callEditProfileApi(final Context context, final String phone, final String firstName, final String lastName, final String email, final String rider_id) {
        if (Helper.isNetworkAvailable(context, true)) {
            final ProgressDialog m_ProgressDialog = new ProgressDialog(context, R.style.progress_bar_style);
            m_ProgressDialog.setCancelable(false);
            m_ProgressDialog.show();
            String url = AppGlobalConstant.EDIT_PROFILE_API_URL;

            StringRequest userRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String res) {
                            JSONObject data = null;
                            try {
                                // A parse failure leaves data null, so no user fields change and
                                // the dialog is still dismissed.
                                data = new JSONObject(res).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // A missing "message" throws into the catch; an empty one is
                                // treated as failure, and in both cases nothing is saved.
                                if (data != null && data.getString("message").length() > 0) {
                                    // The in-memory user is updated first so that storeUserDetails
                                    // persists the new names.
                                    AppGlobalConstant.CURRENT_USER.setFirst_name(firstName);
                                    AppGlobalConstant.CURRENT_USER.setLast_name(lastName);
                                    AppSharedPreferences.getInstance(context).storeUserDetails(AppGlobalConstant.CURRENT_USER);
                                    // The activity is passed, not the application context, because
                                    // a Dialog needs an activity window to attach to.
                                    showNameUpdatedDialog(NameUpdateActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            m_ProgressDialog.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only a response that carries a body is parsed, and each
                            // {"message":...} in its "error" array is shown one after another.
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
                            m_ProgressDialog.dismiss();
                        }
                    }
            ) {
                @Override
                protected HashMap<String, String> getParams() {
                    // Only the names, the id (under "rider_id") and the language, city and country
                    // values are sent.
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("first_name", firstName);
                    param.put("last_name", lastName);
                    param.put("rider_id", rider_id);
                    param.put("language_id", Helper.getLanguageId());
                    param.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    param.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));

                    return param;

                }
            };
            // Caching is off so every submit reaches the server.
            userRequest.setShouldCache(false);
            MyApplication.getInstance(context).getRequestQueue().add(userRequest);
        }
    }

    /**
     * Checks the first name, then the last name, and stops at the first failure, so only one
     * message is shown even if both names are invalid.
     */
    public boolean isValid() {
        Context context = NameUpdateActivity.this;

        if (!Validation.nameVerified(firstNameEditText.getText().toString())) {

            Helper.messageDisplay(context, getString(R.string.error_name));
            return false;
        } else if (!Validation.nameVerified(lastNameEditText.getText().toString())) {

            Helper.messageDisplay(context, getString(R.string.error_name));
            return false;
        }
        return true;
    }

    /**
     * Builds an untitled dialog sized to its content. Its close button leaves the activity, so the
     * user returns to whatever screen opened this one.
     */
    public void showNameUpdatedDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_name_updated);
        // Only outside touches are blocked; the back key can still cancel the dialog, which leaves
        // the activity open.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the current window attributes so only the width and height below change.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.findViewById(R.id.btn_close_name_updated).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaves the activity first and then dismisses the dialog.
                        NameUpdateActivity.super.onBackPressed();
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
        // The size is applied after show(), on the window the dialog is now displayed in.
        dialog.getWindow().setAttributes(layoutParams);
    }
}

/*
 * Lets a signed-in user change their password. The update button's listener checks the three
 * fields in a fixed order and stops at the first failed check with a single message. Only when
 * every check passes and a current user is set does it call UpdatePassword. That method posts the
 * old and new password, user id, language, city and country code through the application's shared
 * Volley queue, with a progress dialog shown meanwhile. A reply whose data object holds a
 * non-empty message opens a confirmation dialog that leaves the screen; an error reply shows each
 * server message and clears all three fields.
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

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.calberen.captain.R;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;
import com.calberen.captain.utils.Validation;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordUpdateActivity extends AppCompatActivity {

    /**
     * The three input layouts are read by the click listener and also cleared from inside the
     * network error callback, so they must stay bound for the lifetime of the request.
     */
    TextInputLayout currentPasswordInputLayout ;
    TextInputLayout newPasswordInputLayout;
    TextInputLayout confirmPasswordInputLayout;
    ImageButton backBtn ;
    MaterialRippleLayout updateBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Tools.setDirections(this);

        setContentView(R.layout.activity_password_update);

        currentPasswordInputLayout = findViewById(R.id.current_password_update_password);
        newPasswordInputLayout = findViewById(R.id.new_password_update_password);
        confirmPasswordInputLayout = findViewById(R.id.confirm_password_update_password);
        backBtn = findViewById(R.id.backbtn_update_password);
        updateBtn = findViewById(R.id.btn_update_password);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Calls the superclass back handling directly, so leaving via this button behaves
                // like the system back key.
                PasswordUpdateActivity.super.onBackPressed();

            }
        });

        currentPasswordInputLayout.requestFocus();

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: current password valid, new password valid, new equals
                // confirmation, new differs from current. The first failure shows its message and
                // nothing is sent.
                if (!Validation.passwordVerified(currentPasswordInputLayout.getEditText().getText().toString())) {

                    // An empty field gets the generic error_code_invalid text; a non-empty field
                    // that fails the rule gets error_password.
                    if (currentPasswordInputLayout.getEditText().getText().length() == 0) {

                        Helper.messageDisplay(PasswordUpdateActivity.this, getString(R.string.error_code_invalid));

                    } else {

                        Helper.messageDisplay(PasswordUpdateActivity.this, getResources().getString(R.string.error_password));
                    }
                } else if (!Validation.passwordVerified(newPasswordInputLayout.getEditText().getText().toString())) {

                    if (newPasswordInputLayout.getEditText().getText().length() == 0) {

                        Helper.messageDisplay(PasswordUpdateActivity.this, getString(R.string.error_code_invalid));

                    } else {

                        Helper.messageDisplay(PasswordUpdateActivity.this, getResources().getString(R.string.error_password));
                    }

                } else if (newPasswordInputLayout.getEditText().getText().toString().compareTo(confirmPasswordInputLayout.getEditText().getText().toString()) != 0) {

                    // compareTo returns 0 only for identical strings, so "abc" against "abc "
                    // counts as a mismatch.
                    Helper.messageDisplay(PasswordUpdateActivity.this, getString(R.string.error_password_not_matched));

                } else if (currentPasswordInputLayout.getEditText().getText().toString().compareTo(newPasswordInputLayout.getEditText().getText().toString()) == 0) {

                    // Only the new and confirm fields are cleared, so the user keeps the current
                    // password and retypes a different new one.
                    Helper.messageDisplay(PasswordUpdateActivity.this, getString(R.string.error_password_is_same_as_current_password));
                    newPasswordInputLayout.getEditText().setText("");
                    confirmPasswordInputLayout.getEditText().setText("");

                } else if (AppGlobalConstant.CURRENT_USER != null) {

                    // If CURRENT_USER is null, none of the branches runs and the click ends here
                    // with no message.
                    UpdatePassword(currentPasswordInputLayout.getEditText().getText().toString(),
                            newPasswordInputLayout.getEditText().getText().toString(),
                            String.valueOf(AppGlobalConstant.CURRENT_USER.getId()));
                }
            }
        });
    }

    /**
     * Returns without sending anything when Helper.isNetworkAvailable reports false.
     */
    private void UpdatePassword(final String oldPassword, final String newPassword, final String userId) {

        // The dialog is created before the network check but shown only when a request is actually
        // queued.
        final ProgressDialog m_ProgressDialog = new ProgressDialog(PasswordUpdateActivity.this,R.style.progress_bar_style);

        if (Helper.isNetworkAvailable(PasswordUpdateActivity.this, true)) {

            m_ProgressDialog.show();

            StringRequest sr = new StringRequest(Request.Method.POST, AppGlobalConstant.CHANGE_PASSWORD_API_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                // The body is expected to look like {"data":{"message":...}}; a
                                // missing data object throws JSONException, which is logged, and
                                // the dialog is still hidden below.
                                JSONObject jsonObj = new JSONObject(response);

                                JSONObject dataObj = jsonObj.getJSONObject("data");

                                if (dataObj.optString("message").length() > 0) {

                                    showPasswordUpdatedDialog(PasswordUpdateActivity.this);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Runs after the try/catch so the progress dialog goes away whether or
                            // not the body parsed.
                            m_ProgressDialog.hide();


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {


                            // Volley leaves networkResponse null when no HTTP reply arrived, such
                            // as a timeout; then nothing is shown and only the dialog is hidden.
                            NetworkResponse response = error.networkResponse;

                            if (response != null && response.data != null) {

                                // Decodes the raw bytes with the platform default charset.
                                String errorString = new String(response.data);

                                try {
                                    JSONObject jsonObject = new JSONObject(errorString);
                                    JSONArray jsonArray = jsonObject.getJSONArray("error");
                                    // The error body is expected as {"error":[{"message":...}]}.
                                    // Each entry's message is shown in turn, and the fields are
                                    // cleared on every pass.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject errorObject = jsonArray.optJSONObject(i);

                                        String message = errorObject.optString("message");
                                        Helper.errorMessageDisplay(PasswordUpdateActivity.this, message);
                                        currentPasswordInputLayout.getEditText().setText("");
                                        newPasswordInputLayout.getEditText().setText("");
                                        confirmPasswordInputLayout.getEditText().setText("");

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

                    // Volley calls this when building the POST body, so the captured arguments are
                    // form-encoded; "password" carries the old password and "new_password" the new
                    // one.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("new_password", newPassword);
                    params.put("password", oldPassword);
                    params.put("id", userId);
                    params.put("language_id",Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));

                    return params;
                }
            };

            MyApplication.getInstance(PasswordUpdateActivity.this).getRequestQueue().add(sr);

        }

    }

    /**
     * Builds a title-less confirmation dialog sized to its content; its close button is what
     * leaves the password screen.
     */
    public void showPasswordUpdatedDialog(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password_updated);
        // A tap outside does not close it, so the close button is the normal way out.
        dialog.setCanceledOnTouchOutside(false);
        // The transparent window background lets the dialog layout's own shape show without the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        // Starts from the window's current attributes so that only the width and height change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width  = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        View btnClosePasswordUpdated = dialog.findViewById(R.id.btn_close_password_updated);

        btnClosePasswordUpdated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaves the activity first, then dismisses the dialog attached to it.
                PasswordUpdateActivity.super.onBackPressed();
                dialog.dismiss();
            }
        });

        dialog.show();
        // Applied after show() so the wrap-content size replaces the size the window is given when
        // shown.
        dialog.getWindow().setAttributes(lp);

    }
}

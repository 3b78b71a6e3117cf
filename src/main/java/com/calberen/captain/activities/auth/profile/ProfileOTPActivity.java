/*
 * Verifies a one-time code sent to a new phone number or email address before the user's profile
 * is updated with it. onCreate reads the target contact, token and type from the intent and wires
 * four single-character boxes. Their text watchers move focus, split pasted codes and submit once
 * the last box is filled, and onCreate then starts a 60-second countdown. verifyOTP posts the code
 * only while the shared field seconds is above zero; on success it writes the new phone or email
 * into the current user, stores it and opens a confirmation screen. resendOTP requests a fresh
 * code, swaps in the returned token and restarts the countdown, while codes arriving by SMS reach
 * onOtpReceived and flow into the same submit path.
 */
package com.calberen.captain.activities.auth.profile;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.calberen.captain.R;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.AppSharedPreferences;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.broadcast_receivers.SmsListener;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.interfaces.OtpReceiveListener;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;
import com.calberen.captain.utils.Validation;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the back, edit and resend buttons, and as the
 * OtpReceiveListener handed to the SMS receiver built in onCreate.
 */
public class ProfileOTPActivity extends CustomActivity implements View.OnClickListener, OtpReceiveListener {

    /**
     * Application context set in onCreate, used by the confirm button's listener when showing its
     * error message.
     */
    Context context;

    TextView title, description;

    /**
     * Static so the static OTPAutoDetected can reach them; they hold the views of the most
     * recently created instance of this screen.
     */
    static EditText code1, code2, code3, code4;
    boolean preEmpty2 = true;
    boolean preEmpty3 = true;
    boolean preEmpty4 = true;

    ImageButton backBtn;
    MaterialRippleLayout confirmBtn;
    /**
     * Seconds left on the countdown, and the gate for verifyOTP, which refuses to send while it is
     * zero. ResetTimer sets it to 60, each tick lowers it and onFinish sets it to 0.
     */
    int seconds;
    /**
     * Token sent as id with the verification; it starts as the intent extra and is replaced by the
     * token returned from resendOTP.
     */
    String id;
    /**
     * "p" in any letter case selects the phone flow in onCreate and verifyOTP; any other value is
     * treated as email there.
     */
    String type;

    TextView userNameEditText;
    TextView editBtn;
    TextView resendBtn, resendTimer;

    LinearLayout timerLayout, resendLayout;

    /**
     * The new phone number or email being verified; it is shown on screen, sent with both requests
     * and copied into the current user on success.
     */
    String user_name;

    /**
     * The running countdown; each ResetTimer call reassigns it and onDestroy cancels the one it
     * holds.
     */
    CountDownTimer countDownTimer;

    SmsListener receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tools.setDirections(this);
        setContentView(R.layout.activity_profile_otp);


        // The receiver is built with this activity, which implements OtpReceiveListener, and is
        // unregistered in onDestroy.
        receiver = new SmsListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Passing SmsRetriever.SEND_PERMISSION limits delivery to broadcasters that hold that
        // permission, so only Play services can feed retrieved messages into the receiver.
        registerReceiver(receiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);

        // The receiver is registered before the retriever starts, so it is already in place when a
        // matching message is broadcast.
        startSmsRetriever();

        context = getApplicationContext();

        // type must be present in the intent, because onCreate calls compareToIgnoreCase on it
        // further down.
        id = getIntent().getStringExtra("id");
        user_name = getIntent().getStringExtra("user_name");
        type = getIntent().getStringExtra("type");

        title = findViewById(R.id.title_profile_otp);
        description = findViewById(R.id.description_profile_otp);

        userNameEditText = findViewById(R.id.user_name_profile_otp);
        editBtn = findViewById(R.id.edit_profile_otp);
        code1 = findViewById(R.id.code_1_profile_otp);
        code2 = findViewById(R.id.code_2_profile_otp);
        code3 = findViewById(R.id.code_3_profile_otp);
        code4 = findViewById(R.id.code_4_profile_otp);

        resendBtn = findViewById(R.id.resend_code);
        resendTimer = findViewById(R.id.resend_timer);

        timerLayout = findViewById(R.id.timer_layout);
        resendLayout = findViewById(R.id.resend_layout);

        backBtn = findViewById(R.id.backbtn_profile_otp);
        confirmBtn = findViewById(R.id.confirm_profile_otp);


        // The button submits the four characters joined in box order, so boxes 1, 2, 3 and 4 give
        // "1234". If any box fails isValid, the error message is shown instead and nothing is
        // sent.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    String code = code1.getText().toString() + code2.getText().toString() + code3.getText().toString() + code4.getText().toString();
                    verifyOTP(id, code);

                } else {
                    Helper.messageDisplay(context, getString(R.string.error_code_invalid));
                }
            }
        });


        backBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);
        resendBtn.setOnClickListener(this);


        TextWatcher textWatcherCode1 = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Code1's watcher only reacts to non-empty text, so deleting its character leaves
                // focus where it is.
                if (s.length() != 0) {

                    // One character is the normal typing case: keep it and move on to the second
                    // box.
                    if (s.length() == 1) {

                        code2.requestFocus();

                    } else if (s.length() == 2) {

                        // Two characters means a second key landed in this box. The watcher is
                        // detached while the box is trimmed so setText does not re-enter it, and
                        // the character at start goes to code2. For example, "5" followed by
                        // typing "7" gives s "57" and start 1, so code1 keeps "5" and code2 gets
                        // "7".
                        code1.removeTextChangedListener(this);
                        code1.setText(s.toString().substring(0, 1));
                        code1.setSelection(code1.getText().length());
                        code1.addTextChangedListener(this);


                        code2.setText(s.toString().substring(start, start + 1));
                        code2.setSelection(code2.getText().length());
                        code2.requestFocus();

                    } else if (s.length() == 4) {
                        // Four characters are treated as a pasted code and split across all boxes.
                        // This watcher stays attached, so setText re-enters it with one character
                        // and just moves focus to code2. Filling code4 fires its watcher, which
                        // submits when all boxes are valid.
                        code1.setText(s.toString().substring(0, 1));
                        code1.setSelection(code1.getText().length());

                        code2.setText(s.toString().substring(1, 2));
                        code2.setSelection(code2.getText().length());

                        code3.setText(s.toString().substring(2, 3));
                        code3.setSelection(code3.getText().length());

                        code4.setText(s.toString().substring(3));
                        code4.setSelection(code4.getText().length());
                        code4.requestFocus();
                    } else {
                        // Three, or five and more, characters keep only the first one here and
                        // move to code2; the rest is dropped.
                        code1.setText(s.toString().substring(0, 1));
                        code1.setSelection(code1.getText().length());
                        code2.requestFocus();
                    }

                }


            }

        };
        TextWatcher textWatcherCode2 = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Code2 and code3 follow code1's rules, except that emptying the box moves focus
                // back to the previous box.
                if (s.length() == 0) {

                    code1.requestFocus();

                } else if (s.length() == 1) {

                    code3.requestFocus();

                } else if (s.length() == 2) {

                    // Same two-character split as in code1: detach, trim to the first character,
                    // then pass the character at start on to code3.
                    code2.removeTextChangedListener(this);
                    code2.setText(s.toString().substring(0, 1));
                    code2.setSelection(code2.getText().length());
                    code2.addTextChangedListener(this);


                    code3.setText(s.toString().substring(start, start + 1));
                    code3.setSelection(code3.getText().length());
                    code3.requestFocus();

                } else if (s.length() == 4) {

                    // A pasted four-character code is spread over all boxes. Code2's watcher is
                    // still attached, so its own setText re-enters with one character and moves
                    // focus to code3.
                    code1.setText(s.toString().substring(0, 1));
                    code1.setSelection(code1.getText().length());

                    code2.setText(s.toString().substring(1, 2));
                    code2.setSelection(code2.getText().length());

                    code3.setText(s.toString().substring(2, 3));
                    code3.setSelection(code3.getText().length());

                    code4.setText(s.toString().substring(3));
                    code4.setSelection(code4.getText().length());
                    code4.requestFocus();
                } else {
                    code2.setText(s.toString().substring(0, 1));
                    code2.setSelection(code2.getText().length());
                    code3.requestFocus();
                }

            }

        };
        TextWatcher textWatcherCode3 = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() == 0) {

                    code2.requestFocus();

                } else if (s.length() == 1) {

                    code4.requestFocus();

                } else if (s.length() == 2) {

                    // Overflow from code3 is written to code4, and that setText fires code4's
                    // watcher, which submits if all four boxes are valid.
                    code3.removeTextChangedListener(this);
                    code3.setText(s.toString().substring(0, 1));
                    code3.setSelection(code3.getText().length());
                    code3.addTextChangedListener(this);


                    code4.setText(s.toString().substring(start, start + 1));
                    code4.setSelection(code4.getText().length());
                    code4.requestFocus();

                } else if (s.length() == 4) {

                    code1.setText(s.toString().substring(0, 1));
                    code1.setSelection(code1.getText().length());

                    code2.setText(s.toString().substring(1, 2));
                    code2.setSelection(code2.getText().length());

                    code3.setText(s.toString().substring(2, 3));
                    code3.setSelection(code3.getText().length());

                    code4.setText(s.toString().substring(3));
                    code4.setSelection(code4.getText().length());
                    code4.requestFocus();
                } else {
                    code3.setText(s.toString().substring(0, 1));
                    code3.setSelection(code3.getText().length());
                    code4.requestFocus();
                }

            }

        };
        TextWatcher textWatcherCode4 = new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // Code4's watcher is where typed entry ends: the other boxes' watchers never call
            // verifyOTP directly, and any submit from typing or pasting goes through here.
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() == 0) {

                    code3.requestFocus();

                } else if (s.length() == 1) {
                    // Typing the last character submits at once when every box passes isValid;
                    // otherwise earlier boxes can be fixed and the code sent with the confirm
                    // button.
                    if (isValid()) {
                        String code = code1.getText().toString() + code2.getText().toString() + code3.getText().toString() + code4.getText().toString();
                        verifyOTP(id, code);
                    }

                } else if (s.length() == 2) {

                    // A second character in the last box is trimmed away with the watcher
                    // detached, and this branch sends no request.
                    code4.removeTextChangedListener(this);
                    code4.setText(s.toString().substring(0, 1));
                    code4.setSelection(code4.getText().length());
                    code4.addTextChangedListener(this);


                } else if (s.length() == 4) {

                    // Setting code1 to code3 runs their watchers, which only move focus, so the
                    // single request comes from the check after code4 is filled.
                    code1.setText(s.toString().substring(0, 1));
                    code1.setSelection(code1.getText().length());

                    code2.setText(s.toString().substring(1, 2));
                    code2.setSelection(code2.getText().length());

                    code3.setText(s.toString().substring(2, 3));
                    code3.setSelection(code3.getText().length());

                    // The watcher is detached while code4 is set, or setText would re-enter it
                    // and send the code before the check below sends it again.
                    code4.removeTextChangedListener(this);
                    code4.setText(s.toString().substring(3));
                    code4.setSelection(code4.getText().length());
                    code4.addTextChangedListener(this);

                    if (isValid()) {
                        String code = code1.getText().toString() + code2.getText().toString() + code3.getText().toString() + code4.getText().toString();
                        verifyOTP(id, code);
                    }

                } else {
                    // Three, or five and more, characters keep only the first one, then the code
                    // is submitted if all boxes are valid.
                    code4.removeTextChangedListener(this);
                    code4.setText(s.toString().substring(0, 1));
                    code4.setSelection(code4.getText().length());
                    code4.addTextChangedListener(this);

                    if (isValid()) {
                        String code = code1.getText().toString() + code2.getText().toString() + code3.getText().toString() + code4.getText().toString();
                        verifyOTP(id, code);
                    }
                }


            }

        };


        code1.addTextChangedListener(textWatcherCode1);
        code2.addTextChangedListener(textWatcherCode2);
        code3.addTextChangedListener(textWatcherCode3);
        code4.addTextChangedListener(textWatcherCode4);


        // A delete key press moves focus back one box; returning false leaves the event
        // unconsumed, so normal key handling continues.
        code2.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        code1.requestFocus();
                    }

                }
                return false;
            }
        });
        code3.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        code2.requestFocus();
                    }

                }
                return false;
            }
        });
        code4.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        code3.requestFocus();
                    }

                }
                return false;
            }
        });

        // Registered before the requestFocus call below, so the very first focus already forces
        // the soft keyboard to show.
        code1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ProfileOTPActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        code1.requestFocus();

        userNameEditText.setText(user_name);

        // Title and description follow type: "p" in any case means phone, and everything else
        // means email.
        if (type.compareToIgnoreCase("p") == 0) {
            title.setText(getResources().getString(R.string.text_verify_mobile_number));
            description.setText(getResources().getString(R.string.text_sms_sent_to));
        } else {
            title.setText(getResources().getString(R.string.text_verify_email_address));
            description.setText(getResources().getString(R.string.text_email_sent_to));
        }

        // Opens the 60-second window during which verifyOTP accepts a code.
        ResetTimer();

    }

    /**
     * Asks Play services to watch for the verification SMS, whose match arrives through the
     * receiver registered in onCreate. The success and failure listeners are empty, so when the
     * start fails, typing the code is the only way in. resendOTP calls this again before asking
     * for a new code.
     */
    public void startSmsRetriever() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Fills the boxes in order 1 to 4, and each setText fires that box's watcher. Because code4 is
     * filled last, its watcher sees the other three already set and submits the code.
     */
    public static void OTPAutoDetected(String one, String two, String three, String four) {
        code1.setText(one);
        code2.setText(two);
        code3.setText(three);
        code4.setText(four);
    }


    /**
     * Sends only when the network is available and the countdown still runs; otherwise a network
     * or expiry message is shown.
     */
    private void verifyOTP(final String id, final String code) {

        if (Helper.isNetworkAvailable(getApplication(), true)) {

            if (seconds > 0) {

                final android.content.Context context = getApplication();

                // The progress dialog is hidden by both the success and error listeners after
                // their parsing, including when parsing throws.
                m_ProgressDialog.show();

                String url = AppGlobalConstant.VERIFY_PROFILE_OTP_API_URL;

                StringRequest customRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        JSONObject data = null;


                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getJSONObject throws when "data" is missing; that skips the profile
                            // update but still reaches the hide call below.
                            data = jsonObject.getJSONObject("data");

                            String message = data.optString("message");
                            if (message != null) {
                                // The verified value replaces the matching field of the cached
                                // current user and is persisted. This screen is then finished, so
                                // Back from the confirmation screen does not return here.
                                if (type.compareToIgnoreCase("p") == 0) {
                                    AppGlobalConstant.CURRENT_USER.setPhone(user_name);
                                    AppSharedPreferences.getInstance(context).storeUserDetails(AppGlobalConstant.CURRENT_USER);

                                    Intent intent = new Intent(ProfileOTPActivity.this, MobileUpdatedSuccessfullyActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    AppGlobalConstant.CURRENT_USER.setEmail(user_name);
                                    AppSharedPreferences.getInstance(context).storeUserDetails(AppGlobalConstant.CURRENT_USER);

                                    Intent intent = new Intent(ProfileOTPActivity.this, EmailUpdatedSuccessfullyActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        m_ProgressDialog.hide();
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Only errors carrying a response body are parsed, and each entry of its
                        // "error" array is shown as a separate message. Errors without a body just
                        // close the dialog.
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            String json = new String(response.data);

                            JSONArray errors = null;

                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                errors = jsonObject.getJSONArray("error");
                                for (int i = 0; i < errors.length(); i++) {
                                    JSONObject object = errors.optJSONObject(i);
                                    String message = object.optString("message");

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
                        params.put("language_id", Helper.getLanguageId());
                        params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                        params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                        return params;
                    }
                };
                // Volley response caching is disabled for this request.
                customRequest.setShouldCache(false);
                MyApplication.getInstance(context).getRequestQueue().add(customRequest);

            } else {
                Helper.messageDisplay(context, getString(R.string.error_code_expire));
            }

        } else {
            Helper.messageDisplay(ProfileOTPActivity.this, getResources().getString(R.string.error_internet_connection));
        }

    }

    /**
     * Requests a new code through the contact-update endpoint for the same phone or email. The
     * retriever is restarted first so the new SMS can be picked up.
     */
    private void resendOTP() {

        if (Helper.isNetworkAvailable(getApplication(), true)) {

            startSmsRetriever();

            final android.content.Context context = getApplication();

            m_ProgressDialog.show();

            String url = AppGlobalConstant.UPDATE_CONTACT_INFO_API_URL;

            StringRequest customRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {


                    JSONObject data = null;

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A parse failure leaves data null, which skips both blocks below but
                        // still hides the dialog.
                        data = jsonObject.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (data != null) {

                        try {
                            // The returned token replaces the field id, which the local shadows,
                            // hence the qualified assignment. The countdown restarts only when a
                            // non-empty token arrives.
                            String id = data.getString("token");

                            if (id.length() > 0) {
                                ProfileOTPActivity.this.id = id;
                                ResetTimer();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // Read in its own try block, so a missing token does not stop the
                            // server's message from being shown.
                            String message = data.getString("message");

                            if (message.length() > 0) {
                                Helper.successMessageDisplay(context, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    m_ProgressDialog.hide();
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    NetworkResponse response = error.networkResponse;
                    if (response != null && response.data != null) {
                        String json = new String(response.data);

                        JSONArray errors = null;

                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            errors = jsonObject.getJSONArray("error");
                            for (int i = 0; i < errors.length(); i++) {
                                JSONObject object = errors.optJSONObject(i);
                                String message = object.optString("message");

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
                    // Matching here is case-sensitive: only exactly "p" adds phone and only
                    // exactly "e" adds email; any other type sends just the shared fields.
                    if (type.compareTo("p") == 0)
                        params.put("phone", user_name);
                    else if (type.compareTo("e") == 0)
                        params.put("email", user_name);

                    params.put("type", type);
                    // Here id is the current user's id, not the verification token that verifyOTP
                    // sends.
                    params.put("id", String.valueOf(AppGlobalConstant.CURRENT_USER.getId()));
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    return params;
                }
            };
            customRequest.setShouldCache(false);

            MyApplication.getInstance(context).getRequestQueue().add(customRequest);

        }

    }

    /**
     * Restarts the 60-second window: it shows the timer, hides the resend link and ticks once per
     * second.
     */
    void ResetTimer() {
        seconds = 60;

        timerLayout.setVisibility(View.VISIBLE);
        resendLayout.setVisibility(View.GONE);

        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division, so the milliseconds become an int first
                // and are then divided. For example, 45600 ms gives 45, shown as "45:00".
                seconds = (int) millisUntilFinished / 1000;
                resendTimer.setText(String.valueOf(seconds)+":00");
            }

            @Override
            public void onFinish() {
                // Zero blocks verifyOTP until a resend, and the timer is swapped for the resend
                // link.
                seconds = 0;

                timerLayout.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);

            }
        }.start();
    }


    /**
     * True only when each of the four boxes passes Validation.textValid; the checks stop at the
     * first failing box.
     */
    public boolean isValid() {

        if (!Validation.textValid(code1.getText().toString()))
            return false;

        if (!Validation.textValid(code2.getText().toString()))
            return false;

        if (!Validation.textValid(code3.getText().toString()))
            return false;

        if (!Validation.textValid(code4.getText().toString()))
            return false;


        return true;
    }


    @Override
    public void onClick(View v) {
        // Back and edit both leave through super.onBackPressed, and resend asks for a new code.
        switch (v.getId()) {
            case R.id.backbtn_profile_otp:
                super.onBackPressed();
                break;

            case R.id.edit_profile_otp:
                super.onBackPressed();
                break;

            case R.id.resend_code:
                resendOTP();
                break;
        }
    }

    @Override
    public void onOtpReceived(String otp) {
        // Codes shorter than four characters are ignored, and longer ones use only their first
        // four; "123456" fills the boxes with 1, 2, 3 and 4.
        if (otp == null || otp.length() < 4) {
            return;
        }
        OTPAutoDetected(otp.substring(0, 1), otp.substring(1, 2), otp.substring(2, 3), otp.substring(3, 4));
    }

    /**
     * The SMS receiver registered in onCreate and the countdown end with the screen.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        countDownTimer.cancel();
        super.onDestroy();
    }
}

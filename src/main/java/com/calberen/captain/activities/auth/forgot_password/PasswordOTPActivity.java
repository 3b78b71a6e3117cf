/*
 * Runs the screen where a user types or receives a four-digit code sent by SMS or email, checks it
 * with the server and moves on to MobileVerifiedSuccessfullyActivity. Four single-character fields
 * are chained by text watchers and key listeners that move focus, split pasted text and submit
 * once the last field is filled. The SMS retriever, started at creation and again on resend,
 * reports a code through onOtpReceived, which fills the same fields and so sets off the same
 * submit path. A sixty-second countdown in `seconds` gates verification and swaps the timer row
 * for the resend link when it runs out. A successful resend replaces `id` with the server's new
 * token, which later verify and resend calls send.
 */
package com.calberen.captain.activities.auth.forgot_password;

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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.calberen.captain.R;
import com.calberen.captain.app.AppGlobalConstant;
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
 * Acts as its own click listener for the back, edit and resend views, and as the
 * OtpReceiveListener handed to SmsListener.
 */
public class PasswordOTPActivity extends CustomActivity implements View.OnClickListener, OtpReceiveListener {


    /**
     * Application context captured in onCreate, used for messages shown after the activity may
     * have finished.
     */
    Context context;
    CountDownTimer countDownTimer;
    SmsListener smsListener;

    TextView title;
    TextView description;
    TextView userNameEditText;
    TextView editBtn;
    /**
     * Static so the static OTPAutoDetected can reach the fields; they point at the views of the
     * most recently created instance of this screen.
     */
    static EditText code1;
    static EditText code2;
    static EditText code3;
    static EditText code4;
    MaterialRippleLayout confirmBtn;
    TextView resendBtn;
    TextView resendTimer;
    LinearLayout timerLayout;
    LinearLayout resendLayout;
    ImageButton backBtn;

    /**
     * Starts as the "id" intent extra and is overwritten by the token from a successful resend;
     * both verifyOTP and resendOTP send whatever value it holds at request time.
     */
    String id;
    String type;
    String user_name;

    /**
     * Seconds left on the current countdown: 60 after ResetTimer, lowered on each tick and set to
     * 0 when it ends; verifyOTP refuses to send while it is 0.
     */
    int seconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        Tools.setDirections(PasswordOTPActivity.this);
        setContentView(R.layout.activity_password_otp);

        // The receiver is registered here and unregistered in onDestroy, so the two must stay
        // paired or the activity leaks the receiver.
        smsListener = new SmsListener(PasswordOTPActivity.this);
        IntentFilter smsIntentFilter = new IntentFilter();
        smsIntentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        registerReceiver(smsListener, smsIntentFilter);
        // Started before the views are looked up, but any code it later delivers goes through
        // onOtpReceived, which needs the code fields assigned below.
        startSmsRetriever();

        context = getApplicationContext();

        // The three extras come from the launching screen; `type` must be present, since it is
        // compared without a null check further down.
        id = getIntent().getStringExtra("id");
        user_name = getIntent().getStringExtra("user_name");
        type = getIntent().getStringExtra("type");
        title = (TextView) findViewById(R.id.title_password_otp);
        description = (TextView) findViewById(R.id.description_password_otp);

        userNameEditText = (TextView) findViewById(R.id.user_name_password_otp);
        editBtn = (TextView) findViewById(R.id.edit_password_otp);
        code1 = (EditText) findViewById(R.id.code_1_password_otp);
        code2 = (EditText) findViewById(R.id.code_2_password_otp);
        code3 = (EditText) findViewById(R.id.code_3_password_otp);
        code4 = (EditText) findViewById(R.id.code_4_password_otp);


        resendBtn = (TextView) findViewById(R.id.resend_code);
        resendTimer = (TextView) findViewById(R.id.resend_timer);
        timerLayout = (LinearLayout) findViewById(R.id.timer_layout);
        resendLayout = (LinearLayout) findViewById(R.id.resend_layout);

        backBtn = (ImageButton) findViewById(R.id.backbtn_password_otp);
        confirmBtn = (MaterialRippleLayout) findViewById(R.id.confirm_password_otp);

        // The confirm button checks all four fields and, if they pass, joins them into one code;
        // otherwise it shows the invalid-code message without sending anything.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    // Fields holding "1", "2", "3", "4" give the code "1234".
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


        // Watcher for the first field: one character moves focus on, two characters are split
        // across the first two fields, four characters are spread over all fields, and any other
        // non-empty length keeps only the first character.
        TextWatcher tw1 = new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    // One digit typed, so focus moves to the next field.
                    if (s.length() == 1) {
                        code2.requestFocus();
                    } else if (s.length() == 2) {

                        // The listener is removed while the field is trimmed so that setText does
                        // not re-enter this watcher. Example: the field holds "5", the user types
                        // "7" after it, s is "57" with start 1, the field keeps "5" and "7" goes
                        // to the second field.
                        code1.removeTextChangedListener(this);
                        String str = s.toString();
                        code1.setText(str.substring(0, 1));
                        code1.setSelection(code1.getText().length());
                        code1.addTextChangedListener(this);

                        code2.setText(s.toString().substring(start, start + 1));
                        code2.setSelection(code2.getText().length());
                        code2.requestFocus();
                    } else if (s.length() == 4) {
                        // Four characters, such as a pasted "1234", are spread one per field.
                        // These setText calls leave the other watchers attached, so each fires in
                        // turn; the fourth field's watcher then sees one character and submits the
                        // code.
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
                        // Three characters or more than four: only the first is kept and focus
                        // moves on.
                        code1.setText(s.toString().substring(0, 1));
                        code1.setSelection(code1.getText().length());

                        code2.requestFocus();
                    }

                }
            }

        };
        // Watcher for the second field; it follows the first field's rules but also moves focus
        // back to the first field when this one is emptied.
        TextWatcher tw2 = new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    code1.requestFocus();
                } else if (s.length() == 1) {
                    code3.requestFocus();
                } else if (s.length() == 2) {

                    code2.removeTextChangedListener(this);
                    String str = s.toString();
                    code2.setText(str.substring(0, 1));
                    code2.setSelection(code2.getText().length());
                    code2.addTextChangedListener(this);

                    // Takes the newly typed character at `start` for the third field. Example: "4"
                    // plus "9" typed at start 1 leaves "4" here and puts "9" in the third field.
                    code3.setText(s.toString().substring(start, start + 1));
                    code3.setSelection(code3.getText().length());
                    code3.requestFocus();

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
                    code2.setText(s.toString().substring(0, 1));
                    code2.setSelection(code2.getText().length());

                    code3.requestFocus();
                }

            }

        };
        // Watcher for the third field, with the same rules shifted by one: emptying it returns
        // focus to the second field and a second character goes to the fourth.
        TextWatcher tw3 = new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    code2.requestFocus();
                } else if (s.length() == 1) {
                    code4.requestFocus();
                } else if (s.length() == 2) {

                    code3.removeTextChangedListener(this);
                    String str = s.toString();
                    code3.setText(str.substring(0, 1));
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
        // Watcher for the last field, which also submits: each branch that leaves this field with
        // one character calls verifyOTP once isValid passes for all four fields.
        TextWatcher tw4 = new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    code3.requestFocus();
                } else if (s.length() == 1) {
                    // A single character in the last field completes the code, so it is sent at
                    // once without pressing confirm.
                    if (isValid()) {
                        String code = code1.getText().toString() + code2.getText().toString() + code3.getText().toString() + code4.getText().toString();
                        verifyOTP(id, code);
                    }
                } else if (s.length() == 2) {

                    // With the listener removed, trimming back to the first character does not
                    // fire this watcher again, so no second verify is sent from this branch.
                    code4.removeTextChangedListener(this);
                    String str = s.toString();
                    code4.setText(str.substring(0, 1));
                    code4.setSelection(code4.getText().length());
                    code4.addTextChangedListener(this);

                } else if (s.length() == 4) {
                    // The first three fields are set with their watchers attached, so focus
                    // cascades forward. The last field is set with its own watcher detached, and
                    // the code is then submitted once, explicitly, below.
                    code1.setText(s.toString().substring(0, 1));
                    code1.setSelection(code1.getText().length());

                    code2.setText(s.toString().substring(1, 2));
                    code2.setSelection(code2.getText().length());
                    code3.setText(s.toString().substring(2, 3));
                    code3.setSelection(code3.getText().length());
                    // Detaching here stops the nested watcher call from sending a second verifyOTP
                    // alongside the one just below.
                    code4.removeTextChangedListener(this);
                    code4.setText(s.toString().substring(3));
                    code4.setSelection(code4.getText().length());
                    code4.addTextChangedListener(this);

                    if (isValid()) {
                        String code = code1.getText().toString() + code2.getText().toString() + code3.getText().toString() + code4.getText().toString();
                        verifyOTP(id, code);
                    }
                } else {
                    // Three characters or more than four: the last field keeps only the first one
                    // and the code is submitted if all fields are filled.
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

        // The watchers are attached only after all four fields are assigned, because each one
        // reads or focuses the other fields.
        code1.addTextChangedListener(tw1);
        code2.addTextChangedListener(tw2);
        code3.addTextChangedListener(tw3);
        code4.addTextChangedListener(tw4);

        // The delete key on an empty later field gives no text change for the watcher to react to,
        // so focus is moved back to the previous field on key down.
        code2.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_DEL)) {
                    code1.requestFocus();
                }
                // Returning false leaves the event unconsumed, so the field's normal delete
                // handling still runs.
                return false;
            }
        });

        code3.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_DEL)) {
                    code2.requestFocus();
                }
                return false;
            }
        });

        code4.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_DEL)) {
                    code3.requestFocus();
                }
                return false;
            }
        });

        // Keeps the soft keyboard open whenever the first field takes focus, including the
        // requestFocus call that follows.
        code1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        code1.requestFocus();

        userNameEditText.setText(user_name);

        // "phone" in any letter case picks the mobile-number title and SMS text; any other value
        // picks the email wording.
        if (type.compareToIgnoreCase("phone")==0){
            title.setText(getResources().getString(R.string.text_verify_mobile_number));
            description.setText(getResources().getString(R.string.text_sms_sent_to));
        }else {
            title.setText(getResources().getString(R.string.text_verify_email_address));
            description.setText(getResources().getString(R.string.text_email_sent_to));
        }

        // Starts the first countdown; without it `seconds` stays 0, every verify is refused as
        // expired, and onDestroy would have no timer to cancel.
        ResetTimer();
    }

    /*
     * Starting the SMS retriever for verifying with google play services
     * */
    public void startSmsRetriever() {
        // Both listeners do nothing; the code itself reaches the screen only through the
        // SmsListener broadcast registered in onCreate.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(
                new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Successfully started retriever, expect broadcast intent
                    }
                });

        task.addOnFailureListener(
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failed to start retriever
                    }
                });
    }

    /*
     * Called when an OTP is received, fills the code fields
     * */
    @Override
    public void onOtpReceived(String otp) {
        // The OTP must have at least four characters, or substring throws
        // StringIndexOutOfBoundsException; characters after the fourth are dropped.
        OTPAutoDetected(otp.substring(0, 1), otp.substring(1, 2), otp.substring(2, 3), otp.substring(3, 4));
    }

    /*
     * Fills the code fields with the auto detected OTP
     * */
    public static void OTPAutoDetected(String code_1, String code_2, String code_3, String code_4) {
        // Each setText goes through the field's watcher, so filling the fourth field last triggers
        // the automatic verifyOTP call.
        code1.setText(code_1);
        code2.setText(code_2);
        code3.setText(code_3);
        code4.setText(code_4);
    }


    /**
     * Sends the code with the current request id to the verify endpoint, but only when the network
     * is up and the countdown has not run out; each failure case shows its own message instead.
     */
    private void verifyOTP(final String id, final String code) {
        if (Helper.isNetworkAvailable(getApplication(), true)) {
            // A code typed after the countdown reaches zero is rejected here without contacting
            // the server, so the user has to resend first.
            if (seconds > 0) {
                final Context context = getApplication();
                m_ProgressDialog.show();
                String url = AppGlobalConstant.PASSWORD_OTP_API_URL;

                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                try {
                                    // A successful reply is read from its "data" object; if that
                                    // object or the body is missing, the catch below leaves the
                                    // user on this screen.
                                    JSONObject object = new JSONObject(response).getJSONObject("data");
                                    String message = object.optString("message");
                                    // optInt falls back to 0, so a reply without "rider_id" passes
                                    // on the string "0".
                                    String rider_id = String.valueOf(object.optInt("rider_id"));

                                    if (message != null) {
                                        // The next screen gets the rider id and this one finishes,
                                        // so going back does not return to code entry.
                                        Intent intent = new Intent(PasswordOTPActivity.this, MobileVerifiedSuccessfullyActivity.class);
                                        intent.putExtra("rider_id", rider_id);
                                        startActivity(intent);
                                        finish();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Reached after both the success and the parse-failure paths, so
                                // the progress dialog is hidden in either case.
                                m_ProgressDialog.hide();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Error replies without a body, such as a timeout, show nothing
                                // and only hide the dialog.
                                NetworkResponse response = error.networkResponse;
                                if (response != null && response.data != null) {
                                    String res = new String(response.data);
                                    try {
                                        // The error body is expected as an "error" array of
                                        // objects that each carry a "message"; one message is
                                        // shown for each entry.
                                        JSONArray errorObject = new JSONObject(res).getJSONArray("error");
                                        for (int i = 0; i < errorObject.length(); i++) {
                                            JSONObject message = errorObject.optJSONObject(i);
                                            String errorMessage = message.optString("message");
                                            Helper.errorMessageDisplay(context, errorMessage);
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                m_ProgressDialog.hide();
                            }
                        }
                ) {

                    @Override
                    protected HashMap<String, String> getParams() {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("id", id);
                        params.put("code", code);
                        params.put("language_id", Helper.getLanguageId());
                        params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                        params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                        return params;
                    }
                };

                // With caching off, every attempt goes to the server instead of reusing an earlier
                // reply.
                postRequest.setShouldCache(false);
                MyApplication.getInstance(context).getRequestQueue().add(postRequest);
            } else {
                Helper.messageDisplay(this.context, getString(R.string.error_code_expire));
            }
        } else {
            Helper.messageDisplay(PasswordOTPActivity.this, getResources().getString(R.string.error_internet_connection));
        }

    }

    /*
     * Calling the resend API with response
     * */
    private void resendOTP(final String userName) {
        // Asks the server for a new code for the current `id`; with no network nothing is sent.
        if (Helper.isNetworkAvailable(getApplication(), true)) {
            // Restarted here so an SMS carrying the new code can also be picked up.
            startSmsRetriever(); // starting sms retriever on resend button click
            final Context context = getApplication();
            m_ProgressDialog.show();
            String url = AppGlobalConstant.PASSWORD_OTP_RESEND_API_URL;
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject dataObj = null;
                            try {
                                dataObj = new JSONObject(response).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (dataObj != null) {
                                try {
                                    // getString throws when "token" is missing, which the catch
                                    // handles; an empty token leaves `id` and the timer as they
                                    // were.
                                    String token = dataObj.getString("token");
                                    if (token.length() > 0) {
                                        // Later verify and resend calls send this new token in
                                        // place of the original extra.
                                        id = token;
                                        ResetTimer();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            m_ProgressDialog.hide();

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse response = error.networkResponse;
                            if (response != null && response.data != null) {
                                String res = new String(response.data);
                                try {
                                    JSONArray errorObject = new JSONObject(res).getJSONArray("error");
                                    for (int i = 0; i < errorObject.length(); i++) {
                                        JSONObject message = errorObject.optJSONObject(i);
                                        String errorMessage = message.optString("message");
                                        Helper.errorMessageDisplay(context, errorMessage);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            m_ProgressDialog.hide();
                        }
                    }
            ) {
                @Override
                protected HashMap<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Reads the activity field, so it sends the latest token rather than a value
                    // captured at call time.
                    params.put("id", id);
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));

                    return params;
                }
            };
            postRequest.setShouldCache(false);
            // Adding request to request queue
            MyApplication.getInstance(context).getRequestQueue().add(postRequest);
        }
    }

    /**
     * Restarts a sixty-second countdown with one-second ticks, shows the timer row and hides the
     * resend row until the countdown ends.
     */
    void ResetTimer() {
        seconds = 60;
        timerLayout.setVisibility(View.VISIBLE);
        resendLayout.setVisibility(View.GONE);
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder: 45300 ms left gives 45 seconds.
                seconds = (int) millisUntilFinished / 1000;
                resendTimer.setText(String.valueOf(seconds) + ":00");
            }

            // Setting `seconds` to 0 here is what makes verifyOTP report an expired code from this
            // point on.
            public void onFinish() {
                seconds = 0;
                timerLayout.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);
            }
        }.start();
    }


    /**
     * True only when each of the four fields passes Validation.textValid; it stops at the first
     * field that fails.
     */
    public boolean isValid() {
        if (!Validation.textValid(code1.getText().toString())) {
            return false;
        }
        if (!Validation.textValid(code2.getText().toString())) {
            return false;
        }
        if (!Validation.textValid(code3.getText().toString())) {
            return false;
        }
        if (!Validation.textValid(code4.getText().toString())) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The edit and back views share one action, so both return to the previous screen; the
        // resend view requests a new code.
        switch (v.getId()) {

            case R.id.edit_password_otp:
            case R.id.backbtn_password_otp:
                super.onBackPressed();
                break;
            case R.id.resend_code:
                resendOTP(user_name);
                break;
        }
    }

    /**
     * The SMS receiver registered in onCreate and the countdown end with the screen.
     */
    @Override
    protected void onDestroy() {
        // The timer cancelled here is the one started in onCreate or by the latest successful
        // resend.
        unregisterReceiver(smsListener);
        countDownTimer.cancel();
        super.onDestroy();
    }
}

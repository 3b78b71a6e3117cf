/*
 * Verifies a four-digit registration code that the user types or that arrives by SMS, then opens
 * SubmittedActivity once the server accepts it. onCreate registers an SmsListener for SMS
 * Retriever broadcasts and links four one-character boxes with text watchers that move focus and
 * spread pasted or auto-filled text across the boxes. It also starts a 60-second countdown that
 * ResetTimer keeps in the shared seconds field. verifyOTP posts the id and code only while seconds
 * is above zero. resendOTP replaces id with a returned token and restarts the countdown. The boxes
 * are static, so the static OTPAutoDetected can fill them when onOtpReceived passes in an SMS
 * code.
 */
package com.calberen.captain.activities.auth.register;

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

public class RegisterOTPActivity extends CustomActivity implements View.OnClickListener, OtpReceiveListener {
    /**
     * id is sent with both requests and is replaced by the token that a successful resend returns;
     * phoneNo is only displayed.
     */
    String id, phoneNo;
    /**
     * Static so that OTPAutoDetected can reach the boxes without an instance; they hold the views
     * from the most recent onCreate.
     */
    static EditText code1, code2, code3, code4;
    TextView phoneEditText, editBtn;
    ImageButton backBtn;
    MaterialRippleLayout confirmBtn;
    TextView resendTimer, resendBtn;
    LinearLayout timerLayout, resendLayout;
    CountDownTimer countDownTimer;
    /**
     * Seconds left in the current code window: set to 60 by ResetTimer, lowered on each tick and
     * set to 0 on finish; verifyOTP sends nothing unless it is above zero.
     */
    int seconds;
    Context context;
    boolean preEmpty2 = true, preEmpty3 = true, preEmpty4 = true;
    SmsListener smsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the superclass restores no saved state.
        super.onCreate(null);
        Tools.setDirections(this);
        setContentView(R.layout.activity_register_otp);
        // The receiver is registered before the retriever starts, so a matching SMS broadcast has
        // somewhere to go; onDestroy unregisters it.
        smsListener = new SmsListener(this) ;
        IntentFilter filter = new IntentFilter();
        filter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        this.registerReceiver(smsListener, filter);
        startSmsRetriever();

        context = getApplicationContext() ;
        id = getIntent().getStringExtra("id") ;
        phoneNo = getIntent().getStringExtra("phone") ;
        phoneEditText = (TextView) findViewById(R.id.phone_otp);
        editBtn = (TextView) findViewById(R.id.edit_otp);
        code1 = (EditText) findViewById(R.id.code_1_otp);
        code2 = (EditText) findViewById(R.id.code_2_otp);
        code3 = (EditText) findViewById(R.id.code_3_otp);
        code4 = (EditText) findViewById(R.id.code_4_otp);
        resendBtn = (TextView) findViewById(R.id.resend_code);
        resendTimer = (TextView) findViewById(R.id.resend_timer);
        timerLayout = (LinearLayout) findViewById(R.id.timer_layout);
        resendLayout = (LinearLayout) findViewById(R.id.resend_layout);
        backBtn = (ImageButton) findViewById(R.id.backbtn_otp);
        confirmBtn = (MaterialRippleLayout) findViewById(R.id.confirm_otp);
        // Sends only when all four boxes pass isValid, joining them in order, e.g. "1","2","3","4"
        // becomes "1234".
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    String code = code1.getText().toString()+code2.getText().toString()+code3.getText().toString()+code4.getText().toString() ;
                    verifyOTP(id, code);
                } else {
                    Helper.messageDisplay(context, getString(R.string.error_code_invalid));
                }
            }
        });
        backBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);
        resendBtn.setOnClickListener(this);
        // For the first box, one character moves focus on and two characters split between this
        // box and the next. Four characters, from a paste, fill all boxes, and any other length
        // keeps only the first character.
        TextWatcher code1Watcher = new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) { }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if(s.length() != 0){
                    if (s.length() == 1)
                        code2.requestFocus();
                    else if (s.length() == 2) {
                        // Detached while resetting its own text, or setText would run this watcher
                        // again on the trimmed value.
                        code1.removeTextChangedListener(this);
                        code1.setText(s.toString().substring(0, 1));
                        code1.setSelection(code1.getText().length());
                        code1.addTextChangedListener(this);
                        // start is where the new character went in, e.g. the box held "5" and "7"
                        // was typed after it: s is "57", start is 1, and "7" moves to code2.
                        code2.setText(s.toString().substring(start, start + 1));
                        code2.setSelection(code2.getText().length());
                        code2.requestFocus();
                    } else if (s.length() == 4) {
                        // The other boxes' watchers stay attached, so each setText runs them in
                        // turn. Filling code4 with one character makes code4Watcher send the code
                        // if all boxes pass isValid.
                        code1.setText(s.toString().substring(0, 1));
                        code1.setSelection(code1.getText().length());
                        code2.setText(s.toString().substring(1, 2));
                        code2.setSelection(code2.getText().length());
                        code3.setText(s.toString().substring(2, 3));
                        code3.setSelection(code3.getText().length());
                        code4.setText(s.toString().substring(3));
                        code4.setSelection(code4.getText().length());
                        code4.requestFocus();
                    } else{
                        // Reached for three characters or more than four; the rest of the text is
                        // dropped.
                        code1.setText(s.toString().substring(0, 1));
                        code1.setSelection(code1.getText().length());
                        code2.requestFocus();
                    }
                }
            }
        };
        // Same scheme as the first box, plus an empty box sends focus back to code1 after its
        // character is deleted.
        TextWatcher code2Watcher = new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Length 0 means the character was removed, so editing continues in the previous
                // box.
                if (s.length() == 0)
                    code1.requestFocus();
                else if (s.length() == 1)
                    code3.requestFocus();
                else if (s.length() == 2) {
                    code2.removeTextChangedListener(this);
                    code2.setText(s.toString().substring(0,1));
                    code2.setSelection(code2.getText().length());
                    code2.addTextChangedListener(this);
                    code3.setText(s.toString().substring(start, start + 1));
                    code3.setSelection(code3.getText().length());
                    code3.requestFocus();
                }else if (s.length() == 4) {
                    code1.setText(s.toString().substring(0, 1));
                    code1.setSelection(code1.getText().length());
                    code2.setText(s.toString().substring(1, 2));
                    code2.setSelection(code2.getText().length());
                    code3.setText(s.toString().substring(2, 3));
                    code3.setSelection(code3.getText().length());
                    code4.setText(s.toString().substring(3));
                    code4.setSelection(code4.getText().length());
                    code4.requestFocus();
                }else{
                    code2.setText(s.toString().substring(0,1));
                    code2.setSelection(code2.getText().length());
                    code3.requestFocus();
                }
            }
        };
        // Same scheme as code2Watcher, one box further along: an empty box goes back to code2 and
        // one character goes on to code4.
        TextWatcher code3Watcher = new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {}

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (s.length() == 0)
                    code2.requestFocus();
                else if (s.length() == 1)
                    code4.requestFocus();
                else if (s.length() == 2) {
                    code3.removeTextChangedListener(this);
                    code3.setText(s.toString().substring(0,1));
                    code3.setSelection(code3.getText().length());
                    code3.addTextChangedListener(this);
                    code4.setText(s.toString().substring(start,start+1));
                    code4.setSelection(code4.getText().length());
                    code4.requestFocus();
                }else if (s.length() == 4) {
                    code1.setText(s.toString().substring(0, 1));
                    code1.setSelection(code1.getText().length());
                    code2.setText(s.toString().substring(1, 2));
                    code2.setSelection(code2.getText().length());
                    code3.setText(s.toString().substring(2, 3));
                    code3.setSelection(code3.getText().length());
                    code4.setText(s.toString().substring(3));
                    code4.setSelection(code4.getText().length());
                    code4.requestFocus();
                }else{
                    code3.setText(s.toString().substring(0,1));
                    code3.setSelection(code3.getText().length());
                    code4.requestFocus();
                }
            }
        };
        // For the last box there is no next box, so a complete entry here sends the code instead
        // of moving focus.
        TextWatcher code4Watcher = new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (s.length() == 0)
                    code3.requestFocus();
                else if (s.length() == 1){
                    // Typing the final digit submits at once when all boxes are filled, with no
                    // tap on the confirm button.
                    if (isValid()) {
                        String code = code1.getText().toString()+code2.getText().toString()+code3.getText().toString()+code4.getText().toString() ;
                        verifyOTP(id, code);
                    }
                }
                else if (s.length() == 2) {
                    // A second character typed into a full last box is dropped and the first one
                    // kept, e.g. "5" then "7" leaves "5". No send happens, because the watcher is
                    // detached while the text is reset.
                    code4.removeTextChangedListener(this);
                    code4.setText(s.toString().substring(0,1));
                    code4.setSelection(code4.getText().length());
                    code4.addTextChangedListener(this);
                }else if (s.length() == 4) {
                    // code1 to code3 are set with their watchers attached, so focus steps along
                    // the boxes as each one is filled.
                    code1.setText(s.toString().substring(0, 1));
                    code1.setSelection(code1.getText().length());
                    code2.setText(s.toString().substring(1, 2));
                    code2.setSelection(code2.getText().length());
                    code3.setText(s.toString().substring(2, 3));
                    code3.setSelection(code3.getText().length());
                    // Detached while set, or setText would re-enter this watcher and send the
                    // code before the check below sends it again.
                    code4.removeTextChangedListener(this);
                    code4.setText(s.toString().substring(3));
                    code4.setSelection(code4.getText().length());
                    code4.addTextChangedListener(this);
                    if (isValid()) {
                        String code = code1.getText().toString()+code2.getText().toString()+code3.getText().toString()+code4.getText().toString() ;
                        verifyOTP(id, code);
                    }
                }else {
                    // Three or more than four characters: keep the first, then send if every box
                    // is filled.
                    code4.removeTextChangedListener(this);
                    code4.setText(s.toString().substring(0, 1));
                    code4.setSelection(code4.getText().length());
                    code4.addTextChangedListener(this);
                    if (isValid()) {
                        String code = code1.getText().toString()+code2.getText().toString()+code3.getText().toString()+code4.getText().toString() ;
                        verifyOTP(id, code);
                    }
                }
            }
        };
        code1.addTextChangedListener(code1Watcher);
        code2.addTextChangedListener(code2Watcher);
        code3.addTextChangedListener(code3Watcher);
        code4.addTextChangedListener(code4Watcher);

        // Delete on key-down moves focus to the previous box; returning false leaves the key
        // unconsumed, so normal key handling goes on.
        code2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if( keyCode == KeyEvent.KEYCODE_DEL ) {
                        code1.requestFocus();
                    }
                }
                return false;
            }
        });
        code3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if( keyCode == KeyEvent.KEYCODE_DEL ) {
                        code2.requestFocus();
                    }
                }
                return false;
            }
        });
        code4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if( keyCode == KeyEvent.KEYCODE_DEL ) {
                        code3.requestFocus();
                    }
                }
                return false;
            }
        });
        // Keeps the soft keyboard shown whenever the first box takes focus, including the
        // requestFocus at the end of onCreate.
        code1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        code1.requestFocus();
        phoneEditText.setText(phoneNo);
        // Starts the first 60-second window; verifyOTP refuses codes after it ends until a resend
        // resets it.
        ResetTimer();

    }

    /**
     * Starts the Play services SMS Retriever, which delivers a matching SMS as
     * SMS_RETRIEVED_ACTION to the registered smsListener. Both task listeners are empty, so
     * neither outcome changes the screen.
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
     * Each setText runs that box's watcher. Because code4 is set last, its one-character branch
     * sends the code once the other three are already filled.
     */
    public static void OTPAutoDetected(String _code1,String _code2,String _code3,String _code4){
        code1.setText(_code1);
        code2.setText(_code2);
        code3.setText(_code3);
        code4.setText(_code4);
    }
    //region master functions
    void setError() {
        // Gives all four boxes the error background; setNormal below puts back the default
        // background.
        code1.setBackgroundResource(R.drawable.rectangle_background_error);
        code2.setBackgroundResource(R.drawable.rectangle_background_error);
        code3.setBackgroundResource(R.drawable.rectangle_background_error);
        code4.setBackgroundResource(R.drawable.rectangle_background_error);
    }

    void setNormal() {
        code1.setBackgroundResource(R.drawable.rectangle_background);
        code2.setBackgroundResource(R.drawable.rectangle_background);
        code3.setBackgroundResource(R.drawable.rectangle_background);
        code4.setBackgroundResource(R.drawable.rectangle_background);
    }
    //endregion master functions

    //region api calls
    private void verifyOTP (final String id, final String code) {
        // The network check comes first and then the time window, so an offline user sees the
        // connection message even after the window has expired.
        if (Helper.isNetworkAvailable(getApplication(), true)) {
            // seconds drops to 0 only when the countdown finishes, so this limits sends to 60
            // seconds after the last ResetTimer.
            if (seconds > 0) {
                final Context context = getApplication();
                m_ProgressDialog.show();
                StringRequest request = new StringRequest(Request.Method.POST, AppGlobalConstant.VERIFY_OTP_API_URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Success needs a "data" object in the body. If it is missing
                                    // or the body isn't JSON, a JSONException is printed and the
                                    // screen stays open with the dialog hidden.
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONObject data = jsonObject.getJSONObject("data") ;
                                    String message = data.optString("message");
                                    if (message != null) {
                                        // Finishing here removes the code screen from the back
                                        // stack once the code is accepted.
                                        startActivity(new Intent(RegisterOTPActivity.this, SubmittedActivity.class));
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                m_ProgressDialog.hide();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error body is read as {"error":[{"message":...}]}, and each message
                        // is shown in turn. With no body only the progress dialog is hidden.
                        NetworkResponse response = error.networkResponse;
                        if ((response != null) && (response.data != null)) {
                            String json = new String(response.data);
                                try {
                                    JSONObject jsonObject = new JSONObject(json) ;
                                    JSONArray jsonArray = jsonObject.getJSONArray("error") ;

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject js = jsonArray.optJSONObject(i) ;
                                        Helper.errorMessageDisplay(context,  js.optString("message"));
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
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("id", id);
                        params.put("code", code);
                        params.put("language_id", Helper.getLanguageId());
                        params.put("city_id",  String.valueOf(AppGlobalConstant.CITY_ID));
                        params.put("country_code",  String.valueOf(AppGlobalConstant.COUNTRY_CODE));


                        return params;
                    }
                };
                // Caching is off so every verification really reaches the server.
                request.setShouldCache(false);
                // The request is queued on the app-wide queue and answered later; the listeners
                // above run when it completes.
                MyApplication.getInstance(context).getRequestQueue().add(request);
            } else {
                // This context is the application context stored in onCreate, not the local one
                // declared in the branch above.
                Helper.messageDisplay(context, getString(R.string.error_code_expire));
            }
        } else {
            Helper.messageDisplay(this, getResources().getString(R.string.error_internet_connection));
        }
    }

    private void resendOTP (final String id) {
        // Restarts the retriever before asking for a new code, so the new SMS can still be caught
        // automatically.
        if (Helper.isNetworkAvailable(getApplication(), true)) {

            startSmsRetriever();

            final Context context = getApplication();
            m_ProgressDialog.show();
            StringRequest request = new StringRequest(Request.Method.POST, AppGlobalConstant.RESEND_OTP_API_URL,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        String token = "";
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            // getString throws when "token" is missing, which
                                            // leaves token empty; in that case id and the
                                            // countdown stay as they were.
                                            token = data.getString("token");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (token.length() > 0) {
                                            // Later verify and resend calls send this token as id.
                                            RegisterOTPActivity.this.id = token;
                                            // Restarting the window lets verifyOTP send codes
                                            // again and hides the resend controls.
                                            ResetTimer();
                                        }
                                        m_ProgressDialog.hide();
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Errors only hide the dialog; no message is shown and id
                                        // keeps its value.
                                        m_ProgressDialog.hide();
                                    }
                                }) {
                            @Override
                            protected HashMap<String, String> getParams() {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("id", id);
                                params.put("language_id", Helper.getLanguageId());
                                params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                                params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));

                                return params;
                            }
                        };
                        request.setShouldCache(false);
                        MyApplication.getInstance(context).getRequestQueue().add(request);
        } else {
            Helper.messageDisplay(this, getResources().getString(R.string.error_internet_connection));
        }
    }
    //endregion api calls

    //region another functions
    void ResetTimer() {
        // Starts a 60 000 ms countdown that ticks every 1 000 ms, shows the timer and hides
        // resend. The timer object is kept so onDestroy can cancel it.
        seconds = 60;
        timerLayout.setVisibility(View.VISIBLE);
        resendLayout.setVisibility(View.GONE);
        countDownTimer = new CountDownTimer(60*1000,1*1000) {
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division; with 45 000 ms left this gives 45, shown
                // as "45:00".
                seconds = (int) millisUntilFinished / 1000;
                resendTimer.setText(String.valueOf(seconds) + ":00");
            }
            public void onFinish() {
                // Zero makes verifyOTP show the expiry message until a resend calls ResetTimer
                // again.
                seconds = 0;
                timerLayout.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Returns false at the first box that fails Validation.textValid, and true only if all four
     * pass; the boxes are checked in order from code1.
     */
    public boolean isValid() {
        if (!Validation.textValid(code1.getText().toString())) return false ;
        if (!Validation.textValid(code2.getText().toString())) return false ;
        if (!Validation.textValid(code3.getText().toString())) return false ;
        if (!Validation.textValid(code4.getText().toString())) return false ;

        return true ;
    }
    //endregion another functions
    //region onclicks
    @Override
    public void onClick(View v) {
        // Back and edit both go back to the previous screen; resend uses the current id, which may
        // already be a token.
        switch (v.getId()) {
            case R.id.backbtn_otp:
                super.onBackPressed();
                break;
            case R.id.edit_otp:
                super.onBackPressed();
                break;
            case R.id.resend_code:
                resendOTP(id);
                break;
            default: break;
        }
    }
    //endregion onclicks

    @Override
    public void onOtpReceived(String otp) {
        // Needs at least four characters, e.g. "4821" gives "4","8","2","1". Extra characters are
        // ignored, and a shorter string makes substring throw.
        OTPAutoDetected(otp.substring(0,1),
                otp.substring(1,2),
                otp.substring(2,3),
                otp.substring(3,4));
    }

    /**
     * The SMS receiver registered in onCreate and the countdown end with the screen.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(smsListener);
        // countDownTimer is always set, because onCreate calls ResetTimer, and each new timer
        // replaces the field.
        countDownTimer.cancel();
        super.onDestroy();
    }
}

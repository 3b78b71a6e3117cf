/*
 * Runs the sign-up screen: it collects a phone number through a country picker, account and
 * personal fields, two dates and several drop-downs, checks them, and posts a registration form to
 * the server. The drop-down lists are filled from server calls into ArrayLists that back the
 * spinner adapters, and the get…Id methods read the id at the selected spinner position, so each
 * list's order must stay equal to its spinner's order. A shopper account is posted straight from
 * the sign-up button; any other account type first opens a dialog for license and vehicle data and
 * posts from there. The reply decides the next step: a token together with a code goes to
 * verifyOTP and then SubmittedActivity, while a token alone opens RegisterOTPActivity. setSpinners
 * must run before the list fetches, because those clear lists and adapters that it creates.
 */
package com.calberen.captain.activities.auth.register;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.calberen.captain.R;
import com.calberen.captain.adapters.DropDownAdapter;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.AppSharedPreferences;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;
import com.calberen.captain.utils.Validation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the back button is routed to this class's own onClick(View); the other buttons and fields
 * get anonymous listeners inside onCreate and showRiderInfoDialogue.
 */
public class RegisterActivity extends CustomActivity implements View.OnClickListener{
    Context context;
    /**
     * Raw list of permission names that onRequestPermissionsResult asks for again after a denial;
     * it re-requests only while the list holds at least one entry.
     */
    private ArrayList permissionsArray = new ArrayList();
    /**
     * Request code that onRequestPermissionsResult matches to tell its own permission request
     * apart from others.
     */
    private static final int SMS_PERMISSION_RESULT = 10;
    CountryCodePicker ccpCountry;
    EditText phoneEditText;
    RadioGroup radioAccountType;
    Spinner citySpinner, regionSpinner, idTypeSpinner, nationalitySpinner, carTypeSpinner;
    DropDownAdapter cityAdapter, regionAdapter, idTypeAdapter, nationalityAdapter, carTypeAdapter;
    /**
     * Each entry is a map with string keys "id", "nameEn" and "nameAr", built from one server
     * item; the list index equals the spinner position, which getCityId and the other id getters
     * depend on.
     */
    ArrayList<HashMap> cityArrayList, regionArrayList, idTypeArrayList, nationalityArrayList, carTypeArrayList;
    /**
     * Holds one of the AppGlobalConstant ACC_TYPE values and is sent as the "role" parameter; only
     * the shopper value skips the rider dialog.
     */
    int accountType;
    ImageButton backBtn;
    MaterialRippleLayout signupBtn;
    // account parts
    TextInputLayout passwordTextInputLayout, emailTextInputLayout, firstNameTextInputLayout, lastNameTextInputLayout;
    // personal Info parts
    TextInputLayout addressTextInputLayout, idCardNoTextInputLayout, idExpiryateTextInputLayout, dateOfBirthTextInputLayout;
    // listening keyboard
    TextInputLayout extraTextInputLayout;
    /**
     * The year, month and day of the ID expiry date as the picker reports them, with the month
     * 0-based as in Calendar (0 is January).
     */
    int mYearIdExpiryDate;
    int mMonthIdExpiryDate;
    int mDayIdExpiryDate;
    /**
     * Set by updateIdExpiryDate and formatted as yyyy-MM-dd when the form is posted; it starts as
     * the current time so formatting never meets null.
     */
    Date idExpiryDate;
    /**
     * The date of birth kept in the same 0-based-month form as the expiry fields; it seeds the
     * picker so it reopens on the last chosen date.
     */
    int mYearDateOfBirth;
    int mMonthDateOfBirth;
    int mDayDateOfBirth;
    Date dateOfBirth;
    /**
     * Thin views under the picker and the phone field that are recolored together so both read as
     * one input.
     */
    View ccpUnderLine, phoneUnderLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tools.setDirections(this);
        setContentView(R.layout.activity_register);

        // The application context, used by some of the messages in isValid; the activity itself is
        // passed where an activity is needed.
        context = this.getApplicationContext();

        //initialize country picker
        ccpCountry = (CountryCodePicker) findViewById(R.id.ccp_country_register);
        phoneEditText = (EditText) findViewById(R.id.phone_register);

        // Linking the phone field to the picker lets isValidFullNumber in isValid check the typed
        // digits against the selected country's rules.
        ccpCountry.registerCarrierNumberEditText(phoneEditText);

        ccpCountry.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // compareToIgnoreCase returning 0 means the codes are equal. For the Pakistan code
                // the field is capped at 10 characters; for any other country an empty filter
                // array removes a cap left over from an earlier choice.
                if(ccpCountry.getSelectedCountryCode().compareToIgnoreCase(AppGlobalConstant.COUNTRY_CODE_PAKISTAN) == 0) {
                    phoneEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
                } else {
                    phoneEditText.setFilters(new InputFilter[] {});
                }

                // The chosen code is stored so the check below can preselect it the next time the
                // screen opens.
                AppSharedPreferences.getInstance(RegisterActivity.this).storeRecentCountry(ccpCountry.getSelectedCountryCode());
            }
        });

        // A stored code is parsed with Integer.parseInt, so it must be the numeric string that the
        // listener above stores; with none stored the picker falls back to COUNTRY_CODE, and any
        // exception from that call is swallowed, leaving the picker's own default.
        if(AppSharedPreferences.getInstance(this).getRecentCountry() != null) {
            ccpCountry.setCountryForPhoneCode(Integer.parseInt(AppSharedPreferences.getInstance(this).getRecentCountry()));
        } else {
            try {
                ccpCountry.setCountryForPhoneCode(AppGlobalConstant.COUNTRY_CODE);
            } catch (Exception e) {}
        }

        phoneUnderLine = findViewById(R.id.phone_underline_register);
        ccpUnderLine = findViewById(R.id.ccp_underline_register);

        // Both underlines take colorPrimary while the phone field has focus and text_color_primary
        // otherwise, so the picker and the field look like one focused input.
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ccpUnderLine.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    phoneUnderLine.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    ccpUnderLine.setBackgroundColor(getResources().getColor(R.color.text_color_primary));
                    phoneUnderLine.setBackgroundColor(getResources().getColor(R.color.text_color_primary));
                }
            }
        });

        //initialize the rest of views
        this.passwordTextInputLayout = (TextInputLayout) findViewById(R.id.password_signup);
        this.emailTextInputLayout = (TextInputLayout) findViewById(R.id.email_signup);
        this.firstNameTextInputLayout = (TextInputLayout) findViewById(R.id.first_name_signup);
        this.lastNameTextInputLayout = (TextInputLayout) findViewById(R.id.last_name_signup);
        this.addressTextInputLayout = (TextInputLayout) findViewById(R.id.address_signup);
        this.idCardNoTextInputLayout = (TextInputLayout) findViewById(R.id.id_card_signup);
        this.idExpiryateTextInputLayout = (TextInputLayout) findViewById(R.id.id_card_expiry_signup);
        this.dateOfBirthTextInputLayout = (TextInputLayout) findViewById(R.id.date_of_birth_signup);
        this.extraTextInputLayout = (TextInputLayout) findViewById(R.id.extra);


        this.signupBtn = (MaterialRippleLayout) findViewById(R.id.btn_signup);
        this.backBtn = (ImageButton) findViewById(R.id.backbtn_signup);

        //initialize radio buttons
        this.radioAccountType = (RadioGroup) findViewById(R.id.radio_acc_type);

        // Maps the checked radio id to an account type; the three checks are separate ifs, but a
        // given id matches at most one, and an id that matches none leaves accountType unchanged.
        this.radioAccountType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {

                if(checkedId == R.id.radio_shopper) {
                    accountType = AppGlobalConstant.ACC_TYPE_SHOPPER;
                } if(checkedId == R.id.radio_rider) {
                    accountType = AppGlobalConstant.ACC_TYPE_RIDER;
                }if(checkedId == R.id.radio_rider_shopper) {
                    accountType = AppGlobalConstant.ACC_TYPE_RIDER_SHOPPER;
                }
            }
        });

        //default selection
        accountType = AppGlobalConstant.ACC_TYPE_SHOPPER;

        // initialize drop downs
        this.citySpinner = (Spinner) findViewById(R.id.city_signup);
        this.regionSpinner = (Spinner) findViewById(R.id.region_signup);
        this.idTypeSpinner = (Spinner) findViewById(R.id.id_type_signup);
        this.nationalitySpinner = (Spinner) findViewById(R.id.nationality_signup);

        // Must run before getRegions, getIdTypes and getNationalities below, since those clear the
        // lists and adapters that setSpinners creates.
        setSpinners();

        // initialize click listeners
        this.signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //call register api
               if(isValid()) {
                   // A leading zero is added to the national digits the user typed, for example
                   // "5551234" becomes "05551234"; the country code is not part of this value.
                   String phone = "0".concat(phoneEditText.getText().toString().trim());
                   System.out.println("=> Phone number: " + phone);
                   String firstName = firstNameTextInputLayout.getEditText().getText().toString();
                   String lastName = lastNameTextInputLayout.getEditText().getText().toString();
                   String email = emailTextInputLayout.getEditText().getText().toString();
                   String password = passwordTextInputLayout.getEditText().getText().toString();
                   String address = addressTextInputLayout.getEditText().getText().toString();
                   String idCardNo = idCardNoTextInputLayout.getEditText().getText().toString();

                   // Dates go to the server as yyyy-MM-dd, for example a birth date picked as 5
                   // March 1990 is sent as "1990-03-05".
                   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                   String idCardExpiryDate = formatter.format(idExpiryDate);
                   String dateOfBirth = formatter.format(RegisterActivity.this.dateOfBirth);

                   // A shopper posts at once with null license and vehicle values, which getParams
                   // then leaves out; every other type opens the rider dialog, which reads the
                   // same fields again and posts when its confirm button passes.
                   if(accountType == AppGlobalConstant.ACC_TYPE_SHOPPER) {
                       callSignupApi(phone, firstName, lastName, email, password, accountType, address, idCardNo, idCardExpiryDate, dateOfBirth, null, null, null);
                   } else {
                       showRiderInfoDialogue(RegisterActivity.this);
                   }
               }
            }
        });

        this.backBtn.setOnClickListener(this);

        // The three fetches run side by side and share one progress dialog; whichever reply comes
        // first hides it, even while the others may still be loading. The region reply selects its
        // first item, and that selection fetches the matching cities.
        getRegions();
        getIdTypes();
        getNationalities();

        final View contentView = findViewById(R.id.register_root_view);
        // Runs on every layout pass to guess whether the soft keyboard is showing, hiding the
        // sign-up button while it is so the button does not sit above the keyboard.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                contentView.getWindowVisibleDisplayFrame(r);
                // The height of the root view minus the bottom of the visible frame gives the part
                // covered by the keyboard or system bars.
                int heightDiff = contentView.getRootView().getHeight() - r.bottom;

                // For a root 2000 px high, the limit is 300 px: a keyboard leaving the visible
                // bottom at 1200 gives 800 and hides the button, while a 100 px navigation bar
                // gives 100 and keeps it shown.
                if (heightDiff > contentView.getRootView().getHeight() * 0.15) { // if more than 15% of the screen, its probably a keyboard...
                    signupBtn.setVisibility(View.GONE);
                } else {
                    signupBtn.setVisibility(View.VISIBLE);
                    // Show Button
                }
            }
        });

        // Enter on the password field closes the keyboard; returning true consumes the key so it
        // is not handled further, and every other key returns false and goes on as usual.
        passwordTextInputLayout.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    RegisterActivity.hideKeyboard(RegisterActivity.this);
                    return true;
                }
                return false;
            }
        });

        // set current date time into text view
        Calendar c = Calendar.getInstance();

        // Both pickers start on today's date until the user picks one.
        mYearDateOfBirth = c.get(Calendar.YEAR);
        mMonthDateOfBirth = c.get(Calendar.MONTH);
        mDayDateOfBirth = c.get(Calendar.DAY_OF_MONTH);

        mYearIdExpiryDate = c.get(Calendar.YEAR);
        mMonthIdExpiryDate = c.get(Calendar.MONTH);
        mDayIdExpiryDate = c.get(Calendar.DAY_OF_MONTH);

        dateOfBirth = new Date();
        idExpiryDate = new Date();

        // Focus and click both open the picker: the focus listener covers the tap that first
        // focuses the field and then moves focus to extraTextInputLayout, so the date field can be
        // focused again by a later tap; the click listener covers taps while it still holds focus.
        dateOfBirthTextInputLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {

                    view.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.this, R.anim.image_click));
                    datePicker(mYearDateOfBirth, mMonthDateOfBirth, mDayDateOfBirth,"dateofbirth");
                    extraTextInputLayout.requestFocus();
                }
            }
        });

        dateOfBirthTextInputLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.this, R.anim.image_click));
                datePicker(mYearDateOfBirth,mMonthDateOfBirth,mDayDateOfBirth,"dateofbirth");
            }
        });

        // Same focus and click handling as the birth date field, but it opens the picker with the
        // expiry values and marks the result as "expirydate".
        idExpiryateTextInputLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {

                    view.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.this, R.anim.image_click));
                    datePicker(mYearIdExpiryDate, mMonthIdExpiryDate, mDayIdExpiryDate, "expirydate");

                    extraTextInputLayout.requestFocus();
                }
            }
        });

        idExpiryateTextInputLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.this, R.anim.image_click));
                datePicker(mYearIdExpiryDate, mMonthIdExpiryDate, mDayIdExpiryDate, "expirydate");
            }
        });
    }

    /**
     * Opens a date dialog seeded with y, m and day, where m is 0-based. When a date is set, a type
     * containing "dateofbirth" updates the birth date fields, and any other type updates the
     * expiry fields, so only those two strings are passed in.
     */
    private void datePicker(int y, int m, int day, final String type){
        // Create a new instance of DatePickerDialog and show it
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int day) {
                if(type.contains("dateofbirth")) {
                    mYearDateOfBirth = y;
                    mMonthDateOfBirth = m;
                    mDayDateOfBirth = day;
                    updateDateOfBirth();

                } else {
                    mYearIdExpiryDate = y;
                    mMonthIdExpiryDate = m;
                    mDayIdExpiryDate = day;
                    updateIdExpiryDate();
                }

            }
        }, y, m, day);
        datePickerDialog.show();
    }

    /**
     * Builds the Date from the stored parts with hour and minute set to 0; seconds come from the
     * current time, which the yyyy-MM-dd format used later ignores.
     */
    public void updateDateOfBirth(){
        Calendar calender = Calendar.getInstance();
        calender.set(mYearDateOfBirth, mMonthDateOfBirth, mDayDateOfBirth,0,0);
        dateOfBirth = calender.getTime();

        // Shows day-month-year with the month moved to 1-based, for example year 1990, month 2 and
        // day 5 display as "5-3-1990".
        String getValue =  String.valueOf(mDayDateOfBirth) +"-"+ String.valueOf(mMonthDateOfBirth+1) +"-"+ String.valueOf(mYearDateOfBirth);

        dateOfBirthTextInputLayout.getEditText().setText(getValue);

    }

    /**
     * Mirrors updateDateOfBirth for the ID expiry date, keeping idExpiryDate and the shown text in
     * step.
     */
    public void updateIdExpiryDate(){
        Calendar calender = Calendar.getInstance();
        calender.set(mYearIdExpiryDate, mMonthIdExpiryDate, mDayIdExpiryDate,0,0);
        idExpiryDate = calender.getTime();

        String getValue =  String.valueOf(mDayIdExpiryDate) +"-"+ String.valueOf(mMonthIdExpiryDate+1) +"-"+ String.valueOf(mYearIdExpiryDate);

        idExpiryateTextInputLayout.getEditText().setText(getValue);
    }

    /**
     * Hides the soft keyboard for the given activity, using the window token of the focused view,
     * or of a new View when nothing has focus, so that there is always a view to ask for a token.
     */
    public static void hideKeyboard(Activity context){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = context.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(context);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * For each permission in the result that was denied, and only on Android M or later, every
     * name in permissionsArray is asked for again with the same code, so the next result comes
     * back here too.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case SMS_PERMISSION_RESULT:
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];

                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionsArray.size() > 0) {
                        requestPermissions((String[])permissionsArray.toArray(new String[permissionsArray.size()]), SMS_PERMISSION_RESULT);
                    }
                }
                break;

            default:
                break;
        }
    }

    // Check ths account fields success
    public boolean isValid() {

        // isValidFullNumber checks the digits registered with the picker in onCreate against the
        // selected country.
        if (!ccpCountry.isValidFullNumber()) {
            if(this.phoneEditText.getText().length() == 0) {
                Helper.messageDisplay(RegisterActivity.this, getString(R.string.error_code_invalid));
            } else {
                Helper.messageDisplay(this, getResources().getString(R.string.error_phone));
            }

            return false;
        } else if (!Validation.nameVerified(firstNameTextInputLayout.getEditText().getText().toString())) {
            Helper.messageDisplay(context, getString(R.string.error_code_invalid));
            return false;
        } else if (!Validation.nameVerifiedDigit(firstNameTextInputLayout.getEditText().getText().toString())) {
            Helper.messageDisplay(context, getString(R.string.error_code_digit));
            return false;
        } else if (!Validation.nameVerified(lastNameTextInputLayout.getEditText().getText().toString())) {
            Helper.messageDisplay(context, getString(R.string.error_code_invalid));
            return false;
        } else if (!Validation.nameVerifiedDigit(lastNameTextInputLayout.getEditText().getText().toString())) {
            Helper.messageDisplay(context, getString(R.string.error_code_digit));
            return false;
        } else if (!Validation.emailVerification(emailTextInputLayout.getEditText().getText().toString())) {
            if(emailTextInputLayout.getEditText().getText().length() == 0) {
                Helper.messageDisplay(RegisterActivity.this, getString(R.string.error_code_invalid));
            } else {
                Helper.messageDisplay(this, getResources().getString(R.string.error_email_address));
            }

            return false;
        }else if (!Validation.passwordVerified(passwordTextInputLayout.getEditText().getText().toString())){
            if(passwordTextInputLayout.getEditText().getText().length() == 0) {
                Helper.messageDisplay(RegisterActivity.this, getString(R.string.error_code_invalid));
            } else {
                Helper.messageDisplay(this, getResources().getString(R.string.error_password));
            }

            return false;
        }else if (!Validation.textValid(addressTextInputLayout.getEditText().getText().toString())){
            Helper.messageDisplay(this, getString(R.string.error_code_invalid));
            return false;
        }else if (!Validation.textValid(idCardNoTextInputLayout.getEditText().getText().toString())){
            Helper.messageDisplay(this, getString(R.string.error_code_invalid));
            return false;
        }else if (!Validation.textValid(idExpiryateTextInputLayout.getEditText().getText().toString())){
            Helper.messageDisplay(this, getString(R.string.error_code_invalid));
            return false;
        }else if (!Validation.textValid(dateOfBirthTextInputLayout.getEditText().getText().toString())){
            Helper.messageDisplay(this, getString(R.string.error_code_invalid));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Gives every drop-down an empty list and an adapter over that same list, so the fetch methods
     * can fill the list and notify the adapter later; the car type spinner is set up in the rider
     * dialog instead.
     */
    void setSpinners() {
        this.cityArrayList = new ArrayList<HashMap>();
        this.cityAdapter = new DropDownAdapter(this, cityArrayList);
        this.citySpinner.setAdapter(cityAdapter);

        this.regionArrayList = new ArrayList<HashMap>();
        this.regionAdapter = new DropDownAdapter(this, regionArrayList);
        this.regionSpinner.setAdapter(regionAdapter);
        // Each region selection, including the one set in code after regions load, clears and
        // reloads the city list for the newly selected region.
        this.regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
               getCities(getRegionId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        this.idTypeArrayList = new ArrayList<HashMap>();
        this.idTypeAdapter = new DropDownAdapter(this, idTypeArrayList);
        this.idTypeSpinner.setAdapter(idTypeAdapter);

        this.nationalityArrayList = new ArrayList<HashMap>();
        this.nationalityAdapter = new DropDownAdapter(this, nationalityArrayList);
        this.nationalitySpinner.setAdapter(nationalityAdapter);
    }

    /**
     * Posts the registration form. The rider values are null for a shopper; if
     * Helper.isNetworkAvailable returns false, no request is sent. The reply either starts OTP
     * verification, opens RegisterOTPActivity, or shows the server's error messages.
     */
    private void callSignupApi(final String phone, final String firstName, final String lastName, final String email, final String password, final int role, final String address, final String idCardNo, final String idCardExpiryDate, final String dateOfBirth, final String licenseNo, final String vehicleType, final String vehicleNo) {

        if (Helper.isNetworkAvailable(getApplication(),true)) {

            // This local context shadows the activity's field; the application context is used for
            // the error messages and for the request queue.
            Context context = getApplication();
            m_ProgressDialog.show();
            Log.d("registerCalled: ","Dfsa");
            String URL = AppGlobalConstant.REGISTER_API_URL;

            StringRequest jsObjRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    Log.d("registerResponse: ",response);
                    // Hidden before parsing so the dialog also closes when a reply that cannot be
                    // parsed ends the handler early.
                    m_ProgressDialog.hide();

                    JSONObject jsonResponse=null;

                    // A body that is not JSON ends the handler with nothing shown to the user.
                    try {
                        jsonResponse = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    // "error" and "data" are read on their own, so a reply may carry either, both
                    // or neither; a missing key only leaves its variable null.
                    JSONArray errors=null;
                    try {
                        errors = jsonResponse.getJSONArray("error");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONObject data = null;

                    try {
                        data = jsonResponse.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A missing "code" leaves code null. A non-empty token with a non-empty code
                    // goes straight to verifyOTP; a non-empty token without a code opens
                    // RegisterOTPActivity with the phone and the token as "id". A missing token
                    // throws inside the try and nothing opens.
                    String code = null;
                    if(data != null) {
                        try {
                            code = data.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String id = null;

                        try {
                            id = data.getString("token");
                            if(id.length() > 0) {

                                if(code != null && code.length() > 0) {
                                    verifyOTP(id, code);
                                } else {
                                    Intent intent = new Intent(RegisterActivity.this, RegisterOTPActivity.class);
                                    intent.putExtra("phone", phone);
                                    intent.putExtra("id", id);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // if error
                    if(errors!=null) {
                        for (int i = 0; i < errors.length(); i++) {
                            JSONObject object = errors.optJSONObject(i);
                            Helper.errorMessageDisplay(context, object.optString("message"));
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The status is logged only when the server answered at all; a timeout or lost
                    // connection has no networkResponse.
                    if(error.networkResponse != null) {
                        Log.d("registerError: ",String.valueOf(error.networkResponse.statusCode));
                    }

                    // An error body is decoded with the platform default charset and read as JSON
                    // with an "error" array; a body that is not JSON is skipped after the stack
                    // trace.
                    if(error.networkResponse != null && error.networkResponse.data != null) {
                        String responseBody = new String(error.networkResponse.data);
                        try {
                            JSONObject data = new JSONObject(responseBody);

                            JSONArray errors = data.getJSONArray("error");

                            for (int i = 0; i < errors.length(); i++) {
                                JSONObject object = errors.optJSONObject(i);
                                Helper.errorMessageDisplay(context, object.optString("message"));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    m_ProgressDialog.hide();
                }
            }) {
                /**
                 * Passing the request parameters
                 * */

                @Override
                protected HashMap<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("phone", phone);
                    params.put("first_name", firstName);
                    params.put("last_name", lastName);
                    params.put("email", email);
                    params.put("password", password);
                    params.put("role", String.valueOf(role));
                    params.put("language_id", Helper.getLanguageId());
                    // The country code sent is the constant, not the code chosen in the picker.
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    params.put("regionId", getRegionId());
                    params.put("cityId", getCityId());
                    params.put("identityTypeId", getIdTypeId());
                    // The same device value fills both mobile_reg_id and mobile_user_id.
                    String registrationId = Helper.getIMEIDeviceId(RegisterActivity.this);
                    params.put("mobile_reg_id", registrationId);
                    params.put("mobile_user_id", registrationId);
                    // The registration date is the device's date when the body is built, in the
                    // same yyyy-MM-dd form as the other dates.
                    params.put("registrationDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    // mandatory parameters
                    params.put("address", address);
                    params.put("nationality", getNationalityId());
                    params.put("idNumber", idCardNo);
                    params.put("dateOfBirth", dateOfBirth);
                    params.put("nationalExpireDate", idCardExpiryDate);
                    // optional parameters, given by a rider only: a null value cannot be encoded
                    if (licenseNo != null) {
                        params.put("license_number", licenseNo);
                        params.put("carTypeId", vehicleType);
                        params.put("carNumber", vehicleNo);
                    }

                    // keep the password out of the log
                    HashMap<String, String> loggedParams = new HashMap<String, String>(params);
                    loggedParams.remove("password");
                    Log.d("registerData: ",loggedParams.toString());
                    return params;
                }

            };

            // disable caching
            jsObjRequest.setShouldCache(false);
            // Adding request to request queue
            MyApplication.getInstance(context).getRequestQueue().add(jsObjRequest);
        }
    }

    /**
     * Shows the rider details dialog, fills its car type drop-down from the server, and on confirm
     * collects the whole form again and posts it with the license, car type id and vehicle number.
     */
    public void showRiderInfoDialogue(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set layout direction rtl if arabic or urdu
        if(AppGlobalConstant.LANGUAGE.compareTo("ar") == 0 || AppGlobalConstant.LANGUAGE.compareTo("ur") == 0) {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        dialog.setContentView(R.layout.dialog_rider_info);
        // A tap outside does not close the dialog; the close button, or the confirm button after a
        // successful post, dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window attributes are copied and set to wrap content here, then applied after show,
        // at the end of this method.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //initialize car type drop down
        this.carTypeArrayList = new ArrayList<HashMap>();
        this.carTypeAdapter = new DropDownAdapter(this, carTypeArrayList);
        // The spinner must be assigned before getCarTypes, because its reply binds the new adapter
        // to carTypeSpinner.
        this.carTypeSpinner = (Spinner) dialog.findViewById(R.id.vehicle_type_signup);
        getCarTypes();

        // initialize other edit texts
        final TextInputLayout licenseNumberTextInputLayout = (TextInputLayout) dialog.findViewById(R.id.license_number_signup);
        final TextInputLayout vehicleNumberTextInputLayout = (TextInputLayout) dialog.findViewById(R.id.vehicle_number_signup);

        // initialize buttons
        View closeBtn = dialog.findViewById(R.id.bt_close_dialogue_rider_info);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        MaterialRippleLayout confirmBtn = (MaterialRippleLayout) dialog.findViewById(R.id.btn_confrim_dialogue_rider_info);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the license and vehicle numbers are checked here; the main fields already
                // passed isValid before the dialog opened.
                if(!Validation.textValid(licenseNumberTextInputLayout.getEditText().getText().toString())) {
                    Helper.messageDisplay(RegisterActivity.this, getString(R.string.error_code_invalid));
                } else if(!Validation.textValid(vehicleNumberTextInputLayout.getEditText().getText().toString())) {
                    Helper.messageDisplay(RegisterActivity.this, getString(R.string.error_code_invalid));
                } else {
                    String phone = "0".concat(phoneEditText.getText().toString().trim());
                    System.out.println("=> Phone number: " + phone);
                    String firstName = firstNameTextInputLayout.getEditText().getText().toString();
                    String lastName = lastNameTextInputLayout.getEditText().getText().toString();
                    String email = emailTextInputLayout.getEditText().getText().toString();
                    String password = passwordTextInputLayout.getEditText().getText().toString();
                    String address = addressTextInputLayout.getEditText().getText().toString();
                    String idCardNo = idCardNoTextInputLayout.getEditText().getText().toString();

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    String idCardExpiryDate = formatter.format(idExpiryDate);
                    String dateOfBirth = formatter.format(RegisterActivity.this.dateOfBirth);
                    String licenseNo = licenseNumberTextInputLayout.getEditText().getText().toString();
                    // The car type id comes from carTypeArrayList at the spinner's position, which
                    // matches because the spinner's adapter is built on that list.
                    String vehicleType = (String) carTypeArrayList.get(carTypeSpinner.getSelectedItemPosition()).get("id");
                    String vehicleNo = vehicleNumberTextInputLayout.getEditText().getText().toString();
                    callSignupApi(phone, firstName, lastName, email, password, accountType, address, idCardNo, idCardExpiryDate, dateOfBirth, licenseNo, vehicleType, vehicleNo);
                    // The dialog closes as soon as the request is queued, before the server
                    // answers.
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener; it goes back as the system back
        // key would.
        if(view.getId() == R.id.backbtn_signup) {
            super.onBackPressed();
        }
    }

    /**
     * Fetches the cities of one region by POST with "region_id", after emptying the city list and
     * adapter so cities of the previous region do not remain.
     */
    public void getCities(final String regionId) {

        if (Helper.isNetworkAvailable(getApplication(),true)) {

            cityArrayList.clear();
            cityAdapter.clear();
            Application application = getApplication();
            m_ProgressDialog.show();
            String URL = AppGlobalConstant.CITC_CITY_API_URL;
            Log.d("cityurl", URL);
            StringRequest jsObjRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    Log.d("cityres", response);
                    JSONArray categories;

                    try {
                        JSONObject resObj = new JSONObject(response);
                        categories = resObj.getJSONArray("data");
                        // Each item becomes one map in cityArrayList, in server order, and the
                        // adapter is told after every addition.
                        for (int m = 0; m < categories.length(); m++)
                        {
                            JSONObject obj = categories.getJSONObject(m);
                            HashMap<String, String> hashMap = new HashMap<String, String>();

                            hashMap.put("id", obj.optString("id"));
                            hashMap.put("nameEn", obj.optString("nameEn"));
                            hashMap.put("nameAr", obj.optString("nameAr"));
                            cityArrayList.add(hashMap);
                            cityAdapter.notifyDataSetChanged();

                        }
                        Log.d("citysize", cityArrayList.toString());
                        // The first city is selected once the list is full, so getCityId has a
                        // selected position to read.
                        citySpinner.setSelection(0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    m_ProgressDialog.hide();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed city request only hides the progress dialog, leaving the city list
                    // empty.
                    m_ProgressDialog.hide();

                }
            }) {
                /**
                 * Passing the request parameters
                 * */
                @Override
                protected HashMap<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("region_id", regionId);
                    Log.d("region_id: ",regionId);
                    return params;
                }
            };

            // disable caching
            jsObjRequest.setShouldCache(false);
            // Adding request to request queue
            MyApplication.getInstance(application).getRequestQueue().add(jsObjRequest);
        }
    }

    /**
     * Loads all regions by GET with no parameters into regionArrayList.
     */
    public void getRegions() {

        if (Helper.isNetworkAvailable(getApplication(),true)) {

            regionArrayList.clear();
            regionAdapter.clear();

            Application application = getApplication();

            m_ProgressDialog.show();

            String URL = AppGlobalConstant.CITC_REGION_API_URL;

            StringRequest jsObjRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    JSONArray categories;
                    try {
                        JSONObject resObj = new JSONObject(response);
                        categories = resObj.getJSONArray("data");

                        for (int m = 0; m < categories.length(); m++)
                        {

                            JSONObject obj = categories.getJSONObject(m);
                            HashMap<String, String> hashMap = new HashMap<>();

                            hashMap.put("id", obj.optString("id"));
                            hashMap.put("nameEn", obj.optString("nameEn"));
                            hashMap.put("nameAr", obj.optString("nameAr"));
                            // adding HashList to ArrayList
                            regionArrayList.add(hashMap);
                            regionAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A new adapter over the same list is bound to the spinner even when parsing
                    // failed part way, so any items added before the failure still show.
                    regionAdapter = new DropDownAdapter(RegisterActivity.this, regionArrayList);
                    regionSpinner.setAdapter(regionAdapter);
                    m_ProgressDialog.hide();

                    // select the first item
                    regionSpinner.setSelection(0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only the progress dialog is hidden; the region list stays empty,
                    // so no city fetch starts.
                    m_ProgressDialog.hide();
                }
            });

            MyApplication.getInstance(application).getRequestQueue().add(jsObjRequest);
        }
    }

    /**
     * Loads the ID types by GET into idTypeArrayList, in the same way as getRegions, including the
     * new adapter and first-item selection.
     */
    public void getIdTypes() {

        if (Helper.isNetworkAvailable(getApplication(),true)) {

            idTypeArrayList.clear();
            idTypeAdapter.clear();

            Application application = getApplication();

            m_ProgressDialog.show();

            String URL = AppGlobalConstant.CITC_IDTYPE_API_URL;

            StringRequest jsObjRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    JSONArray categories;
                    try {
                        JSONObject resObj = new JSONObject(response);
                        categories = resObj.getJSONArray("data");
                        for (int m = 0; m < categories.length(); m++)
                        {
                            JSONObject obj = categories.getJSONObject(m);
                            HashMap<String, String> hashMap = new HashMap<>();

                            hashMap.put("id", obj.optString("id"));
                            hashMap.put("nameEn", obj.optString("nameEn"));
                            hashMap.put("nameAr", obj.optString("nameAr"));
                            // adding HashList to ArrayList
                            idTypeArrayList.add(hashMap);

                            idTypeAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    idTypeAdapter = new DropDownAdapter(RegisterActivity.this, idTypeArrayList);
                    idTypeSpinner.setAdapter(idTypeAdapter);
                    m_ProgressDialog.hide();

                    // select the first item
                    idTypeSpinner.setSelection(0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    m_ProgressDialog.hide();
                }
            });

            MyApplication.getInstance(application).getRequestQueue().add(jsObjRequest);
        }
    }

    /**
     * Loads the nationalities by GET into nationalityArrayList, in the same way as getRegions,
     * including the new adapter and first-item selection.
     */
    public void getNationalities() {

        if (Helper.isNetworkAvailable(getApplication(),true)) {

            nationalityArrayList.clear();
            nationalityAdapter.clear();


            Application application = getApplication();
            m_ProgressDialog.show();

            String URL = AppGlobalConstant.CITC_NATIONALITY_API_URL;

            StringRequest jsObjRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    JSONArray categories;

                    try {
                        JSONObject resObj = new JSONObject(response);
                        categories = resObj.getJSONArray("data");
                        for (int m = 0; m < categories.length(); m++)
                        {
                            JSONObject obj = categories.getJSONObject(m);
                            HashMap<String, String> hashMap = new HashMap<>();

                            hashMap.put("id", obj.optString("id"));
                            hashMap.put("nameEn", obj.optString("nameEn"));
                            hashMap.put("nameAr", obj.optString("nameAr"));
                            // adding HashList to ArrayList
                            nationalityArrayList.add(hashMap);
                            nationalityAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    nationalityAdapter = new DropDownAdapter(RegisterActivity.this, nationalityArrayList);
                    nationalitySpinner.setAdapter(nationalityAdapter);
                    m_ProgressDialog.hide();

                    // select the first item
                    nationalitySpinner.setSelection(0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    m_ProgressDialog.hide();
                }
            });

            MyApplication.getInstance(application).getRequestQueue().add(jsObjRequest);
        }
    }

    /**
     * Loads the car types for the rider dialog by GET; it expects carTypeArrayList, carTypeAdapter
     * and carTypeSpinner to be set up by showRiderInfoDialogue before it runs.
     */
    public void getCarTypes() {

        if (Helper.isNetworkAvailable(getApplication(),true)) {

            carTypeArrayList.clear();
            carTypeAdapter.clear();


            Application application = getApplication();

            m_ProgressDialog.show();

            String URL = AppGlobalConstant.CITC_CARTYPE_API_URL;

            StringRequest jsObjRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    JSONArray categories;

                    try {
                        JSONObject resObj = new JSONObject(response);
                        categories = resObj.getJSONArray("data");
                        for (int m = 0; m < categories.length(); m++)
                        {
                            JSONObject obj = categories.getJSONObject(m);
                            HashMap<String, String> hashMap = new HashMap<String, String>();

                            hashMap.put("id", obj.optString("id"));
                            hashMap.put("nameEn", obj.optString("nameEn"));
                            hashMap.put("nameAr", obj.optString("nameAr"));

                            // adding HashList to ArrayList
                            carTypeArrayList.add(hashMap);
                            carTypeAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    carTypeAdapter = new DropDownAdapter(RegisterActivity.this, carTypeArrayList);
                    carTypeSpinner.setAdapter(carTypeAdapter);
                    m_ProgressDialog.hide();

                    // select the first item
                    carTypeSpinner.setSelection(0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    m_ProgressDialog.hide();
                }
            });

            MyApplication.getInstance(application).getRequestQueue().add(jsObjRequest);
        }
    }

    /**
     * Returns the "id" of the selected city as text; String.valueOf turns a missing id into the
     * text "null".
     */
    public String getCityId() {
        return String.valueOf(cityArrayList.get(citySpinner.getSelectedItemPosition()).get("id"));
    }

    /**
     * Reads the region list at the spinner's selected position, so it relies on the list and
     * adapter holding the same items in the same order.
     */
    public String getRegionId() {
        return String.valueOf(regionArrayList.get(regionSpinner.getSelectedItemPosition()).get("id"));
    }

    /**
     * Returns the selected ID type's "id", read from idTypeArrayList at the selected position.
     */
    public String getIdTypeId() {
        return String.valueOf(idTypeArrayList.get(idTypeSpinner.getSelectedItemPosition()).get("id"));
    }

    /**
     * Returns the selected nationality's "id", read from nationalityArrayList at the selected
     * position.
     */
    public String getNationalityId() {
        return String.valueOf(nationalityArrayList.get(nationalitySpinner.getSelectedItemPosition()).get("id"));
    }

    /**
     * Sends the token from the sign-up reply as "id" with the code; a reply with a "data" object
     * opens SubmittedActivity and closes this screen.
     */
    private void verifyOTP(final String id, final String code) {

        if (Helper.isNetworkAvailable(getApplication(),true)) {

            Context context = getApplication();
            m_ProgressDialog.show();
            String URL = AppGlobalConstant.VERIFY_OTP_API_URL;

            StringRequest jsObjRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    Log.d("otpResponse: ",response);

                    JSONObject jsonResponse;

                    try {
                        jsonResponse = new JSONObject(response);
                        JSONObject data = jsonResponse.getJSONObject("data");
                        // optString returns an empty string rather than null when "message" is
                        // missing, so any reply with a "data" object passes the check below.
                        String message = data.optString("message");

                        if(message != null) {
                            Intent mainIntent = new Intent(RegisterActivity.this, SubmittedActivity.class);
                            RegisterActivity.this.startActivity(mainIntent);
                            RegisterActivity.this.finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    m_ProgressDialog.hide();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Server error messages are shown the same way as in callSignupApi; a failure
                    // without a response body shows nothing.
                    if(error.networkResponse != null && error.networkResponse.data != null) {
                        String responseBody = new String(error.networkResponse.data);
                        try {
                            JSONObject data = new JSONObject(responseBody);

                            JSONArray errors = data.getJSONArray("error");

                            for (int i = 0; i < errors.length(); i++) {
                                JSONObject object = errors.optJSONObject(i);
                                Helper.errorMessageDisplay(context, object.optString("message"));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    m_ProgressDialog.hide();
                }
            }) {
                /**
                 * Passing the request parameters
                 * */
                @Override
                protected HashMap<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", id);
                    params.put("code", code);
                    params.put("language_id", Helper.getLanguageId());
                    // City and country are sent from constants, not from the drop-down or the
                    // picker.
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));

                    return params;
                }

            };

            // disable caching
            jsObjRequest.setShouldCache(false);
            // Adding request to request queue
            MyApplication.getInstance(context).getRequestQueue().add(jsObjRequest);
        } else {
            // Unlike the other network methods here, an offline check also shows the internet
            // connection message from this method.
            Helper.messageDisplay(RegisterActivity.this, getResources().getString(R.string.error_internet_connection));
        }
    }
}

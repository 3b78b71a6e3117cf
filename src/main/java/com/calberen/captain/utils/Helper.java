/*
 * Static helpers for the rider app: styled toasts and log wrappers, connectivity checks, dialogs
 * for choosing a language and confirming logout, a logout network call, phone and device-id
 * helpers, and bookkeeping for the product lists held in static fields of OrderDetailActivity.
 * Most methods read or write shared static state in AppGlobalConstant (LANGUAGE, CURRENT_USER,
 * AUTH_TOKEN, CITY_ID, COUNTRY_CODE), so their results depend on what was loaded before the call.
 * The language dialog writes LANGUAGE as the radio selection changes, and only on confirm persists
 * it and restarts an activity through setLocale. Logout runs from the dialog to logoutApi to a
 * Volley POST, and only a non-empty server message clears the session and opens LoginActivity.
 */
package com.calberen.captain.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.onesignal.OneSignal;
import com.calberen.captain.R;
import com.calberen.captain.activities.auth.login.LoginActivity;
import com.calberen.captain.activities.order.shopping_order.OrderDetailActivity;
import com.calberen.captain.activities.order.shopping_order.ViewProductActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.AppSharedPreferences;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.models.OrderModel;
import com.calberen.captain.models.ProductModel;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper {

    private static final String TAG = "Helper";

    /**
     * Plain short toast with no restyling; isNetworkAvailable uses it for its offline message.
     */
    public static void errorDisplay(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Restyles the default toast by reaching into its view. This relies on toast.getView()
     * returning a ViewGroup whose first child is the message TextView. The group gets the toast_bg
     * background, and the text is white, centred and 14sp.
     */
    public static void messageDisplay(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        ViewGroup group = (ViewGroup) toast.getView();
        group.setBackground(context.getResources().getDrawable(R.drawable.toast_bg));
        group.setPadding(8, 0, 8, 0);
        TextView messageTextView = (TextView) group.getChildAt(0);
        messageTextView.setTextSize(14);
        messageTextView.setTextColor(context.getResources().getColor(R.color.white));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setCompoundDrawablePadding(9);
        toast.show();
    }

    /**
     * Same styling as messageDisplay, plus the ic_verified icon on the left of the text. The
     * compound padding of 9 is the gap between icon and text.
     */
    public static void successMessageDisplay(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        ViewGroup group = (ViewGroup) toast.getView();
        group.setBackground(context.getResources().getDrawable(R.drawable.toast_bg));
        group.setPadding(8, 0, 8, 0);
        TextView messageTextView = (TextView) group.getChildAt(0);
        messageTextView.setTextSize(14);
        messageTextView.setTextColor(context.getResources().getColor(R.color.white));
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setCompoundDrawablePadding(9);
        messageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_verified, 0, 0, 0);
        toast.show();
    }

    /**
     * Same styling as successMessageDisplay but with the ic_not_found_item_ico icon; logoutApi
     * calls it once for each server error message.
     */
    public static void errorMessageDisplay(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        ViewGroup group = (ViewGroup) toast.getView();
        group.setBackground(context.getResources().getDrawable(R.drawable.toast_bg));
        group.setPadding(8, 0, 8, 0);
        TextView messageTextView = (TextView) group.getChildAt(0);
        messageTextView.setTextSize(14);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setTextColor(context.getResources().getColor(R.color.white));
        messageTextView.setCompoundDrawablePadding(9);
        messageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_not_found_item_ico, 0, 0, 0);
        toast.show();
    }

    /**
     * Goes through the private three-argument overload, so the text is logged under tag "Helper"
     * as "logDisplay: " followed by the message.
     */
    public static void logDisplay(String message) {
        logDisplay(TAG, "logDisplay", message);
    }

    public static void logDisplay(String tag, String message) {
        Log.d(tag, "logDisplay: " + message);
    }

    private static void logDisplay(String tag, String method, String message) {
        Log.d(tag, method + ": " + message);
    }

    /**
     * Silent variant; it never shows a toast.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkAvailable(context, false);
    }

    /**
     * Connected only when an active network exists and reports itself connected, so a null active
     * network counts as offline. When showMessage is true and the device is offline, a short error
     * toast is shown before returning false.
     */
    public static boolean isNetworkAvailable(Context context, boolean showMessage) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        if (!isConnected && showMessage) {
            Helper.errorDisplay(context, context.getResources().getString(R.string.error_internet_connection));
        }
        return isConnected;
    }

    /**
     * The radio listener writes AppGlobalConstant.LANGUAGE as soon as the selection changes. The
     * close button only shows a toast and dismisses: it neither stores the choice nor resets
     * LANGUAGE. Only the confirm button persists the value and reloads refreshActivity.
     */
    public static void showChangeLanguageDialogue(Activity context, Class refreshActivity) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_language);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The layout params are copied from the window and set to wrap content here, but they are
        // applied only after dialog.show() at the end of the method.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        RadioGroup languageRadioGroup = dialog.findViewById(R.id.radio_dialog_language);
        // The listener is registered before the initial check() calls below, so the programmatic
        // check also fires it and rewrites LANGUAGE with the value it already holds.
        languageRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_english) {
                    AppGlobalConstant.LANGUAGE = AppGlobalConstant.LANGUAGE_CODE_ENGLISH;
                }
                if (checkedId == R.id.radio_arabic) {
                    AppGlobalConstant.LANGUAGE = AppGlobalConstant.LANGUAGE_CODE_ARABIC;
                }
                if (checkedId == R.id.radio_urdu) {
                    AppGlobalConstant.LANGUAGE = AppGlobalConstant.LANGUAGE_CODE_URDU;
                }
            }
        });

        // A null language is treated as English and stored as such. A code that matches none of
        // the three leaves every radio button unchecked.
        if (AppGlobalConstant.LANGUAGE == null) {
            AppGlobalConstant.LANGUAGE = AppGlobalConstant.LANGUAGE_CODE_ENGLISH;
            languageRadioGroup.check(R.id.radio_english);
        } else if (AppGlobalConstant.LANGUAGE.compareTo(AppGlobalConstant.LANGUAGE_CODE_ARABIC) == 0) {
            languageRadioGroup.check(R.id.radio_arabic);
        } else if (AppGlobalConstant.LANGUAGE.compareTo(AppGlobalConstant.LANGUAGE_CODE_ENGLISH) == 0) {
            languageRadioGroup.check(R.id.radio_english);
        } else if (AppGlobalConstant.LANGUAGE.compareTo(AppGlobalConstant.LANGUAGE_CODE_URDU) == 0) {
            languageRadioGroup.check(R.id.radio_urdu);
        }

        View backDialog = dialog.findViewById(R.id.bt_close_dialog_language);
        backDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Toast.makeText(context, context.getResources().getString(R.string.text_canceled), Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        View confirmDialog = dialog.findViewById(R.id.confirm_btn_dialog_language);
        confirmDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The choice is persisted before setLocale, because setLocale finishes this
                // activity.
                AppSharedPreferences.getInstance(context).storeLanguage(AppGlobalConstant.LANGUAGE);
                Helper.setLocale(context, AppGlobalConstant.LANGUAGE, refreshActivity);
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Builds a Locale from the bare language code and updates the activity's Resources
     * configuration in place. It then starts a fresh activityClass and finishes the caller, so the
     * new screen inflates with the new strings.
     */
    public static void setLocale(Activity activity, String languageCode, Class activityClass) {
        Locale locale = new Locale(languageCode);
        Resources resources = activity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
        Intent refresh = new Intent(activity, activityClass);
        activity.startActivity(refresh);
        activity.finish();
    }

    /**
     * Confirmation dialog for logout. "Yes" calls logoutApi only when a user is loaded; with no
     * user it just closes the dialog.
     */
    public static void logout(Activity context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_logout_warning);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.findViewById(R.id.btn_yes_dialogue_logout_warning).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (AppGlobalConstant.CURRENT_USER != null) {
                    logoutApi(context, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()));
                }
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_no_dialogue_logout_warning).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Toast.makeText(context, context.getResources().getString(R.string.text_canceled), Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Maps LANGUAGE to the id sent to the server: Urdu gives "2", Arabic gives "3", and every
     * other code, English included, gives "1". LANGUAGE must be non-null because compareTo is
     * called on it.
     */
    public static String getLanguageId()
    {
        String languageId = "";
        if (AppGlobalConstant.LANGUAGE.compareTo(AppGlobalConstant.LANGUAGE_CODE_URDU) == 0)
        {
            languageId = "2";
        }
        else if (AppGlobalConstant.LANGUAGE.compareTo(AppGlobalConstant.LANGUAGE_CODE_ARABIC) == 0)
        {
            languageId = "3";
        }
        else
        {
            languageId = "1";
        }
        return languageId;

    }

    /**
     * Example with Arabic, CITY_ID 5, COUNTRY_CODE 9 and a user of role 2:
     * "?language_id=3&city_id=5&country_code=9&role=2". With no user loaded the query ends in
     * "&role=".
     */
    public static String getAdditionalParameters()
    {
        String role = "";
        if (AppGlobalConstant.CURRENT_USER != null)
        {
            role = String.valueOf(AppGlobalConstant.CURRENT_USER.getRole());
        }
        return "?language_id="+ getLanguageId() +"&city_id="+ AppGlobalConstant.CITY_ID
                +"&country_code="+AppGlobalConstant.COUNTRY_CODE+"&role="+role;
    }

    /**
     * When offline, isNetworkAvailable(context, true) already shows a short toast, and the else
     * branch then shows a second, styled message. The non-cancelable progress dialog stays up
     * until the success or the error listener dismisses it.
     */
    public static void logoutApi(Activity context, String riderId) {

        if (isNetworkAvailable(context, true)) {

            ProgressDialog progressDialog = new ProgressDialog(context, R.style.progress_bar_style);
            progressDialog.setCancelable(false);
            progressDialog.show();

            StringRequest strRequest = new StringRequest(Request.Method.POST, AppGlobalConstant.LOGOUT_API_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                // Expects a body shaped like {"data":{"message":...}}. A missing
                                // "data" object throws JSONException, which is caught, so the
                                // session stays intact but the progress dialog is still dismissed
                                // below.
                                JSONObject responseObject = new JSONObject(response);
                                JSONObject jsDataObj = responseObject.getJSONObject("data");

                                String message = jsDataObj.optString("message");
                                // Only a non-empty message counts as success; an empty or absent
                                // message leaves the user logged in.
                                if (!message.isEmpty())
                                {
                                    successMessageDisplay(context, message);
                                    // The in-memory session is cleared first, then persisted: null
                                    // user details and an empty token. The OneSignal external user
                                    // id and "role" tag are then removed, so pushes addressed to
                                    // this rider or role stop reaching the device.
                                    AppGlobalConstant.CURRENT_USER = null;
                                    AppGlobalConstant.AUTH_TOKEN = null;
                                    AppGlobalConstant.MY_ORDERS_COUNT = 0;
                                    AppSharedPreferences.getInstance(context).storeUserDetails(AppGlobalConstant.CURRENT_USER);
                                    AppSharedPreferences.getInstance(context).storeAuthToken("");
                                    OneSignal.removeExternalUserId();
                                    OneSignal.deleteTag("role");
                                    Intent i = new Intent(context, LoginActivity.class);
                                    // finishAffinity closes every activity in this task before
                                    // LoginActivity is started, so Back cannot return to logged-in
                                    // screens.
                                    context.finishAffinity();
                                    context.finish();
                                    context.startActivity(i);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // An error body is parsed as {"error":[{"message":...}]}, with one error toast
                    // per entry. Errors without a response body, such as timeouts, show nothing
                    // and only dismiss the progress dialog.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        String errorDataString = new String(error.networkResponse.data);
                        try {

                            JSONObject errorJsonObject = new JSONObject(errorDataString);
                            JSONArray errorArray = errorJsonObject.getJSONArray("error");
                            for (int i = 0; i < errorArray.length(); i++) {
                                JSONObject errObj = errorArray.optJSONObject(i);
                                Helper.errorMessageDisplay(context, errObj.optString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    progressDialog.dismiss();
                }
            }) {

                @Override
                protected HashMap<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("rider_id", riderId);
                    params.put("language_id", getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));

                    return params;
                }
            };

            // Adding request to request queue
            strRequest.setShouldCache(false);
            // Caching is disabled on the line above, so every logout reaches the server.
            MyApplication.getInstance(context).getRequestQueue().add(strRequest);

        } else {
            messageDisplay(context, context.getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * Resolves colorPrimary from the context's theme, following references because resolveRefs is
     * true. For a colour attribute, the returned typedValue.data is the packed colour int.
     */
    public static int getAttrValue(Context context)
    {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);

        return typedValue.data;
    }

    /**
     * startDT and endDT need at least 16 characters each, or substring throws
     * StringIndexOutOfBoundsException. The first 10 characters of startDT form the first line.
     */
    public static String getDeliveryTime(String startDT, String endDT) throws ParseException
    {
        String date = "";
        // Trace with start and end strings shaped like "yyyy-MM-dd HH:mm:ss": characters 0–9 of
        // the start give "yyyy-MM-dd". Characters 10–15 of the start include the separator at
        // index 10, giving " HH:mm". Characters 11–15 of the end give "HH:mm". The result is
        // "yyyy-MM-dd\n HH:mm-HH:mm", with a leading space on the second line.
        date = startDT.substring(0, 10) + "\n" + startDT.substring(10, 16) + "-" + endDT.substring(11, 16);

        return date;
    }

    /**
     * Precondition: productModel must equal an element of allProductArrayList, otherwise indexOf
     * returns -1 and get throws. The matching element is removed from both the found and the
     * not-found lists. The new status is then set on that element and on the passed model. The
     * passed model is appended to the list for its status. Any other status code leaves it in
     * neither list.
     */
    public static void changeProductStatus(Context context, ProductModel productModel, int productStatus)
    {
        if (OrderDetailActivity.foundProductArrayList.contains(OrderDetailActivity.allProductArrayList.
                get(OrderDetailActivity.allProductArrayList.indexOf(productModel)))){
            OrderDetailActivity.foundProductArrayList.remove(OrderDetailActivity.allProductArrayList.
                    get(OrderDetailActivity.allProductArrayList.indexOf(productModel)));
        }
        if (OrderDetailActivity.notFoundProductArrayList.contains(OrderDetailActivity.allProductArrayList.
                get(OrderDetailActivity.allProductArrayList.indexOf(productModel)))){
            OrderDetailActivity.notFoundProductArrayList.remove(OrderDetailActivity.allProductArrayList.
                    get(OrderDetailActivity.allProductArrayList.indexOf(productModel)));
        }

        OrderDetailActivity.allProductArrayList.get(OrderDetailActivity.allProductArrayList.
                indexOf(productModel)).setProduct_status(productStatus);
        productModel.setProduct_status(productStatus);

        // 34: found, 35: not found
        if (productStatus == AppGlobalConstant.STATUS_CODE_PRODUCT_FOUND)
        {
            OrderDetailActivity.foundProductArrayList.add(productModel);
        }else if (productStatus == AppGlobalConstant.STATUS_CODE_PRODUCT_NOT_FOUND){
            OrderDetailActivity.notFoundProductArrayList.add(productModel);
        }

        // All three tab adapters, the tab counts and, if it exists, the product view pager are
        // refreshed so every screen shows the move.
        OrderDetailActivity.foundProductsAdapter.notifyDataSetChanged();
        OrderDetailActivity.notFoundProductsAdapter.notifyDataSetChanged();
        OrderDetailActivity.allProductsAdapter.notifyDataSetChanged();
        OrderDetailActivity.refreshTabs(context);
        if (ViewProductActivity.detailProductsViewPagerAdapter != null)
        {
            ViewProductActivity.detailProductsViewPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same remove-and-re-add as changeProductStatus, keyed on the product's current
     * status, so a product with a changed price moves to the end of its found or not-found list.
     * Unlike changeProductStatus, only the view pager adapter is notified here, not the
     * OrderDetailActivity adapters or tabs.
     */
    public static void changeProductPrice(ProductModel productModel, String productPrice)
    {
        if (OrderDetailActivity.foundProductArrayList.contains(OrderDetailActivity.allProductArrayList.
                get(OrderDetailActivity.allProductArrayList.indexOf(productModel)))){
            OrderDetailActivity.foundProductArrayList.remove(OrderDetailActivity.allProductArrayList.
                    get(OrderDetailActivity.allProductArrayList.indexOf(productModel)));
        }
        if (OrderDetailActivity.notFoundProductArrayList.contains(OrderDetailActivity.allProductArrayList.
                get(OrderDetailActivity.allProductArrayList.indexOf(productModel)))){
            OrderDetailActivity.notFoundProductArrayList.remove(OrderDetailActivity.allProductArrayList.
                    get(OrderDetailActivity.allProductArrayList.indexOf(productModel)));
        }

        OrderDetailActivity.allProductArrayList.get(OrderDetailActivity.allProductArrayList.
                indexOf(productModel)).setProduct_price(productPrice);
        productModel.setProduct_price(productPrice);

        if (productModel.getProduct_status() == AppGlobalConstant.STATUS_CODE_PRODUCT_FOUND)
        {
            OrderDetailActivity.foundProductArrayList.add(productModel);
        }else if (productModel.getProduct_status() == AppGlobalConstant.STATUS_CODE_PRODUCT_NOT_FOUND){
            OrderDetailActivity.notFoundProductArrayList.add(productModel);
        }

        if (ViewProductActivity.detailProductsViewPagerAdapter != null)
        {
            ViewProductActivity.detailProductsViewPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mutates and returns the same instance. Only the four listed status codes are written; any
     * other id returns the model unchanged.
     */
    public static OrderModel changeOrderStatus(OrderModel orderModel, int orderStatusId)
    {
        switch (orderStatusId)
        {
            case AppGlobalConstant.STATUS_CODE_ORDER_ON_THE_WAY:
            {
                orderModel.setOrder_status_id(orderStatusId);
                break;
            }
            case AppGlobalConstant.STATUS_CODE_ORDER_SHOPPING_STARTED:
            {
                orderModel.setOrder_status_id(orderStatusId);
                break;
            }
            case AppGlobalConstant.STATUS_CODE_ORDER_DELIVERED:
            {
                orderModel.setOrder_status_id(orderStatusId);
                break;
            }
            case AppGlobalConstant.STATUS_CODE_ORDER_RECEIPT_UPLOADED:
            {
                orderModel.setOrder_status_id(orderStatusId);
                break;
            }
        }
        return orderModel;
    }

    /**
     * Non-cancelable alert: the positive button dismisses it and opens the system location-source
     * settings, and the negative button only cancels.
     */
    public static void showGPSDisabledAlertToUser(final Context context)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(context.getResources().getString(R.string.text_gps_dissabled)).setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.title_goto_gps_settings),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                context.startActivity(callGPSSettingIntent);

                            }
                        });
        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.text_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Null or empty input gives false; otherwise the whole string must match Android's PHONE
     * pattern.
     */
    private static boolean isValidPhoneNumber(CharSequence target) {
        if (!TextUtils.isEmpty(target)) {
            return android.util.Patterns.PHONE.matcher(target).matches();
        } else {
            return false;
        }
    }

    /**
     * "+" is prefixed to countryCode and parsed with Integer.parseInt, which accepts a leading
     * plus, so "44" becomes 44. That number selects the region used to parse phoneNumber. A valid
     * number is formatted in INTERNATIONAL style with all spaces removed, so "+CC NNN NNN" becomes
     * "+CCNNNNNN". The empty string is returned when the pattern check fails, parsing fails or the
     * number is not valid.
     */
    public static String getFormatedNumber(String countryCode, String phoneNumber)
    {
            String returnNumber = "";
            String currentCountryCode = "+" + countryCode;
            if (isValidPhoneNumber(phoneNumber))
            {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                String region = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(currentCountryCode));

                Phonenumber.PhoneNumber phoneNumberObj = null;
                try {
                    phoneNumberObj = phoneUtil.parse(phoneNumber, region);
                } catch (NumberParseException e) {
                    System.err.println(e);
                }
                if (phoneNumberObj != null && phoneUtil.isValidNumber(phoneNumberObj)) {

                    String formattedNumber = phoneUtil.format(phoneNumberObj, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    returnNumber = formattedNumber.replace(" ", "");
                }
            }
            return returnNumber;
    }

    /**
     * On Android Q and later it always returns ANDROID_ID. Below Q it returns "" when
     * READ_PHONE_STATE is not granted on M or later. If the telephony device id is present, it
     * uses getImei on O and later or getDeviceId before O. If that id is null, it falls back to
     * ANDROID_ID.
     */
    public static String getIMEIDeviceId(Context context) {

        String deviceId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            final TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            if (mTelephony.getDeviceId() != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    deviceId = mTelephony.getImei();
                } else {
                    deviceId = mTelephony.getDeviceId();
                }
            } else {
                deviceId = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }
        Log.d("deviceId", deviceId);

        return deviceId;
    }

}

/*
 * Shows the signed-in rider's stats screen: a tab strip bound to a ViewPager whose pages come from
 * StatsViewPagerAdapter, plus a navigation drawer built entirely inside the nav header view. When
 * AppGlobalConstant.CURRENT_USER is set, onCreate fires three Volley requests (orders count,
 * settings after a last-location lookup, profile). Their responses write into AppGlobalConstant
 * statics and AppSharedPreferences, then refresh the drawer views directly or through setDetais.
 * The online switch, its label and CURRENT_USER.is_online are kept in step by ChangeOnlineStatus,
 * with the stored is_online as the value the switch falls back to. The drawer views must be bound
 * in onCreate before setDetais or any response callback touches them.
 */
package com.calberen.captain.activities.mystats;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.onesignal.OSPermissionObserver;
import com.onesignal.OSPermissionStateChanges;
import com.onesignal.OneSignal;
import com.calberen.captain.R;
import com.calberen.captain.activities.auth.login.LoginActivity;
import com.calberen.captain.activities.dashboard.DashboardActivity;
import com.calberen.captain.activities.order.MyOrdersActivity;
import com.calberen.captain.activities.order.NewOrdersActivity;
import com.calberen.captain.activities.order.OnGoingOrdersActivity;
import com.calberen.captain.activities.order_history.OrderHistoryActivity;
import com.calberen.captain.activities.util.MeterReadingActivity;
import com.calberen.captain.activities.util.SinglePhotoPreviewActivity;
import com.calberen.captain.adapters.StatsViewPagerAdapter;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.AppSharedPreferences;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.fragments.my_stats.AllTimeStatsFragment;
import com.calberen.captain.fragments.my_stats.LastDaysStatsFragment;
import com.calberen.captain.models.UserModel;
import com.calberen.captain.utils.AppSignatureHelper;
import com.calberen.captain.utils.Converter;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CustomActivity
        implements NavigationView.OnNavigationItemSelectedListener, OSPermissionObserver {
    /**
     * Raw list filled by askPermissions. Entries are appended on every call and never cleared, so
     * a second call sends the seven permissions again alongside the first seven.
     */
    private ArrayList permissionsArray = new ArrayList();
    /**
     * Request code handed to requestPermissions in askPermissions so a result callback can tell
     * this batch apart.
     */
    private static final int ALL_PERMISSIONS_RESULT = 101;

    //GPS
    private FusedLocationProviderClient mFusedLocationClient;

    //Drawer Views
    DrawerLayout drawer;
    /**
     * Bound from the inflated nav header in onCreate. These header views carry the drawer's
     * navigation, so their click handlers in setDrawerOnClickListeners open screens, while
     * onNavigationItemSelected only closes the drawer.
     */
    ImageView drawerProfilePicture, drawerCloseBtn;
    /**
     * drawerMyOrdersCountTextView mirrors AppGlobalConstant.MY_ORDERS_COUNT, and
     * drawerLanguageTextView shows the name of the current language code.
     */
    TextView drawerName, drawerEmail, drawerMyOrdersCountTextView, drawerLanguageTextView,drawerEditShift;
    MaterialRippleLayout drawerDashboard, drawerNewOrders, drawerMyOrders, drawerOngoingOrders, drawerOrderHistory, drawerMeterReading, drawerMyStats, drawerShare, drawerHelp,drawerLanguage;
    /**
     * Checked means online (is_online 1). Its text offers the opposite action: "go offline" while
     * online and "go online" while offline.
     */
    Switch drawerSwitch;

    /**
     * Inflates menu_language and anchors it to the given view. Choosing the Arabic or English item
     * sets the global LANGUAGE, persists it, and applies it with setLocale.
     */
    void showLanguagePopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.menu_language, popup.getMenu());
        popup.show();

        // Registering the listener after show() still works, because item clicks are dispatched
        // later on the UI thread.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                // Any item id other than ar or en falls through the switch with no change, yet the
                // click is still reported as handled.
                switch (id) {
                    case R.id.ar:
                        AppGlobalConstant.LANGUAGE = AppGlobalConstant.LANGUAGE_CODE_ARABIC;
                        AppSharedPreferences.getInstance(MainActivity.this).storeLanguage(AppGlobalConstant.LANGUAGE);
                        setLocale(AppGlobalConstant.LANGUAGE);
                        break;
                    case R.id.en:
                        AppGlobalConstant.LANGUAGE = AppGlobalConstant.LANGUAGE_CODE_ENGLISH;
                        AppSharedPreferences.getInstance(MainActivity.this).storeLanguage(AppGlobalConstant.LANGUAGE);
                        setLocale(AppGlobalConstant.LANGUAGE);
                        break;
                }

                return true;
            }

        });
    }

    /**
     * Required by OSPermissionObserver, and this activity registers as one in onCreate. Changes to
     * the notification permission are received here and ignored.
     */
    @Override
    public void onOSPermissionChanged(OSPermissionStateChanges stateChanges) {

    }

    /**
     * Posts the requested state (1 online, 0 offline) to GO_ONLINE_OFFLINE_API_URL with the form
     * fields from getParams. With no network only a message is shown, and the switch is not reset,
     * so it keeps the toggled position until setDetais runs again.
     */
    void ChangeOnlineStatus(Context context, String userId, final int isOnline) {

        if (Helper.isNetworkAvailable(context, true)) {
            // Shown before the request is queued; both the success and the error callbacks hide it
            // again.
            m_ProgressDialog.show();

            StringRequest do_update = new StringRequest(Request.Method.POST, AppGlobalConstant.GO_ONLINE_OFFLINE_API_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // getJSONObject throws when "data" is absent, which skips to the catch.
                        // optString yields "" when "message" is missing, so {"data":{}} counts as
                        // a failure.
                        String message = new JSONObject(response).getJSONObject("data").optString("message");
                        // Only a non-empty "message" counts as success. Then the label,
                        // CURRENT_USER and the stored user are updated. Otherwise the switch goes
                        // back below to the stored is_online, which the label still shows.
                        if (!message.isEmpty()) {
                            Helper.successMessageDisplay(MainActivity.this, message);
                            if (isOnline == 1) {
                                drawerSwitch.setText(getResources().getString(R.string.nav_go_offline));
                            } else {
                                drawerSwitch.setText(getResources().getString(R.string.nav_go_online));
                            }
                            AppGlobalConstant.CURRENT_USER.setIs_online(isOnline);
                            AppSharedPreferences.getInstance(context).storeUserDetails(AppGlobalConstant.CURRENT_USER);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Worked case: the user checks the switch while stored is_online is 0, so
                    // isOnline is 1. On success is_online becomes 1 and the switch stays checked.
                    // On failure it stays 0, and setChecked(false) fires the listener with a state
                    // equal to the stored one, so no second request is sent.
                    drawerSwitch.setChecked(AppGlobalConstant.CURRENT_USER.getIs_online() == 1);
                    m_ProgressDialog.hide();
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley leaves networkResponse null when no HTTP response arrived, for
                    // example on a timeout. In that case no message is shown.
                    NetworkResponse response = error.networkResponse;
                    if (response != null && response.data != null) {
                        try {
                            String responseBody = new String(error.networkResponse.data);
                            // The expected error body is {"error":[{"message":...}, ...]}, and
                            // each message is shown in array order.
                            JSONArray errorArray = new JSONObject(responseBody).getJSONArray("error");
                            for (int i = 0; i < errorArray.length(); i++) {
                                JSONObject errorObj = errorArray.optJSONObject(i);
                                String message = errorObj.optString("message");
                                Helper.errorMessageDisplay(context, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // The switch goes back to the stored is_online, which the server still holds.
                    drawerSwitch.setChecked(AppGlobalConstant.CURRENT_USER.getIs_online() == 1);
                    m_ProgressDialog.hide();
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("rider_id", userId);
                    params.put("is_online", String.valueOf(isOnline));
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    return params;
                }
            };
            // Keeps Volley from answering from its response cache, so every status change reaches
            // the server.
            do_update.setShouldCache(false);
            MyApplication.getInstance(context).getRequestQueue().add(do_update);
        } else {
            Helper.messageDisplay(context, context.getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * Fetches the order count into AppGlobalConstant.MY_ORDERS_COUNT and the drawer badge. The
     * path segment depends on the role: for a rider with userId "42" the URL is
     * GET_MY_ORDERS_COUNT_API_URL + "58/42" + the additional parameters. Any other role uses
     * "18/".
     */
    void GetMyOrdersCount(Context context, String userId) {
        if (Helper.isNetworkAvailable(context, true)) {

            String apiUrl = "";
            if (AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_RIDER) {
                apiUrl = AppGlobalConstant.GET_MY_ORDERS_COUNT_API_URL + "58/" + userId + Helper.getAdditionalParameters();
            } else {
                apiUrl = AppGlobalConstant.GET_MY_ORDERS_COUNT_API_URL + "18/" + userId + Helper.getAdditionalParameters();
            }
            StringRequest sr = new StringRequest(Request.Method.GET, apiUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject myOrdersCountJsonObj = new JSONObject(response).getJSONObject("data");
                                // optInt returns 0 when "my_orders_count" is missing or not
                                // numeric. The global is written first, so setDetais later shows
                                // the same value.
                                AppGlobalConstant.MY_ORDERS_COUNT = myOrdersCountJsonObj.optInt("my_orders_count");
                                drawerMyOrdersCountTextView.setText(String.valueOf(AppGlobalConstant.MY_ORDERS_COUNT));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the label is reset. MY_ORDERS_COUNT keeps its earlier value, so the
                    // next setDetais puts that value back on the badge.
                    drawerMyOrdersCountTextView.setText("0");
                }
            });
            // Turned off so each call gets a fresh count rather than a cached response.
            sr.setShouldCache(false);
            MyApplication.getInstance(context).getRequestQueue().add(sr);
        }
    }

    /**
     * Posts a short toast through runOnUiThread, so it can be called from a background thread.
     */
    private void output(final String txt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, txt, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads server settings for the device's position. If neither fine nor coarse location is
     * granted, it only asks for permissions and returns, and it does not retry. Otherwise it takes
     * the fused provider's last known location, and a null location (no cached fix) means no
     * request is made.
     */
    void GetSettings(Activity context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            askPermissions();
        } else {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(context, new OnSuccessListener<android.location.Location>() {
                        @Override
                        public void onSuccess(android.location.Location location) {
                            if (location != null) {
                                if (Helper.isNetworkAvailable(context, true)) {
                                    // The coordinates are appended as Java prints doubles. For
                                    // example, 24.5 and 46.25 give
                                    // "?latitude=24.5&longitude=46.25&language_id=" followed by
                                    // the language id.
                                    String apiUrl = AppGlobalConstant.GET_SETTINGS_API_URL + "?latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude() + "&language_id=" + Helper.getLanguageId();
                                    StringRequest sr = new StringRequest(Request.Method.GET, apiUrl,
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        JSONObject settingsJsonObject = new JSONObject(response).getJSONObject("data").getJSONObject("settings");
                                                        String admin_email = settingsJsonObject.optString("admin_email");
                                                        String admin_phone = settingsJsonObject.optString("admin_phone");
                                                        String image_base_url = settingsJsonObject.optString("image_base_url");
                                                        String version_code = settingsJsonObject.optString("version_code");
                                                        try {
                                                            // Compares the installed versionCode with the
                                                            // server's version_code. For example, installed 12
                                                            // against "15" opens the blocking update dialog. An
                                                            // empty or non-numeric value throws
                                                            // NumberFormatException, which is caught: no dialog
                                                            // is shown and the settings below are still applied.
                                                            if (getVersionCode(getPackageName(), MainActivity.this) < Integer.parseInt(version_code)) {
                                                                showAppOutDatedDialog(MainActivity.this);
                                                            }
                                                        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
                                                            e.printStackTrace();
                                                        }

                                                        // Each setting replaces the global and the stored
                                                        // copy only when it is non-empty, so a blank value
                                                        // from the server keeps the previous one.
                                                        if (admin_email != null && admin_email.length() > 0) {
                                                            AppGlobalConstant.ADMIN_EMAIL = admin_email;
                                                            AppSharedPreferences.getInstance(MainActivity.this).storeAdminEmail(admin_email);
                                                        }
                                                        if (admin_phone != null && admin_phone.length() > 0) {
                                                            AppGlobalConstant.ADMIN_PHONE = admin_phone;
                                                            AppSharedPreferences.getInstance(MainActivity.this).storeAdminPhone(admin_phone);
                                                        }
                                                        if (image_base_url != null && image_base_url.length() > 0) {
                                                            AppGlobalConstant.IMAGE_BASE_URL = image_base_url;
                                                            AppSharedPreferences.getInstance(MainActivity.this).storeImagBaseUrl(image_base_url);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                        // Failures are ignored, and the earlier admin contact and
                                        // image base URL stay in effect.
                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                        }
                                    });
                                    sr.setShouldCache(false);
                                    MyApplication.getInstance(context).getRequestQueue().add(sr);
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Reloads the user's profile and replaces CURRENT_USER wholesale with the converted UserModel,
     * persists it, and redraws the drawer through setDetais. If the converter returns null, the
     * current user stays as it was. The setChecked inside setDetais matches the new is_online, so
     * the switch listener sends nothing.
     */
    void GetProfile(Context context, String userId) {
        if (Helper.isNetworkAvailable(context, true)) {
            String apiUrl = "";

            apiUrl = AppGlobalConstant.GET_PROFILE_API_URL + userId + Helper.getAdditionalParameters();

            StringRequest sr = new StringRequest(Request.Method.GET, apiUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject profileJsonObj = new JSONObject(response).getJSONObject("data");
                                UserModel userModel = Converter.jsonObjectToModelClass(profileJsonObj, UserModel.class);
                                if (userModel != null) {
                                    AppGlobalConstant.CURRENT_USER = userModel;
                                    AppSharedPreferences.getInstance(context).storeUserDetails(AppGlobalConstant.CURRENT_USER);

                                    setDetais();
                                    // Prints the role and id to standard output after each
                                    // successful profile load.
                                    System.out.println("role" + String.valueOf(AppGlobalConstant.CURRENT_USER.getRole()));
                                    System.out.println("riderid:" + String.valueOf(AppGlobalConstant.CURRENT_USER.getId()));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            sr.setShouldCache(false);
            MyApplication.getInstance(context).getRequestQueue().add(sr);
        }
    }

    /**
     * Runs after onCreate and on every return to this screen. It redraws the drawer from the
     * globals and re-queries only those stats fragments whose static isLoaded flag is set, passing
     * "14" to LastDaysStatsFragment and "all" to AllTimeStatsFragment.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (AppGlobalConstant.CURRENT_USER != null) {
            setDetais();
            if (LastDaysStatsFragment.isLoaded) {
                LastDaysStatsFragment.callMyStatsApi(MainActivity.this, "14", String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), getSupportFragmentManager());
            }
            if (AllTimeStatsFragment.isLoaded) {
                AllTimeStatsFragment.callMyStatsApi(MainActivity.this, "all", String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), getSupportFragmentManager());
            }

        } else {
            // With no current user it opens LoginActivity, and finishAffinity then also closes the
            // activities below this one in the task.
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            finishAffinity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tools.setDirections(this);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        new AppSignatureHelper(MainActivity.this);

        //Location Code.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        //OneSignal
        if (AppGlobalConstant.CURRENT_USER != null) {
            // Links the OneSignal device to the user id and tags it with the role. This happens
            // only when a user is present, and so does the permission observer registration.
            OneSignal.setExternalUserId(String.valueOf(AppGlobalConstant.CURRENT_USER.getId()));
            OneSignal.sendTag("role", String.valueOf(AppGlobalConstant.CURRENT_USER.getRole()));
            OneSignal.setSubscription(true);
            OneSignal.addPermissionObserver(this);
        }
        //Permissions
        askPermissions();


        //Drawer Code
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation button. syncState sets the icon to match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header holds the whole drawer UI, including the switch and the navigation rows bound
        // below.
        View navHeaderView = navigationView.inflateHeaderView(R.layout.nav_header_main);
        //get device height.


        int deviceHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        // Subtracts 64 raw pixels, not dp, from the display height. A 1920-pixel display gives an
        // 1856-pixel header.
        deviceHeight = deviceHeight - 64;
        navHeaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, deviceHeight));
        navHeaderView.setBackgroundColor(getResources().getColor(R.color.white));

        //initialize drawer Views
        drawerEmail = navHeaderView.findViewById(R.id.nav_header_email);
        drawerName = navHeaderView.findViewById(R.id.nav_header_name);
        drawerProfilePicture = navHeaderView.findViewById(R.id.imageDrawer);
        drawerCloseBtn = navHeaderView.findViewById(R.id.bt_close);

        drawerDashboard = navHeaderView.findViewById(R.id.nav_dashboard);
        drawerNewOrders = navHeaderView.findViewById(R.id.nav_new_orders);
        drawerMyOrders = navHeaderView.findViewById(R.id.nav_my_orders);
        drawerOngoingOrders = navHeaderView.findViewById(R.id.nav_ongoing_orders);
        drawerOrderHistory = navHeaderView.findViewById(R.id.nav_order_history);
        drawerMeterReading = navHeaderView.findViewById(R.id.nav_meter_reading);
        drawerMyStats = navHeaderView.findViewById(R.id.nav_stats);
        drawerShare = navHeaderView.findViewById(R.id.nav_share);
        drawerHelp = navHeaderView.findViewById(R.id.nav_help);
        drawerLanguage = navHeaderView.findViewById(R.id.nav_language);
        drawerSwitch = navHeaderView.findViewById(R.id.nav_switch);
        drawerEditShift = navHeaderView.findViewById(R.id.nav_edit_shift);
        drawerLanguageTextView = navHeaderView.findViewById(R.id.nav_language_text_view);
        drawerMyOrdersCountTextView = navHeaderView.findViewById(R.id.nav_my_orders_count_text_view);
        // Language codes other than English, Arabic and Urdu leave the label's layout text
        // unchanged.
        if (AppGlobalConstant.LANGUAGE != null) {
            if (AppGlobalConstant.LANGUAGE.compareToIgnoreCase(AppGlobalConstant.LANGUAGE_CODE_ENGLISH) == 0) {
                drawerLanguageTextView.setText(getResources().getString(R.string.text_english));
            } else if (AppGlobalConstant.LANGUAGE.compareToIgnoreCase(AppGlobalConstant.LANGUAGE_CODE_ARABIC) == 0) {
                drawerLanguageTextView.setText(getResources().getString(R.string.text_arabic));
            }else if (AppGlobalConstant.LANGUAGE.compareToIgnoreCase(AppGlobalConstant.LANGUAGE_CODE_URDU) == 0) {
                drawerLanguageTextView.setText(getResources().getString(R.string.text_urdu));
            }
        }

        if (AppGlobalConstant.CURRENT_USER != null) {
            // The three requests run in parallel and may answer in any order. GetProfile's
            // setDetais also writes MY_ORDERS_COUNT to the badge, and both paths read the same
            // global. If location is not granted, GetSettings calls askPermissions a second time.
            GetMyOrdersCount(MainActivity.this, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()));
            GetSettings(MainActivity.this);
            GetProfile(MainActivity.this, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()));
        }
        // Must follow the findViewById calls above, since every listener is attached to those
        // header views.
        setDrawerOnClickListeners();

        //Tabs
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);

        //Initializing viewPager
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        StatsViewPagerAdapter statsViewPagerAdapter = new StatsViewPagerAdapter(getSupportFragmentManager());

        // Swiping pages moves the tab indicator, and the tab listener below moves the pager on a
        // tap, so the two stay in sync both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        viewPager.setAdapter(statsViewPagerAdapter);
        viewPager.setCurrentItem(0);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
        Tools.setViewPagerDirection(viewPager);


        // Checked maps to is_online 1, unchecked to 0. Programmatic setChecked calls in setDetais
        // and after a failed change reach this listener as well as user toggles; only a state that
        // differs from the stored is_online is sent.
        drawerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: stored is_online is 0 and the user checks the switch, so 1 differs from
                // 0 and ChangeOnlineStatus is called with 1. With no current user, changes are
                // ignored.
                if (AppGlobalConstant.CURRENT_USER != null && AppGlobalConstant.CURRENT_USER.getIs_online() != (isChecked ? 1 : 0)) {
                    if (isChecked) {
                        ChangeOnlineStatus(MainActivity.this, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), 1);
                    } else {
                        ChangeOnlineStatus(MainActivity.this, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), 0);
                    }
                }
            }
        });


    }

    /**
     * The first back press closes an open drawer, and only a press with the drawer closed leaves
     * the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Menu items only close the drawer, because navigation is handled by the header views' click
     * listeners.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Requests storage, location, phone state, camera and internet permissions in one batch on API
     * 23 and above. The system prompts only for dangerous permissions not yet granted. INTERNET is
     * a normal permission granted at install. Below API 23 all permissions are granted at install,
     * so nothing is requested.
     */
    public void askPermissions() {


        permissionsArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionsArray.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionsArray.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionsArray.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionsArray.add(Manifest.permission.READ_PHONE_STATE);
        permissionsArray.add(Manifest.permission.CAMERA);
        permissionsArray.add(Manifest.permission.INTERNET);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsArray.size() > 0) {
                requestPermissions((String[]) permissionsArray.toArray(new String[permissionsArray.size()]),
                        ALL_PERMISSIONS_RESULT);
            }

        }


    }

    /**
     * Redraws the drawer from CURRENT_USER. Name and email first fall back to "not available". A
     * name is shown only when both parts are non-null, non-empty and not the literal text "null"
     * in any case, so first "Ali" with an empty last name keeps the fallback. Email falls back to
     * phone. The profile image is loaded only when usable, and otherwise the previous image stays.
     */
    public void setDetais() {
        drawerName.setText(getResources().getString(R.string.text_not_available));
        drawerEmail.setText(getResources().getString(R.string.text_not_available));

        if (AppGlobalConstant.CURRENT_USER != null) {
            if (AppGlobalConstant.CURRENT_USER.getFirst_name() != null
                    && !AppGlobalConstant.CURRENT_USER.getFirst_name().equalsIgnoreCase("null")
                    && !TextUtils.isEmpty(AppGlobalConstant.CURRENT_USER.getFirst_name())
                    && AppGlobalConstant.CURRENT_USER.getLast_name() != null
                    && !AppGlobalConstant.CURRENT_USER.getLast_name().equalsIgnoreCase("null")
                    && !TextUtils.isEmpty(AppGlobalConstant.CURRENT_USER.getLast_name())) {
                String name = AppGlobalConstant.CURRENT_USER.getFirst_name() + " " + AppGlobalConstant.CURRENT_USER.getLast_name();
                drawerName.setText(name);
            }
            if (AppGlobalConstant.CURRENT_USER.getEmail() != null
                    && !AppGlobalConstant.CURRENT_USER.getEmail().equalsIgnoreCase("null")
                    && !TextUtils.isEmpty(AppGlobalConstant.CURRENT_USER.getEmail())) {
                drawerEmail.setText(AppGlobalConstant.CURRENT_USER.getEmail());
            } else {
                if (AppGlobalConstant.CURRENT_USER.getPhone() != null
                        && !AppGlobalConstant.CURRENT_USER.getPhone().equalsIgnoreCase("null")
                        && !TextUtils.isEmpty(AppGlobalConstant.CURRENT_USER.getPhone())) {
                    drawerEmail.setText(AppGlobalConstant.CURRENT_USER.getPhone());
                }
            }

            if (AppGlobalConstant.CURRENT_USER.getImage() != null
                    && !AppGlobalConstant.CURRENT_USER.getImage().equalsIgnoreCase("null")
                    && !TextUtils.isEmpty(AppGlobalConstant.CURRENT_USER.getImage())) {

                String url = AppGlobalConstant.CURRENT_USER.getImage();
                // Picasso loads the image asynchronously, crops it to a circle, and shows the
                // profile placeholder until the load finishes.
                Picasso.get()
                        .load(url)
                        .transform(new CropCircleTransformation())
                        .placeholder(R.drawable.profileimage)
                        .into(drawerProfilePicture);
            }

            if (AppGlobalConstant.CURRENT_USER.getIs_online() == 1) {
                // setChecked fires the listener registered in onCreate whenever the checked state
                // actually changes. The state set here matches the stored is_online, so the
                // listener sends nothing.
                drawerSwitch.setChecked(true);
                drawerSwitch.setText(getResources().getString(R.string.nav_go_offline));
            } else {
                drawerSwitch.setChecked(false);
                drawerSwitch.setText(getResources().getString(R.string.nav_go_online));
            }
        }
        // Written even with no user, so the badge always shows the last global count.
        drawerMyOrdersCountTextView.setText(String.valueOf(AppGlobalConstant.MY_ORDERS_COUNT));
    }

    /**
     * Wires the header rows. Most rows start another activity on top of this one without finishing
     * it, so back returns here.
     */
    void setDrawerOnClickListeners() {

        drawerCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        drawerProfilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full-screen preview only when the user has a usable image URL, checked
                // the same way as in setDetais.
                if (AppGlobalConstant.CURRENT_USER.getImage() != null
                        && !AppGlobalConstant.CURRENT_USER.getImage().equalsIgnoreCase("null")
                        && !TextUtils.isEmpty(AppGlobalConstant.CURRENT_USER.getImage())) {

                    String url = AppGlobalConstant.CURRENT_USER.getImage();

                    Intent intent = new Intent(MainActivity.this, SinglePhotoPreviewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });

        // This screen is already the stats screen, so the row only closes the drawer.
        drawerMyStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.START);
            }
        });
        drawerDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, DashboardActivity.class));
            }
        });
        drawerNewOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, NewOrdersActivity.class));
            }
        });
        drawerMyOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MyOrdersActivity.class));
            }
        });
        drawerOngoingOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, OnGoingOrdersActivity.class));
            }
        });

        drawerOrderHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, OrderHistoryActivity.class));
            }
        });
        drawerMeterReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MeterReadingActivity.class));
            }
        });
        drawerShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomActivity.shareApp(MainActivity.this);
            }
        });
        drawerHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogAbout();
            }
        });
        drawerLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.showChangeLanguageDialogue(MainActivity.this,MainActivity.class);
            }
        });
        drawerEditShift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dashboard with the extra type=edit_shift rather than a separate
                // screen.
                Intent intent = new Intent(MainActivity.this, DashboardActivity.class);
                intent.putExtra("type","edit_shift");
                startActivity(intent);
            }
        });

    }

    /**
     * Shows the update prompt with no title, a transparent background, and no way to cancel by
     * back press or an outside tap. Its only exit is the update button, which calls rateAction and
     * finishes this activity.
     */
    public  void showAppOutDatedDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_app_update);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        View btnUpdate = dialog.findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateAction();
                finish();
            }
        });

        dialog.show();
        // The window attributes are applied after show(), once the dialog's window exists, so the
        // wrap-content size takes effect.
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Reads the installed package's integer versionCode. It throws NameNotFoundException for an
     * unknown package name, which GetSettings catches.
     */
    private static int getVersionCode(final String packagename, Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packagename, 0).versionCode;
    }
}

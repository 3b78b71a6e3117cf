/*
 * Handles taps on OneSignal notifications by starting an order screen chosen from the payload's
 * notification_id. The constructor copies the persisted session and settings from
 * AppSharedPreferences into AppGlobalConstant statics and applies the saved language to the
 * Application's resources. This fills the statics before notificationOpened reads CURRENT_USER.
 * Every launch uses the Application context, which is why each intent carries
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.calberen.captain.utils;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.calberen.captain.activities.order.NewOrdersActivity;
import com.calberen.captain.activities.order.ViewOrderActivity;
import com.calberen.captain.activities.order.process_order.PickupOrderActivity;
import com.calberen.captain.activities.order.shopping_order.ShoppedSuccessfullyActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.AppSharedPreferences;

import java.util.Locale;

import org.json.JSONObject;

public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    // This fires when a notification is opened by tapping on it.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        String customKey;

        // Without additional data, opening the notification starts nothing.
        if (data != null) {
            customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);

            if (actionType == OSNotificationAction.ActionType.ActionTaken)
                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

            //retriving data from json here
            int notificationId = data.optInt("notification_id");
            if (notificationId == AppGlobalConstant.NOTIFICATION_ID_PICKED_UP)
            {
                String riderId = data.optString("rider_id");
                Intent intent = new Intent(context, ShoppedSuccessfullyActivity.class);
                intent.putExtra("rider_id", riderId);
                // Starting an activity from an Application context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }else if(notificationId == AppGlobalConstant.NOTIFICATION_ID_NEW_ORDER)
            {
                String orderId = data.optString("order_id");
                Intent intent = new Intent(context, NewOrdersActivity.class);
                intent.putExtra("order_id", orderId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }else if(notificationId == AppGlobalConstant.NOTIFICATION_ID_CLAIM_ORDER)
            {
                String orderId = data.optString("order_id");
                // Both shopper roles open ViewOrderActivity, and a plain rider opens
                // PickupOrderActivity. Any other role opens nothing.
                if (AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_RIDER_SHOPPER
                        || AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_SHOPPER)
                {
                    Intent intent = new Intent(context, ViewOrderActivity.class);
                    intent.putExtra("order_id", orderId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }else if (AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_RIDER)
                {
                    Intent intent = new Intent(context, PickupOrderActivity.class);
                    intent.putExtra("order_id", orderId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Set by the constructor, this context is used both for launching activities and for
     * setLocale.
     */
    Application context;
    AppSharedPreferences appSharedPreferences;
    public MyNotificationOpenedHandler(Application context) {
        this.context = context;
        appSharedPreferences = AppSharedPreferences.getInstance(context);
        // Restores the logged-in user, token, contact details, image base URL, language, currency,
        // city, area and country into the shared statics that the rest of the app reads.
        AppGlobalConstant.CURRENT_USER = appSharedPreferences.getUserDetails();
        AppGlobalConstant.AUTH_TOKEN = appSharedPreferences.getAuthToken();
        AppGlobalConstant.ADMIN_EMAIL = appSharedPreferences.getAdminEmail();
        AppGlobalConstant.ADMIN_PHONE = appSharedPreferences.getAdminPhone();
        AppGlobalConstant.IMAGE_BASE_URL = appSharedPreferences.getImagBaseUrl();
        AppGlobalConstant.LANGUAGE = appSharedPreferences.getLanguage();
        AppGlobalConstant.DEFAULT_CURRENCY = appSharedPreferences.getCurrency();
        AppGlobalConstant.CITY_ID = appSharedPreferences.getCityId();
        AppGlobalConstant.AREA_ID = appSharedPreferences.getAreaId();
        AppGlobalConstant.COUNTRY_CODE = appSharedPreferences.getCountryCode();

        // With no saved language, the system locale is kept.
        if (AppGlobalConstant.LANGUAGE != null)
        {
            setLocale(AppGlobalConstant.LANGUAGE);
        }
    }

    /**
     * Unlike Helper.setLocale, this only updates the Application's resource configuration and
     * restarts no activity.
     */
    public void setLocale(String languageCode) {
        Locale locale = new Locale(languageCode);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }
}

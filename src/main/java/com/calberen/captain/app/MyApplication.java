package com.calberen.captain.app;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;
import com.calberen.captain.activities.order.shopping_order.HandoverOrderActivity;
import com.calberen.captain.utils.MyNotificationOpenedHandler;

/**
 * The application object: holds the one request queue every screen sends through, registers the
 * OneSignal handlers (the opened-handler's constructor restores the saved session into
 * AppGlobalConstant) and makes sure a language is set before the first request.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;

    /**
     * The handlers registered with OneSignal. Kept as fields so the same instances can be reached
     * (a push is delivered to exactly these objects).
     */
    public MyNotificationOpenedHandler notificationOpenedHandler;
    public HandoverOrderActivity.MyNotificationReceivedHandler notificationReceivedHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        getRequestQueue();

        // The opened-handler's constructor loads the saved user, token, city, language and the
        // other session values into AppGlobalConstant.
        notificationOpenedHandler = new MyNotificationOpenedHandler(this);
        notificationReceivedHandler = new HandoverOrderActivity.MyNotificationReceivedHandler(this);
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(notificationOpenedHandler)
                .setNotificationReceivedHandler(notificationReceivedHandler)
                .init();

        // A fresh install has no saved language, and Helper.getLanguageId() needs one for every
        // request, so English becomes the stored default.
        if (AppGlobalConstant.LANGUAGE == null) {
            AppGlobalConstant.LANGUAGE = AppGlobalConstant.LANGUAGE_CODE_ENGLISH;
            AppSharedPreferences.getInstance(this).storeLanguage(AppGlobalConstant.LANGUAGE);
        }
    }

    /**
     * Returns the application singleton. Callers pass whatever Context they hold; before onCreate
     * has run, the instance is taken from that context's application.
     */
    public static synchronized MyApplication getInstance(Context context) {
        if (mInstance == null) {
            mInstance = (MyApplication) context.getApplicationContext();
        }
        return mInstance;
    }

    /**
     * The shared request queue, built once on first use.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }
}

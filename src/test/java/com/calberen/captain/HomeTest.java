/*
 * Exercises the home screen and its navigation drawer under Robolectric against the test server:
 * stats tabs and rings, the online switch, language choice, settings refresh with the forced
 * update, share and help, drawer items, and stats loading when the screen is recreated or closed.
 * Tests log in, act on views, then check the screen, the saved AppSharedPreferences, or what the
 * server recorded. count and sent read the server's log of "METHOD /path" entries, which lets
 * tests prove how many requests went out and with which parameters. startWithUnknownSavedAccount
 * seeds the preferences with an id the server lacks, so the error paths can be reached without
 * logging in.
 */
package com.calberen.captain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.calberen.captain.activities.dashboard.DashboardActivity;
import com.calberen.captain.activities.mystats.MainActivity;
import com.calberen.captain.activities.order.MyOrdersActivity;
import com.calberen.captain.activities.order.NewOrdersActivity;
import com.calberen.captain.activities.order.OnGoingOrdersActivity;
import com.calberen.captain.activities.order_history.OrderHistoryActivity;
import com.calberen.captain.activities.util.MeterReadingActivity;
import com.calberen.captain.app.AppSharedPreferences;
import com.calberen.captain.fragments.my_stats.AllTimeStatsFragment;
import com.calberen.captain.fragments.my_stats.LastDaysStatsFragment;
import com.calberen.captain.models.UserModel;
import com.calberen.captain.utils.MyNotificationOpenedHandler;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

/** The home screen: my stats, the online switch, language, home refresh, share and help, and the drawer. */
public class HomeTest extends AppTest {

    @Test
    public void statsTabsShowTheCaptainsCountsAndRings() {
        MainActivity home = logIn("shopper@captain.test", "secret1");
        // Both tabs fill asynchronously, so the test waits until each shows its delivered count.
        waitUntil("the stats", () -> text(home, R.id.no_of_order_delivered_all_time).length() > 0
                && text(home, R.id.no_of_order_delivered_lastdays).length() > 0);
        // Shopper 3 holds 9 orders in progress (all recent), 2 cancelled (4 and 5 days ago) and 6 delivered.
        LocalDate from = LocalDate.now().minusDays(14);
        // A delivered order 2101..2106 counts as recent when the date in the first 10 characters
        // of updated_at is not before 14 days ago, so the boundary day counts.
        long recent = IntStream.rangeClosed(2101, 2106).filter(id ->
                !LocalDate.parse(server.order(id).get("updated_at").getAsString().substring(0, 10)).isBefore(from)).count();
        // Received over the last days is 9 in progress plus 2 cancelled plus the recent
        // deliveries, e.g. 15 when 4 of them are recent.
        assertEquals(String.valueOf(11 + recent), text(home, R.id.no_of_order_received_lastdays));
        assertEquals("9", text(home, R.id.no_of_order_accepted_lastdays));
        assertEquals("2", text(home, R.id.no_of_order_missed_lastdays));
        assertEquals(String.valueOf(recent), text(home, R.id.no_of_order_delivered_lastdays));

        // The all-time tab: 17 orders, ratings 4,5,5,4,3,5 (87 of 100), 15 of 17 kept (88%), 5 of 6 on time (83%).
        TabLayout tabs = home.findViewById(R.id.tablayout);
        // The tab strip is the TabLayout's first child, and its child 1 is the second tab.
        tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("17", text(home, R.id.no_of_order_received_all_time));
        assertEquals("9", text(home, R.id.no_of_order_accepted_all_time));
        assertEquals("2", text(home, R.id.no_of_order_missed_all_time));
        assertEquals("6", text(home, R.id.no_of_order_delivered_all_time));

        ViewPager rings = home.findViewById(R.id.viewpager_all_time);
        TabLayout dots = home.findViewById(R.id.tabDots_all_time);
        View forward = home.findViewById(R.id.arrow_forward_all_time);
        // One dot for each of the three ring pages.
        assertEquals(3, dots.getTabCount());
        assertTrue(screenText(rings), screenText(rings).contains("87\nYour average rating"));
        tap(forward);
        assertEquals(1, rings.getCurrentItem());
        assertEquals(1, dots.getSelectedTabPosition());
        assertTrue(screenText(rings), screenText(rings).contains("88%\nOrder acceptance rate"));
        tap(forward);
        // At the last page a further tap leaves the pager on page 2.
        tap(forward); // the last page greys the forward arrow out
        assertEquals(2, rings.getCurrentItem());
        assertTrue(screenText(rings), screenText(rings).contains("83%\nOn-time performance"));
    }

    @Test
    public void drawerSwitchTakesTheCaptainOfflineAndTheServerKeepsIt() {
        MainActivity home = logIn("shopper@captain.test", "secret1");
        Switch online = home.findViewById(R.id.nav_switch);
        assertTrue(online.isChecked());
        assertEquals("Go offline", online.getText().toString());

        tap(online);
        waitUntil("offline", () -> "You are offline now.".equals(lastToast()));
        assertEquals("Go online", online.getText().toString());
        // The server's user 3 and the saved profile both record the captain as offline.
        assertEquals(0, server.user(3).get("is_online").getAsInt());
        assertEquals(0, AppSharedPreferences.getInstance(home).getUserDetails().getIs_online());

        // The next home screen's profile refresh agrees and posts nothing back.
        int posts = count("POST /api/v1/goOnlineOffline");
        MainActivity next = start(MainActivity.class);
        Switch nextSwitch = next.findViewById(R.id.nav_switch);
        // The second profile GET comes from the new screen, since login already made one.
        waitUntil("the profile", () -> count("GET /api/v1/auth/getLoggedInUserDataApi/3") == 2);
        waitUntil("the profile shown", () -> !nextSwitch.isChecked() && "Go online".equals(nextSwitch.getText().toString()));
        // An unchanged POST count shows that the refresh only read the state and never sent the
        // switch back.
        assertEquals(posts, count("POST /api/v1/goOnlineOffline"));
    }

    /** The forced-update dialog when one is showing. */
    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The update dialog is recognised by its update button, and only one that is still
            // showing counts.
            if (dialog.isShowing() && dialog.findViewById(R.id.btn_update) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** A device draws frames, which move the drawer as it slides; Robolectric draws none, so the test runs them. */
    private static void runFrames(View view) {
        // Ten 100 ms steps move the clock one second, each followed by computeScroll to advance
        // the slide.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            view.computeScroll();
        }
        // A final idle runs whatever the last step queued.
        ShadowLooper.idleMainLooper();
    }

    /** A parameter of the latest request to "METHOD /path" as the server received it. */
    private static String sent(String request, String key) {
        Map<String, String> params = server.lastParams(request);
        // Null when no such request was received.
        return params == null ? null : params.get(key);
    }

    private static int count(String request) {
        int n = 0;
        for (String r : server.requests()) {
            if (r.equals(request)) {
                n++;
            }
        }
        return n;
    }

    /** Opens the home screen on a saved session whose account the server no longer has. */
    private static MainActivity startWithUnknownSavedAccount() {
        Application app = RuntimeEnvironment.getApplication();
        // The saved account is id 99, marked online, which the server does not know.
        AppSharedPreferences.getInstance(app).storeUserDetails(new Gson().fromJson(
                "{\"id\":99,\"role\":3,\"is_online\":1,\"first_name\":\"Old\",\"last_name\":\"Account\"}", UserModel.class));
        // The handler is created with the application before the screen starts, and the instance
        // is not kept.
        new MyNotificationOpenedHandler(app);
        return start(MainActivity.class);
    }

    @Test
    public void savedSessionOfAnUnknownAccountShowsTheServersError() {
        // Its replies are shown, nothing is filled in.
        MainActivity home = startWithUnknownSavedAccount();
        // More than one myStats POST means both tabs asked and got the server's error.
        waitUntil("the error", () -> "User not found".equals(lastToast()) && count("POST /api/v1/myStats") > 1);
        // The received count stays empty because the error reply fills nothing in.
        assertEquals("", text(home, R.id.no_of_order_received_lastdays));
    }

    @Test
    public void languageDialogRestartsHomeRightToLeftAndLaterRequestsCarryIt() {
        MainActivity home = logIn("shopper@captain.test", "secret1");
        assertEquals(View.LAYOUT_DIRECTION_LTR, home.getWindow().getDecorView().getLayoutDirection());
        assertEquals("English", text(home, R.id.nav_language_text_view));

        tap(home, R.id.nav_language);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.radio_arabic));
        tap(dialog.findViewById(R.id.confirm_btn_dialog_language));
        // Confirming restarts home: a new MainActivity is started and the old one finishes.
        MainActivity arabic = start(MainActivity.class, waitForStart(home, MainActivity.class));
        assertTrue(home.isFinishing());
        assertEquals("ar", AppSharedPreferences.getInstance(home).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        assertEquals("Arabic", text(arabic, R.id.nav_language_text_view));
        // Requests from the restarted screen carry language_id 3 for Arabic, and later 2 for Urdu.
        waitUntil("the stats in Arabic", () -> "3".equals(sent("POST /api/v1/myStats", "language_id")));
        waitUntil("the profile in Arabic", () -> "3".equals(sent("GET /api/v1/auth/getLoggedInUserDataApi/3", "language_id")));

        tap(arabic, R.id.nav_language);
        dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.radio_urdu));
        tap(dialog.findViewById(R.id.confirm_btn_dialog_language));
        MainActivity urdu = start(MainActivity.class, waitForStart(arabic, MainActivity.class));
        assertEquals(View.LAYOUT_DIRECTION_RTL, urdu.getWindow().getDecorView().getLayoutDirection());
        assertEquals("Urdu", text(urdu, R.id.nav_language_text_view));
        tap(urdu, R.id.nav_switch);
        waitUntil("the switch in Urdu", () -> "2".equals(sent("POST /api/v1/goOnlineOffline", "language_id")));
    }

    @Test
    public void homeRefreshLoadsProfileOrdersCountAndSettings() {
        // The captain allowed location at an earlier start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity home = logIn("shopper@captain.test", "secret1");
        waitUntil("the profile and count", () -> text(home, R.id.nav_header_email).equals("shopper@captain.test")
                && text(home, R.id.nav_my_orders_count_text_view).equals("1"));
        waitUntil("the settings", () -> "support@captain.test".equals(AppSharedPreferences.getInstance(home).getAdminEmail()));
        // With location granted, the settings request carries the device latitude.
        assertEquals("24.7136", sent("GET /api/v1/getSettings/", "latitude"));
        assertEquals(null, updateDialog());

        // A newer version on the server blocks the home screen until the captain goes to update.
        server.setVersionCode(2);
        MainActivity outdated = start(MainActivity.class);
        waitUntil("the update dialog", () -> updateDialog() != null);
        Dialog update = updateDialog();
        // Not cancelable, so back cannot dismiss it and the update button is the way forward.
        assertFalse(shadowOf(update).isCancelable());
        tap(update.findViewById(R.id.btn_update));
        // The button opens the store page for this package and finishes the screen.
        assertEquals("market://details?id=com.calberen.captain", shadowOf(outdated).getNextStartedActivity().getDataString());
        assertTrue(outdated.isFinishing());
    }

    @Test
    public void shareSendsTheStoreLinkAndHelpShowsTheSettingsContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity home = logIn("shopper@captain.test", "secret1");
        tap(home, R.id.nav_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Get Captain on Google Play: https://play.google.com/store/apps/details?id=com.calberen.captain",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Help reads the contacts from the stored settings, so the test waits until they are
        // saved.
        waitUntil("the settings", () -> "support@captain.test".equals(AppSharedPreferences.getInstance(home).getAdminEmail()));
        tap(home, R.id.nav_help);
        String help = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertEquals("For help, contact us.\nE-mail: support@captain.test\nPhone: +966112345678", help);
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackClosesTheDrawerFirst() {
        MainActivity home = logIn("rider@captain.test", "secret1");
        // Each pair is a drawer item and the screen it must start, checked in this order.
        Object[][] items = {{R.id.nav_dashboard, DashboardActivity.class}, {R.id.nav_new_orders, NewOrdersActivity.class},
                {R.id.nav_my_orders, MyOrdersActivity.class}, {R.id.nav_ongoing_orders, OnGoingOrdersActivity.class},
                {R.id.nav_order_history, OrderHistoryActivity.class}, {R.id.nav_meter_reading, MeterReadingActivity.class}};
        for (Object[] item : items) {
            tap(home, (Integer) item[0]);
            waitForStart(home, (Class<? extends Activity>) item[1]);
        }
        tap(home, R.id.nav_edit_shift);
        // Edit shift reuses the dashboard, with "edit_shift" in its "type" extra.
        assertEquals("edit_shift", waitForStart(home, DashboardActivity.class).getStringExtra("type"));

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opened without animation, but the close that back triggers is animated, so runFrames has
        // to carry it out.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        runFrames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer, and the second one finishes the screen.
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsWithoutAVersionCodeAreStillTaken() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only the next settings reply is replaced, with one that holds an admin email and no
        // version code.
        server.replyOnce("GET /api/v1/getSettings/", "{\"data\":{\"settings\":{\"admin_email\":\"help@captain.test\"}}}");
        MainActivity home = logIn("shopper@captain.test", "secret1");
        waitUntil("the settings", () -> "help@captain.test".equals(AppSharedPreferences.getInstance(home).getAdminEmail()));
        // Without a version code the settings are saved and no update dialog appears.
        assertEquals(null, updateDialog());
    }

    @Test
    public void refusedSwitchGoesBackToTheStateTheServerKeeps() {
        // The server no longer has the saved account, so it refuses to take it offline.
        Switch online = startWithUnknownSavedAccount().findViewById(R.id.nav_switch);
        tap(online);
        // The refused request puts the switch back to checked after exactly one POST.
        waitUntil("the switch back", () -> count("POST /api/v1/goOnlineOffline") == 1 && online.isChecked());
        assertEquals("Go offline", online.getText().toString());
        assertEquals(1, count("POST /api/v1/goOnlineOffline"));
    }

    private static boolean ringsShow(Activity home, String ring) {
        View rings = home.findViewById(R.id.viewpager_all_time);
        // Null is possible when the pager is not in the current view tree.
        return rings != null && screenText(rings).contains(ring);
    }

    @Test
    public void statsSurviveTheHomeScreensRecreationAndLeaveAClosedOneAlone() {
        logIn("shopper@captain.test", "secret1");
        // The fragments' static isLoaded flags show that the first home screen's stats have
        // arrived.
        waitUntil("the first home's stats", () -> LastDaysStatsFragment.isLoaded && AllTimeStatsFragment.isLoaded);
        // A second home screen built through a controller, so its lifecycle can be driven step by
        // step.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the stats", () -> ringsShow(home.get(), "87\nYour average rating"));

        // Turned, the screen is built again by the system, its ring pages too.
        home.recreate();
        // After recreation both the rings and the all-time count must come back.
        waitUntil("the stats again", () -> ringsShow(home.get(), "87\nYour average rating")
                && text(home.get(), R.id.no_of_order_received_all_time).equals("17"));

        // Back on it the stats are asked for again, and the screen is closed before they come.
        int asked = count("POST /api/v1/myStats");
        // Resuming asks for the stats once per tab, two POSTs in all.
        home.pause().resume();
        // The screen is destroyed before those replies arrive.
        home.pause().stop().destroy();
        waitUntil("the questions", () -> count("POST /api/v1/myStats") == asked + 2);

        // The next home screen asks once per tab, for itself only.
        MainActivity next = start(MainActivity.class);
        waitUntil("its stats", () -> ringsShow(next, "87\nYour average rating"));
        // Exactly four more in total: two from the resume and two from the new screen, so the
        // closed screen's late replies caused no further requests.
        assertEquals(asked + 4, count("POST /api/v1/myStats"));
    }
}

package com.calberen.captain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calberen.captain.activities.dashboard.DashboardActivity;
import com.calberen.captain.activities.mystats.MainActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.fragments.dashboard.DashboardShiftHoursFragment;
import com.calberen.captain.fragments.dashboard.DashboardWalletFragment;
import com.calberen.captain.fragments.dashboard.earnings.DashboardEarningsFragment;
import com.calberen.captain.models.ShiftDayModel;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import at.grabner.circleprogress.CircleProgressView;

/** The dashboard: wallet, earnings history (with paging), shift days and hours. */
public class DashboardTest extends AppTest {

    /** Logs in and opens the dashboard from the drawer item with the given id. */
    private static DashboardActivity openDashboard(String login, int drawerItem) {
        MainActivity home = logIn(login, "secret1");
        tap(home, drawerItem);
        return start(DashboardActivity.class, waitForStart(home, DashboardActivity.class));
    }

    // ---- list helpers, shared with OrderHistoryTest ----

    /** The list view on screen that shows the given adapter. */
    static ListView listShowing(View root, Adapter adapter) {
        if (root instanceof ListView && ((ListView) root).getAdapter() == adapter) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = listShowing(((ViewGroup) root).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What each row of the list shows, as a person scrolling through it reads it. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(screenText(list.getAdapter().getView(i, null, list)).trim().replace('\n', ' '));
        }
        return rows;
    }

    /** Scrolls to the end of the list: the list tells its scroll listener the last row is in view. */
    static void scrollToEnd(ListView list) {
        int total = list.getAdapter().getCount();
        shadowOf(list).getOnScrollListener().onScroll(list, total - 1, 1, total);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void selectTab(Activity activity, int tabLayoutId, int position) {
        ((TabLayout) activity.findViewById(tabLayoutId)).getTabAt(position).select();
        waitUntil("tab " + position, () -> true);
    }

    /** Selects the tab and runs the frames a device draws, which carry the pager to it. */
    static void showTab(Activity activity, int tabLayoutId, int pagerId, int position) {
        selectTab(activity, tabLayoutId, position);
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            activity.findViewById(pagerId).computeScroll();
        }
    }

    static long count(List<String> rows, String part) {
        return rows.stream().filter(r -> r.contains(part)).count();
    }

    // ---- the periods of the earnings and history tabs, shared with OrderHistoryTest ----

    /**
     * The first and last day (yyyy-MM-dd) that a period tab asks for, worked out as the app does: today; yesterday
     * and a week back as now less whole days of milliseconds; the 1st of this month and January 1st, through today.
     */
    static String[] period(int period) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis(), oneDay = 24 * 60 * 60 * 1000L;
        String today = day.format(new Date(now));
        String[] from = {today, day.format(new Date(now - oneDay)), day.format(new Date(now - 7 * oneDay)),
                LocalDate.now().withDayOfMonth(1).toString(), LocalDate.now().withDayOfYear(1).toString()};
        return new String[]{from[period], period == 1 ? from[1] : today};
    }

    /** The server's orders (ids 1000-2999) held by the user, in one of these statuses, last changed in the period. */
    static List<JsonObject> ordersIn(int period, int userId, Integer... statuses) {
        String[] days = period(period);
        List<JsonObject> found = new ArrayList<>();
        for (int id = 1000; id < 3000; id++) {
            JsonObject o = server.order(id);
            if (o == null || !Arrays.asList(statuses).contains(o.get("order_status_id").getAsInt())
                    || !(userId == intOf(o, "shopper_id") || userId == intOf(o, "rider_id"))) {
                continue;
            }
            String day = o.get("updated_at").getAsString().substring(0, 10);
            if (day.compareTo(days[0]) >= 0 && day.compareTo(days[1]) <= 0) {
                found.add(o);
            }
        }
        return found;
    }

    private static int intOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    /** The orders among these that the rows show ("#id "). */
    static List<JsonObject> listed(List<String> rows, List<JsonObject> orders) {
        return orders.stream().filter(o -> count(rows, "#" + o.get("order_id").getAsInt() + " ") > 0).collect(Collectors.toList());
    }

    /** The day headers a list of these orders shows: one per day, newest first, in the locale's full date style. */
    static List<String> dayHeaders(List<JsonObject> orders) {
        return orders.stream().map(o -> o.get("updated_at").getAsString().substring(0, 10)).distinct()
                .sorted(Comparator.reverseOrder()).map(day -> DateFormat.getDateInstance(DateFormat.FULL)
                        .format(java.sql.Date.valueOf(day))).collect(Collectors.toList());
    }

    // ---- wallet ----

    @Test
    public void walletShowsBalanceOnRingAndTransactions() {
        DashboardActivity dashboard = openDashboard("rider@captain.test", R.id.nav_dashboard);
        waitUntil("the balance", () -> text(dashboard, R.id.balance_wallet).length() > 0);

        // 12 - 48.5 + 150 + 206.5 from the rider's transactions, against the 500 limit.
        assertEquals("320.0 SAR", text(dashboard, R.id.balance_wallet));
        CircleProgressView ring = dashboard.findViewById(R.id.circleViewWallet);
        assertEquals(320f, ring.getValue(), 0.001);
        assertEquals(500f, ring.getMaxValue(), 0.001);
        assertEquals(View.GONE, dashboard.findViewById(R.id.not_eligible_layout).getVisibility());

        List<String> rows = rows(dashboard.findViewById(R.id.listview_wallet));
        assertEquals(4, rows.size());
        assertTrue(rows.toString(), rows.contains("Weekly bonus +150 SAR"));
        assertTrue(rows.toString(), rows.contains("Cash collected, order #2103 48.5 SAR"));
    }

    @Test
    public void fullWalletShowsNotEligibleNoticeAndItsReason() {
        DashboardActivity dashboard = openDashboard("fullwallet@captain.test", R.id.nav_dashboard);
        waitUntil("the balance", () -> text(dashboard, R.id.balance_wallet).length() > 0);

        assertEquals("500.0 SAR", text(dashboard, R.id.balance_wallet));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.not_eligible_layout).getVisibility());
        assertTrue(screenText(dashboard.findViewById(R.id.not_eligible_layout)).contains("Your wallet has reached its limit."));

        tap(dashboard, R.id.why_seeing_this);
        Dialog reason = ShadowDialog.getLatestDialog();
        assertTrue(reason.isShowing());
        tap(reason.findViewById(R.id.btn_got_it));
        assertFalse(reason.isShowing());
    }

    // ---- earnings ----

    @Test
    public void earningsShowEachPeriodWithTotalAndDayHeaders() {
        DashboardActivity dashboard = openDashboard("ridershopper@captain.test", R.id.nav_dashboard);
        selectTab(dashboard, R.id.tablayout_dashboard, 1);
        View root = dashboard.getWindow().getDecorView();
        Adapter[] adapters = {DashboardEarningsFragment.todayEarningsAdapter, DashboardEarningsFragment.yesterdayEarningsAdapter,
                DashboardEarningsFragment.thisWeekEarningsAdapter, DashboardEarningsFragment.thisMonthEarningsAdapter,
                DashboardEarningsFragment.thisYearEarningsAdapter};
        for (int period = 0; period < 5; period++) {
            // The rider-shopper earns both fees (20.00) of each order delivered in the period; the server sums them.
            List<JsonObject> delivered = ordersIn(period, 2, 37);
            assertFalse("the seed has deliveries in period " + period, delivered.isEmpty());
            String total = Math.round(delivered.stream().mapToDouble(o -> o.get("shopper_fee").getAsDouble()
                    + o.get("delivery_fee").getAsDouble()).sum() * 100) / 100.0 + " SAR";
            selectTab(dashboard, R.id.tablayout_earnings, period);
            Adapter adapter = adapters[period];
            int firstPage = Math.min(20, delivered.size());
            waitUntil("period " + period, () -> listShowing(root, adapter) != null
                    && listShowing(root, adapter).getVisibility() == View.VISIBLE
                    && count(rows(listShowing(root, adapter)), "order #") == firstPage
                    && text(dashboard, R.id.total_earnings).equals(total));
            assertEquals(total, text(dashboard, R.id.title_total_earnings));

            // The first page: each row an order of the period, once.
            List<String> rows = rows(listShowing(root, adapter));
            assertEquals(rows.toString(), firstPage, count(rows, "20.00 SAR"));
            List<JsonObject> listed = listed(rows, delivered);
            assertEquals(rows.toString(), firstPage, listed.size());
            assertTrue(rows.toString(), rows.get(rows.size() - 1).startsWith("Shopping and delivery of order #"));
            // Today and yesterday are plain lists; the longer periods group rows under a header per day, newest first.
            assertEquals(period < 2 ? List.of() : dayHeaders(listed),
                    rows.stream().filter(r -> !r.contains("order #")).collect(Collectors.toList()));
        }
    }

    @Test
    public void earningsLoadTheNextPageOnScrollingToTheEnd() {
        List<JsonObject> year = ordersIn(4, 2, 37);
        assertTrue("the seed has more than a page this year", year.size() > 20);
        DashboardActivity dashboard = openDashboard("ridershopper@captain.test", R.id.nav_dashboard);
        selectTab(dashboard, R.id.tablayout_dashboard, 1);
        selectTab(dashboard, R.id.tablayout_earnings, 4);
        View root = dashboard.getWindow().getDecorView();
        waitUntil("the first page", () -> DashboardEarningsFragment.thisYearEarningsAdapter.getCount() > 20);

        ListView list = listShowing(root, DashboardEarningsFragment.thisYearEarningsAdapter);
        int firstPage = list.getAdapter().getCount();
        assertEquals(20, count(rows(list), "20.00 SAR"));
        scrollToEnd(list);
        waitUntil("the next page", () -> count(rows(list), "20.00 SAR") == year.size());

        // The next page starts after the 20 earnings already shown, whatever the headers.
        assertTrue(server.requests().toString(), server.requests().contains("GET /api/v1/viewEarnings/20/20/2/"));
        List<String> rows = rows(list);
        assertTrue(rows.size() > firstPage);
        // Every order of the year is listed once.
        for (JsonObject o : year) {
            assertEquals(rows.toString(), 1, count(rows, "#" + o.get("order_id").getAsInt() + " "));
        }
    }

    // ---- shift days and hours ----

    /** The row of the day at this position, as laid out on screen. */
    private static View dayRow(DashboardActivity dashboard, int position) {
        ListView days = listShowing(dashboard.getWindow().getDecorView(), DashboardShiftHoursFragment.shiftDaysAdapter);
        waitUntil("day row " + position, () -> days.getChildAt(position - days.getFirstVisiblePosition()) != null);
        return days.getChildAt(position - days.getFirstVisiblePosition());
    }

    /** Expands the day at this position and returns its hour rows once they are laid out. */
    private static ListView expandDay(DashboardActivity dashboard, int position) {
        View row = dayRow(dashboard, position);
        tap(row.findViewById(R.id.bt_expand));
        ListView hours = row.findViewById(R.id.listview_hours);
        waitUntil("the hours", () -> hours.getAdapter().getCount() == 7 && hours.getChildCount() > 1);
        return hours;
    }

    private static boolean hourOn(ListView hours, int position) {
        return ((CheckBox) hours.getAdapter().getView(position, null, hours).findViewById(R.id.checkbox_item_hour)).isChecked();
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitUntil("touch", () -> true);
    }

    @Test
    public void editShiftOpensShiftTabWhereHoursAndDaysAreSwitchedAndKept() {
        DashboardActivity dashboard = openDashboard("rider@captain.test", R.id.nav_edit_shift);
        waitUntil("the seven days", () -> DashboardShiftHoursFragment.shiftDaysAdapter != null
                && DashboardShiftHoursFragment.shiftDaysAdapter.getCount() == 7);
        assertEquals(2, ((TabLayout) dashboard.findViewById(R.id.tablayout_dashboard)).getSelectedTabPosition());
        ListView days = listShowing(dashboard.getWindow().getDecorView(), DashboardShiftHoursFragment.shiftDaysAdapter);
        // (Rows are read as laid out: binding a day row again would hand its hours another day box.)
        assertEquals("Monday", text(dayRow(dashboard, 0), R.id.name_item_day));
        assertEquals("Tuesday", text(dayRow(dashboard, 1), R.id.name_item_day));
        assertEquals("Sunday", ((ShiftDayModel) days.getAdapter().getItem(6)).getName());
        CheckBox monday = dayRow(dashboard, 0).findViewById(R.id.main_checkbox);
        CheckBox tuesday = dayRow(dashboard, 1).findViewById(R.id.main_checkbox);
        assertTrue(monday.isChecked());
        assertFalse(tuesday.isChecked());

        // Tuesday is off: switching on its 09:00 hour turns the day on.
        ListView tuesdayHours = expandDay(dashboard, 1);
        assertEquals("09:00 - 10:00", rows(tuesdayHours).get(1));
        CheckBox nineOClock = tuesdayHours.getChildAt(1).findViewById(R.id.checkbox_item_hour);
        assertFalse(nineOClock.isChecked());
        tap(nineOClock);
        assertTrue(tuesday.isChecked());
        waitUntil("the hour saved", () -> server.requests().contains("POST /api/v1/myHourlyAvailabilty"));

        // Monday is on: touching its box switches the whole day off.
        touch(monday);
        assertFalse(monday.isChecked());
        waitUntil("the day saved", () -> server.requests().contains("POST /api/v1/myDayAvailabilty"));

        // Opened again, the tab shows what the server kept.
        dashboard.finish();
        Intent again = new Intent(dashboard, DashboardActivity.class).putExtra("type", "edit_shift");
        DashboardActivity reopened = start(DashboardActivity.class, again);
        waitUntil("the seven days", () -> DashboardShiftHoursFragment.shiftDaysAdapter.getCount() == 7);
        assertFalse(((CheckBox) dayRow(reopened, 0).findViewById(R.id.main_checkbox)).isChecked());
        assertTrue(((CheckBox) dayRow(reopened, 1).findViewById(R.id.main_checkbox)).isChecked());
        ListView hours = expandDay(reopened, 1);
        assertTrue(hourOn(hours, 1));
        assertFalse(hourOn(hours, 0));
        ListView mondayHours = expandDay(reopened, 0);
        for (int i = 0; i < 7; i++) {
            assertFalse(rows(mondayHours).get(i), hourOn(mondayHours, i));
        }
    }

    // ---- recreated tabs, failed pages, limits ----

    private static ActivityController<DashboardActivity> dashboardOf(String login) {
        MainActivity home = logIn(login, "secret1");
        tap(home, R.id.nav_dashboard);
        return Robolectric.buildActivity(DashboardActivity.class, waitForStart(home, DashboardActivity.class)).setup();
    }

    @Test
    public void walletPastItsLimitAndAnAccountWithALastNameOnly() {
        ActivityController<DashboardActivity> controller = dashboardOf("shopper@captain.test");
        DashboardActivity dashboard = controller.get();
        waitUntil("the balance", () -> text(dashboard, R.id.balance_wallet).length() > 0);
        assertEquals(View.GONE, dashboard.findViewById(R.id.not_eligible_layout).getVisibility());
        // The server reports a balance above the limit.
        for (Fragment tab : dashboard.getSupportFragmentManager().getFragments()) {
            if (tab instanceof DashboardWalletFragment) {
                ((DashboardWalletFragment) tab).loadBalance(520, 500, "SAR");
            }
        }
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.not_eligible_layout).getVisibility());

        // A captain with no first name: the last name is shown once, however often the tab comes back.
        AppGlobalConstant.CURRENT_USER.setFirst_name("");
        selectTab(dashboard, R.id.tablayout_dashboard, 3);
        controller.pause().resume();
        assertEquals("Farouk", text(dashboard, R.id.ful_name_account));
    }

    @Test
    public void earningsPeriodAsksAgainAfterAFailedFirstPageAndKeepsItsPeriodWhenRecreated() {
        String url = AppGlobalConstant.GET_EARNINGS_API_URL;
        AppGlobalConstant.GET_EARNINGS_API_URL = url.replace("viewEarnings", "unknown");
        ActivityController<DashboardActivity> controller;
        try {
            controller = dashboardOf("ridershopper@captain.test");
            waitUntil("the failed pages", () -> count(server.requests(), "GET /api/v1/unknown/20/0/2/") == 2
                    && !DashboardEarningsFragment.flag_loading_earnings_today);
        } finally {
            AppGlobalConstant.GET_EARNINGS_API_URL = url;
        }
        DashboardActivity dashboard = controller.get();
        selectTab(dashboard, R.id.tablayout_dashboard, 1);
        // Away from today and back: its first page is asked for again.
        showTab(dashboard, R.id.tablayout_earnings, R.id.viewpager_earnings, 4);
        showTab(dashboard, R.id.tablayout_earnings, R.id.viewpager_earnings, 0);
        int today = Math.min(20, ordersIn(0, 2, 37).size());
        waitUntil("today's earnings", () -> shows(dashboard, DashboardEarningsFragment.todayEarningsAdapter, today));

        // Turned with the year showing, the screen is built again by the system and still shows the year.
        showTab(dashboard, R.id.tablayout_earnings, R.id.viewpager_earnings, 4);
        controller.recreate();
        waitUntil("the year", () -> shows(controller.get(), DashboardEarningsFragment.thisYearEarningsAdapter, 20));
    }

    static boolean shows(Activity activity, Adapter adapter, int earnings) {
        ListView list = listShowing(activity.getWindow().getDecorView(), adapter);
        return list != null && count(rows(list), "20.00 SAR") == earnings;
    }
}

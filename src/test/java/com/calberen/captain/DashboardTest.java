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

import com.calberen.captain.activities.dashboard.DashboardActivity;
import com.calberen.captain.activities.mystats.MainActivity;
import com.calberen.captain.fragments.dashboard.DashboardShiftHoursFragment;
import com.calberen.captain.fragments.dashboard.earnings.DashboardEarningsFragment;
import com.calberen.captain.models.ShiftDayModel;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import at.grabner.circleprogress.CircleProgressView;

/** J18 wallet, J19 earnings history (with paging), J20 shift days and hours. */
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

    static long count(List<String> rows, String part) {
        return rows.stream().filter(r -> r.contains(part)).count();
    }

    // ---- J18 ----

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

    // ---- J19 ----

    @Test
    public void earningsShowEachPeriodWithTotalAndDayHeaders() {
        DashboardActivity dashboard = openDashboard("ridershopper@captain.test", R.id.nav_dashboard);
        selectTab(dashboard, R.id.tablayout_dashboard, 1);

        // Each delivered order earns the rider-shopper 20.00; the server sums the period.
        String[] totals = {"40.0 SAR", "40.0 SAR", "160.0 SAR", "280.0 SAR", "480.0 SAR"};
        int[] earnings = {2, 2, 8, 14, 20};
        for (int period = 0; period < 5; period++) {
            selectTab(dashboard, R.id.tablayout_earnings, period);
            Adapter adapter = new Adapter[]{DashboardEarningsFragment.todayEarningsAdapter,
                    DashboardEarningsFragment.yesterdayEarningsAdapter, DashboardEarningsFragment.thisWeekEarningsAdapter,
                    DashboardEarningsFragment.thisMonthEarningsAdapter, DashboardEarningsFragment.thisYearEarningsAdapter}[period];
            final int p = period;
            waitUntil("period " + period, () -> listShowing(dashboard.getWindow().getDecorView(), adapter) != null
                    && listShowing(dashboard.getWindow().getDecorView(), adapter).getVisibility() == View.VISIBLE
                    && text(dashboard, R.id.total_earnings).equals(totals[p]));
            assertEquals(totals[period], text(dashboard, R.id.title_total_earnings));

            List<String> rows = rows(listShowing(dashboard.getWindow().getDecorView(), adapter));
            assertEquals(rows.toString(), earnings[period], count(rows, "20.00 SAR"));
            assertTrue(rows.toString(), rows.get(rows.size() - 1).startsWith("Shopping and delivery of order #"));
            // Today and yesterday are plain lists; the longer periods group rows under day headers.
            long headers = rows.size() - earnings[period];
            assertEquals(rows.toString(), period < 2, headers == 0);
            if (period >= 2) {
                assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(new Date()), rows.get(0));
            }
        }
    }

    @Test
    public void earningsLoadTheNextPageOnScrollingToTheEnd() {
        DashboardActivity dashboard = openDashboard("ridershopper@captain.test", R.id.nav_dashboard);
        selectTab(dashboard, R.id.tablayout_dashboard, 1);
        selectTab(dashboard, R.id.tablayout_earnings, 4);
        View root = dashboard.getWindow().getDecorView();
        waitUntil("the first page", () -> DashboardEarningsFragment.thisYearEarningsAdapter.getCount() > 20);

        ListView list = listShowing(root, DashboardEarningsFragment.thisYearEarningsAdapter);
        int firstPage = list.getAdapter().getCount();
        scrollToEnd(list);
        waitUntil("the next page", () -> count(rows(list), "20.00 SAR") == 24);

        // The next page starts after the 20 earnings already shown, whatever the headers.
        assertTrue(server.requests().toString(), server.requests().contains("GET /api/v1/viewEarnings/20/20/2/"));
        List<String> rows = rows(list);
        assertTrue(rows.size() > firstPage);
        // Every order of the year is listed once.
        for (int order = 2001; order <= 2024; order++) {
            assertEquals(rows.toString(), 1, count(rows, "#" + order + " "));
        }
    }

    // ---- J20 ----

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
}

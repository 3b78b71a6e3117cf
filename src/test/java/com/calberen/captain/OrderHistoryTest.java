/*
 * Drives the order history screen, an order's detail and the meter reading screen against the test
 * server, and compares what the lists show with the orders the server holds. Each history test
 * logs in, opens history from the home drawer, and waits through shownList for the list bound to
 * one period's adapter before it counts rows. A row that carries "View details" is an order; any
 * other row is a day header. Expected orders come from ordersIn and are capped at a first page of
 * 20. Two tests change process-wide state (the history URL constant and the default locale) and
 * put it back in finally blocks.
 */
package com.calberen.captain;

import static com.calberen.captain.DashboardTest.count;
import static com.calberen.captain.DashboardTest.dayHeaders;
import static com.calberen.captain.DashboardTest.listShowing;
import static com.calberen.captain.DashboardTest.listed;
import static com.calberen.captain.DashboardTest.ordersIn;
import static com.calberen.captain.DashboardTest.rows;
import static com.calberen.captain.DashboardTest.scrollToEnd;
import static com.calberen.captain.DashboardTest.selectTab;
import static com.calberen.captain.DashboardTest.showTab;
import static com.calberen.captain.DashboardTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.calberen.captain.activities.dashboard.DashboardActivity;
import com.calberen.captain.activities.mystats.MainActivity;
import com.calberen.captain.activities.order_history.OrderHistoryActivity;
import com.calberen.captain.activities.order_history.OrderHistoryDetailActivity;
import com.calberen.captain.activities.util.MeterReadingActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.fragments.dashboard.earnings.DashboardEarningsFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/** Order history (with paging) and an order's detail, and the meter reading. */
public class OrderHistoryTest extends AppTest {

    /**
     * Every login in these tests uses the same password. The drawer tap records the history
     * screen's intent, and that intent is then used to start the activity.
     */
    private static OrderHistoryActivity openHistory(String login) {
        MainActivity home = logIn(login, "secret1");
        tap(home, R.id.nav_order_history);
        return start(OrderHistoryActivity.class, waitForStart(home, OrderHistoryActivity.class));
    }

    /**
     * The tabs share one window, so the list is found through the adapter bound to it. The wait
     * needs the list to exist and be visible, and the list is looked up again after the wait
     * because a null from listShowing would fail the condition.
     */
    private static ListView shownList(OrderHistoryActivity history, Adapter adapter) {
        View root = history.getWindow().getDecorView();
        waitUntil("the list", () -> listShowing(root, adapter) != null && listShowing(root, adapter).getVisibility() == View.VISIBLE);
        return listShowing(root, adapter);
    }

    @Test
    public void historyListsEachPeriodAndOpensAnOrdersDetail() {
        OrderHistoryActivity history = openHistory("ridershopper@captain.test");

        // These are static adapter fields of the activity. Their order matches the tab positions 0
        // to 4, from today to this year, so adapters[period] is the adapter of the tab that
        // selectTab opens.
        Adapter[] adapters = {OrderHistoryActivity.todayOrderHistoryAdapter, OrderHistoryActivity.yesterdayOrderHistoryAdapter,
                OrderHistoryActivity.thisWeekOrderHistoryAdapter, OrderHistoryActivity.thisMonthOrderHistoryAdapter,
                OrderHistoryActivity.thisYearOrderHistoryAdapter};
        // The loop variable is both the tab index and the period code passed to ordersIn, so the
        // two stay paired.
        for (int period = 0; period < 5; period++) {
            // The rider-shopper's delivered and cancelled orders that the server dates inside the days the tab sends.
            List<JsonObject> orders = ordersIn(period, 2, 37, 7);
            assertFalse("the seed has orders in period " + period, orders.isEmpty());
            selectTab(history, R.id.tablayout_order_history, period);
            ListView list = shownList(history, adapters[period]);
            // Pages hold 20 orders. For example, 37 orders in the period give 20 rows on the first
            // page, and 5 orders give 5 rows.
            int firstPage = Math.min(20, orders.size());
            // Only order rows contain "View details", so counting that text ignores day headers.
            waitUntil("the orders", () -> count(rows(list), "View details") == firstPage);
            // The first page: each row an order of the period, once, cancelled ones marked.
            List<String> rows = rows(list);
            List<JsonObject> listed = listed(rows, orders);
            assertEquals(rows.toString(), firstPage, listed.size());
            // Status 7 marks a cancelled order. The number of rows showing "Cancelled" must match
            // the number of listed orders with that status.
            assertEquals(rows.toString(), listed.stream().filter(o -> o.get("order_status_id").getAsInt() == 7).count(),
                    count(rows, "Cancelled"));
            // Today and yesterday are plain lists; the longer periods group orders under a header per day, newest first.
            assertEquals(period < 2 ? List.of() : dayHeaders(listed),
                    rows.stream().filter(r -> !r.contains("View details")).collect(Collectors.toList()));
        }

        selectTab(history, R.id.tablayout_order_history, 0);
        View row = shownList(history, OrderHistoryActivity.todayOrderHistoryAdapter).getChildAt(0);
        // The shown id starts with '#', so dropping the first character leaves the number, which
        // the detail screen's texts are checked against.
        String orderId = DashboardTest.text(row, R.id.order_id_item_order_history).substring(1);
        // The first row is in the today tab, so its date must equal the device's current date in
        // yyyy-MM-dd form.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, DashboardTest.text(row, R.id.date_item_order_history));
        tap(row.findViewById(R.id.details_item_order_history));

        OrderHistoryDetailActivity detail = start(OrderHistoryDetailActivity.class,
                waitForStart(history, OrderHistoryDetailActivity.class));
        // The title and date are asserted right away. The order number is filled only once the
        // detail has loaded, so it is waited for below.
        assertEquals("Order #" + orderId, text(detail, R.id.title_order_history_detail));
        assertEquals("Date: " + today, text(detail, R.id.date_order_history_detail));
        waitUntil("the order", () -> text(detail, R.id.order_no_order_history_detail).equals("Order No. " + orderId));
        // The order's status and store name are read from the server record for the same id, so
        // the screen is compared with the server's data rather than with fixed text.
        JsonObject order = server.order(Integer.parseInt(orderId));
        assertEquals("Status: " + order.get("order_status_name").getAsString(), text(detail, R.id.status_order_history_detail));
        assertEquals("Store: " + order.get("seller_name").getAsString(), text(detail, R.id.store_name_order_history_detail));
    }

    @Test
    public void historyLoadsTheNextPageOnScrollingToTheEnd() {
        // The year must hold more than one page of 20, otherwise scrolling to the end would ask
        // for nothing.
        List<JsonObject> year = ordersIn(4, 2, 37, 7);
        assertTrue("the seed has more than a page this year", year.size() > 20);
        OrderHistoryActivity history = openHistory("ridershopper@captain.test");
        selectTab(history, R.id.tablayout_order_history, 4);
        ListView list = shownList(history, OrderHistoryActivity.thisYearOrderHistoryAdapter);
        assertEquals(20, count(rows(list), "View details"));

        scrollToEnd(list);
        // After one scroll to the end, every order of the year must be listed.
        waitUntil("the next page", () -> count(rows(list), "View details") == year.size());

        // The next page starts after the 20 orders already shown, whatever the headers.
        assertTrue(server.requests().toString(), server.requests().contains("GET /api/v1/order/viewOrderHistory/20/20/2/"));
        List<String> rows = rows(list);
        for (JsonObject o : year) {
            // Each order must appear exactly once, so a page loaded twice or skipped fails here.
            // The trailing space keeps "#12 " from matching a row for #123.
            assertEquals(rows.toString(), 1, count(rows, "#" + o.get("order_id").getAsInt() + " "));
        }
    }

    @Test
    public void meterReadingIsSentFromTheDrawerAndKept() {
        MainActivity home = logIn("rider@captain.test", "secret1");
        tap(home, R.id.nav_meter_reading);
        MeterReadingActivity meter = start(MeterReadingActivity.class, waitForStart(home, MeterReadingActivity.class));
        type(meter, R.id.reading_meter_reading, "45210");
        tap(meter, R.id.btn_submit_meter_reading);

        // The meter screen finishes once the server replies, so the toast and the stored reading
        // are checked only after that.
        waitUntil("the reply", meter::isFinishing);
        assertEquals("Your meter reading has been saved.", lastToast());
        // The rider is user 1 on the server (the orders test sees rider_id 1 after a rider claim).
        // After the submit there must be exactly one stored reading, holding the typed digits.
        JsonArray readings = server.user(1).getAsJsonArray("meter_readings");
        assertEquals(1, readings.size());
        assertEquals("45210", readings.get(0).getAsJsonObject().get("reading").getAsString());
    }

    @Test
    public void aTabWhoseFirstPageFailedAsksAgainAndTabsKeepTheirPeriodWhenRecreated() {
        String url = AppGlobalConstant.GET_ORDER_HISTORY_API_URL;
        MainActivity home = logIn("ridershopper@captain.test", "secret1");
        tap(home, R.id.nav_order_history);
        // The constant is swapped after the drawer tap but before the activity is built, so the
        // first pages it loads go to an endpoint the server does not know. The finally block
        // restores it even if the wait fails, and every later load in this test reaches the real
        // endpoint.
        AppGlobalConstant.GET_ORDER_HISTORY_API_URL = url.replace("viewOrderHistory", "unknown");
        ActivityController<OrderHistoryActivity> history;
        try {
            // The activity is built through a controller rather than start, because the controller
            // is needed later to recreate it.
            history = Robolectric.buildActivity(OrderHistoryActivity.class, waitForStart(home, OrderHistoryActivity.class)).setup();
            // Waits for exactly two failed first-page requests (offset 0) and for the today tab to
            // stop loading, so later requests are not mixed into this count.
            waitUntil("the failed pages", () -> count(server.requests(), "GET /api/v1/order/unknown/20/0/2/") == 2
                    && !OrderHistoryActivity.flag_loading_today);
        } finally {
            AppGlobalConstant.GET_ORDER_HISTORY_API_URL = url;
        }
        // Away from today and back: its first page is asked for again.
        showTab(history.get(), R.id.tablayout_order_history, R.id.viewpager_order_history, 4);
        showTab(history.get(), R.id.tablayout_order_history, R.id.viewpager_order_history, 0);
        // With the URL restored, returning to today must load its first page again, capped at 20
        // rows.
        int today = Math.min(20, ordersIn(0, 2, 37, 7).size());
        ListView list = shownList(history.get(), OrderHistoryActivity.todayOrderHistoryAdapter);
        waitUntil("today's orders", () -> count(rows(list), "View details") == today);

        // Turned with the year showing, the screen is built again by the system and still shows the year.
        showTab(history.get(), R.id.tablayout_order_history, R.id.viewpager_order_history, 4);
        // Recreating through the controller rebuilds the activity as a configuration change would.
        // The year tab must still be the one whose list shows 20 orders.
        history.recreate();
        ListView year = shownList(history.get(), OrderHistoryActivity.thisYearOrderHistoryAdapter);
        waitUntil("the year's orders", () -> count(rows(year), "View details") == 20);
    }

    @Test
    public void aDeviceInArabicStillAsksForTheDaysInWesternDigits() {
        // Both expected counts are computed before the locale changes. Orders and earnings are
        // counted with different ordersIn arguments, and each is capped at a page of 20.
        int orders = Math.min(20, ordersIn(0, 2, 37, 7).size()), earnings = Math.min(20, ordersIn(0, 2, 37).size());
        MainActivity home = logIn("ridershopper@captain.test", "secret1");
        Locale device = Locale.getDefault();
        // Arabic becomes the default only after login and is restored in finally. The lists fill
        // with the expected counts only if the days each screen sends still select the server's
        // orders.
        Locale.setDefault(new Locale("ar"));
        try {
            tap(home, R.id.nav_order_history);
            OrderHistoryActivity history = start(OrderHistoryActivity.class, waitForStart(home, OrderHistoryActivity.class));
            ListView list = shownList(history, OrderHistoryActivity.todayOrderHistoryAdapter);
            waitUntil("today's orders", () -> count(rows(list), "View details") == orders);

            tap(home, R.id.nav_dashboard);
            DashboardActivity dashboard = start(DashboardActivity.class, waitForStart(home, DashboardActivity.class));
            selectTab(dashboard, R.id.tablayout_dashboard, 1);
            waitUntil("today's earnings", () -> shows(dashboard, DashboardEarningsFragment.todayEarningsAdapter, earnings));
        } finally {
            Locale.setDefault(device);
        }
    }
}

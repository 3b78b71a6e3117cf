package com.calberen.captain;

import static com.calberen.captain.DashboardTest.count;
import static com.calberen.captain.DashboardTest.listShowing;
import static com.calberen.captain.DashboardTest.rows;
import static com.calberen.captain.DashboardTest.scrollToEnd;
import static com.calberen.captain.DashboardTest.selectTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.calberen.captain.activities.mystats.MainActivity;
import com.calberen.captain.activities.order_history.OrderHistoryActivity;
import com.calberen.captain.activities.order_history.OrderHistoryDetailActivity;
import com.calberen.captain.activities.util.MeterReadingActivity;
import com.google.gson.JsonArray;

import org.junit.Test;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** J33 order history (with paging) and an order's detail, J34 meter reading. */
public class OrderHistoryTest extends AppTest {

    private static OrderHistoryActivity openHistory(String login) {
        MainActivity home = logIn(login, "secret1");
        tap(home, R.id.nav_order_history);
        return start(OrderHistoryActivity.class, waitForStart(home, OrderHistoryActivity.class));
    }

    private static ListView shownList(OrderHistoryActivity history, Adapter adapter) {
        View root = history.getWindow().getDecorView();
        waitUntil("the list", () -> listShowing(root, adapter) != null && listShowing(root, adapter).getVisibility() == View.VISIBLE);
        return listShowing(root, adapter);
    }

    @Test
    public void historyListsEachPeriodAndOpensAnOrdersDetail() {
        OrderHistoryActivity history = openHistory("ridershopper@captain.test");

        // The rider-shopper's delivered and cancelled orders, by the dates each tab sends.
        int[] orders = {2, 3, 9, 16, 20};
        int[] cancelled = {0, 1, 1, 2, 2};
        Adapter[] adapters = {OrderHistoryActivity.todayOrderHistoryAdapter, OrderHistoryActivity.yesterdayOrderHistoryAdapter,
                OrderHistoryActivity.thisWeekOrderHistoryAdapter, OrderHistoryActivity.thisMonthOrderHistoryAdapter,
                OrderHistoryActivity.thisYearOrderHistoryAdapter};
        for (int period = 0; period < 5; period++) {
            selectTab(history, R.id.tablayout_order_history, period);
            ListView list = shownList(history, adapters[period]);
            List<String> rows = rows(list);
            assertEquals(rows.toString(), orders[period], count(rows, "View details"));
            assertEquals(rows.toString(), cancelled[period], count(rows, "Cancelled"));
            // Today and yesterday are plain lists; the longer periods group orders under day headers.
            assertEquals(rows.toString(), period < 2, rows.size() == orders[period]);
            if (period >= 2) {
                assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(new Date()), rows.get(0));
            }
        }

        selectTab(history, R.id.tablayout_order_history, 0);
        View row = shownList(history, OrderHistoryActivity.todayOrderHistoryAdapter).getChildAt(0);
        String orderId = DashboardTest.text(row, R.id.order_id_item_order_history).substring(1);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, DashboardTest.text(row, R.id.date_item_order_history));
        tap(row.findViewById(R.id.details_item_order_history));

        OrderHistoryDetailActivity detail = start(OrderHistoryDetailActivity.class,
                waitForStart(history, OrderHistoryDetailActivity.class));
        assertEquals("Order #" + orderId, text(detail, R.id.title_order_history_detail));
        assertEquals("Date: " + today, text(detail, R.id.date_order_history_detail));
        waitUntil("the order", () -> text(detail, R.id.order_no_order_history_detail).equals("Order No. " + orderId));
        assertEquals("Status: Delivered", text(detail, R.id.status_order_history_detail));
        assertEquals("Store: " + server.order(Integer.parseInt(orderId)).get("seller_name").getAsString(),
                text(detail, R.id.store_name_order_history_detail));
    }

    @Test
    public void historyLoadsTheNextPageOnScrollingToTheEnd() {
        OrderHistoryActivity history = openHistory("ridershopper@captain.test");
        selectTab(history, R.id.tablayout_order_history, 4);
        ListView list = shownList(history, OrderHistoryActivity.thisYearOrderHistoryAdapter);
        assertEquals(20, count(rows(list), "View details"));

        scrollToEnd(list);
        waitUntil("the next page", () -> count(rows(list), "View details") == 26);

        // The next page starts after the 20 orders already shown, whatever the headers.
        assertTrue(server.requests().toString(), server.requests().contains("GET /api/v1/order/viewOrderHistory/20/20/2/"));
        List<String> rows = rows(list);
        for (int order : new int[]{2001, 2024, 2201, 2202}) {
            assertEquals(rows.toString(), 1, count(rows, "#" + order + " "));
        }
    }

    @Test
    public void meterReadingIsSentFromTheDrawerAndKept() {
        MainActivity home = logIn("rider@captain.test", "secret1");
        tap(home, R.id.nav_meter_reading);
        MeterReadingActivity meter = start(MeterReadingActivity.class, waitForStart(home, MeterReadingActivity.class));
        type(meter, R.id.reading_meter_reading, "45210");
        tap(meter, R.id.btn_submit_meter_reading);

        waitUntil("the reply", meter::isFinishing);
        assertEquals("Your meter reading has been saved.", lastToast());
        JsonArray readings = server.user(1).getAsJsonArray("meter_readings");
        assertEquals(1, readings.size());
        assertEquals("45210", readings.get(0).getAsJsonObject().get("reading").getAsString());
    }
}

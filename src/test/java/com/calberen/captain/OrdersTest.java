/*
 * Drives the captain app's order screens against the test server: new orders and claims, my
 * orders, ongoing orders, the order view, and cancelling. Every test checks both what the screens
 * show and the order records the server holds afterwards. The helpers read lists through their
 * adapters rather than the laid-out views. openFromDrawer first discards recorded activity starts,
 * so that waitForStart sees only the screen its tap opened. Tests that switch captains call
 * forgetSessionNow between logins. Some tests change process-wide state: the default time zone and
 * AppGlobalConstant.CURRENT_USER.
 */
package com.calberen.captain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.activities.mystats.MainActivity;
import com.calberen.captain.activities.order.MyOrdersActivity;
import com.calberen.captain.activities.order.NewOrdersActivity;
import com.calberen.captain.activities.order.OnGoingOrdersActivity;
import com.calberen.captain.activities.order.ViewOrderActivity;
import com.calberen.captain.activities.order.process_order.MarkDeliveredActivity;
import com.calberen.captain.activities.order.process_order.OrderCanceledActivity;
import com.calberen.captain.activities.order.process_order.PickupOrderActivity;
import com.calberen.captain.activities.order.process_order.StartDeliveryActivity;
import com.calberen.captain.activities.order.shopping_order.HandoverOrderActivity;
import com.calberen.captain.activities.order.shopping_order.OrderDetailActivity;
import com.calberen.captain.activities.order.shopping_order.ShoppingCompleteActivity;
import com.calberen.captain.activities.util.MapNavigationActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.models.OrderModel;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** New orders and claiming one, my orders, ongoing orders, viewing an order, cancelling one. */
public class OrdersTest extends AppTest {

    /** Logs in and opens an orders list from the home screen's drawer. */
    private static <T extends Activity> T openFromDrawer(String login, int item, Class<T> screen) {
        // All test logins share one password. This overload only adds the login step to the one
        // below.
        return openFromDrawer(logIn(login, "secret1"), item, screen);
    }

    /**
     * Starts recorded earlier, such as the home screen's permission request, are dropped first, so
     * the wait below returns the intent of this drawer tap.
     */
    private static <T extends Activity> T openFromDrawer(MainActivity home, int item, Class<T> screen) {
        dropStartedScreens();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The drawer's items sit in its first header view, not in a menu, so they are found and
        // tapped as plain views.
        tap(nav.getHeaderView(0).findViewById(item));
        return start(screen, waitForStart(home, screen));
    }

    private static ListView list(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static void waitForRows(ListView list, int rows) {
        // Waits for at least the given number of items, so a list that already holds more rows
        // still passes.
        waitUntil(rows + " rows", () -> list.getAdapter().getCount() >= rows);
    }

    /** The order numbers the list holds, top to bottom. */
    private static List<Integer> orderIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are read from the adapter as OrderModel objects, so rows that are not laid out
            // on screen are counted as well.
            ids.add(((OrderModel) list.getAdapter().getItem(i)).getOrder_id());
        }
        return ids;
    }

    /** The row a person sees for an order, as the adapter draws it. */
    private static View row(ListView list, int orderId) {
        // The adapter draws a fresh view for the order's position. The order must already be in
        // the list.
        return list.getAdapter().getView(orderIds(list).indexOf(orderId), null, list);
    }

    /** The order button of a row: a ripple layout that hands its listeners to its child. */
    private static View orderButton(View row) {
        // The ripple layout hands the click and long-click listeners to its child, so the tests
        // tap the child.
        return ((MaterialRippleLayout) row.findViewById(R.id.order_btn)).getChildView();
    }

    /** The address a row shows once it is recycled for an order the server sent without one. */
    @SuppressWarnings("unchecked")
    private static String addressOnceRecycled(ListView list, int orderId) {
        // The order's row is drawn first, so its address field holds that order's address.
        View recycled = row(list, orderId);
        ArrayAdapter<OrderModel> adapter = (ArrayAdapter<OrderModel>) list.getAdapter();
        // The added order has only an id and no address. Adding it also leaves an extra item with
        // id 1 at the end of the list.
        adapter.add(new Gson().fromJson("{\"order_id\":1}", OrderModel.class));
        // The old row is passed in as the view to reuse. The returned text shows whether binding
        // an order without an address clears the previous one; the callers expect an empty string.
        View bound = adapter.getView(adapter.getCount() - 1, recycled, list);
        return ((TextView) bound.findViewById(R.id.delivery_location)).getText().toString();
    }

    private static Dialog shownDialog() {
        // This is the last dialog Robolectric recorded. It must still be showing, so a dialog that
        // has already been dismissed cannot be tapped by mistake.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String status(int orderId) {
        // The status is returned as a string, so tests compare it with text such as "31" or "7".
        return server.order(orderId).get("order_status_id").getAsString();
    }

    private static JsonObject order(int orderId) {
        return server.order(orderId);
    }

    @Test
    public void riderClaimsShoppedOrderByLongPress() throws Exception {
        // The claim is made in the afternoon, local time.
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // Sets the offset so the local hour becomes 15. Example: at UTC hour 9, 15 - 9 = 6 gives
        // GMT+06:00 and 15:00 local time. At UTC hour 23 it gives GMT-08:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 15 - now / 3600000 % 24)));
        NewOrdersActivity screen = openFromDrawer("rider@captain.test", R.id.nav_new_orders, NewOrdersActivity.class);
        ListView list = list(screen, R.id.listview_new_orders);
        waitForRows(list, 3);
        assertEquals(List.of(1101, 1102, 1103), orderIds(list));
        // The count before the claim is kept so the badge can be checked for an increase of
        // exactly one.
        int claimed = Integer.parseInt(text(screen, R.id.cart_count));
        View row = row(list, 1102);
        assertTrue(screenText(row), screenText(row).contains(order(1102).get("seller_name").getAsString()));

        // A long press on the order button starts the claim and brings up the confirmation dialog.
        orderButton(row).performLongClick();
        Dialog ask = shownDialog();
        assertTrue(screenText(ask.getWindow().getDecorView()).contains(screen.getString(R.string.text_ask_to_deliver_order_on_time)));
        tap(ask.findViewById(R.id.btn_yes));

        waitForStart(screen, MyOrdersActivity.class);
        assertTrue(lastToast(), lastToast().contains("1102"));
        // The claimed order leaves the new orders list, and the other two stay in their order.
        assertEquals(List.of(1101, 1103), orderIds(list));
        // A rider's claim sets status 31 and records the rider as user 1.
        assertEquals("31", status(1102));
        assertEquals(1, order(1102).get("rider_id").getAsInt());
        assertEquals(String.valueOf(claimed + 1), text(screen, R.id.cart_count));
        String sent = server.lastParams("POST /api/v1/order/claimOrder").get("order_date");
        // The date is parsed before the default zone is restored, so it is read in the afternoon
        // zone it was written in. It must fall within ten minutes (600000 ms) of the claim.
        long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(sent).getTime();
        TimeZone.setDefault(zone);
        assertTrue(sent, Math.abs(at - now) < 600000);
    }

    @Test
    public void orderClaimedByOneCaptainIsNoLongerNewForAnother() {
        NewOrdersActivity shopper = openFromDrawer("shopper@captain.test", R.id.nav_new_orders, NewOrdersActivity.class);
        ListView list = list(shopper, R.id.listview_new_orders);
        waitForRows(list, 20);
        // The shopper claims the first new order, which must be 1001. Its claim sets status 18 and
        // shopper_id 3.
        assertEquals(1001, (int) orderIds(list).get(0));
        orderButton(row(list, 1001)).performLongClick();
        tap(shownDialog().findViewById(R.id.btn_yes));
        waitForStart(shopper, MyOrdersActivity.class);
        assertEquals("18", status(1001));
        assertEquals(3, order(1001).get("shopper_id").getAsInt());
        // The shopper's session is dropped so a different captain can log in on the same device.
        forgetSessionNow();

        NewOrdersActivity other = openFromDrawer("ridershopper@captain.test", R.id.nav_new_orders, NewOrdersActivity.class);
        ListView otherList = list(other, R.id.listview_new_orders);
        waitForRows(otherList, 20);
        // 1001 is gone for the second captain, and that list now starts at 1002.
        assertFalse(orderIds(otherList).contains(1001));
        assertEquals(1002, (int) orderIds(otherList).get(0));
    }

    @Test
    public void myOrdersOpenTheNextStepByRole() {
        // From My Orders, a shopper's tap opens the order view, while a rider's tap opens pickup.
        // Both carry the order id as a string extra.
        MyOrdersActivity shopper = openFromDrawer("shopper@captain.test", R.id.nav_my_orders, MyOrdersActivity.class);
        ListView list = list(shopper, R.id.listview_my_orders);
        waitForRows(list, 1);
        assertEquals(List.of(1206), orderIds(list));
        // The shopper's order is also used to check that a recycled row clears its address.
        assertEquals("", addressOnceRecycled(list, 1206));
        tap(orderButton(row(list, 1206)));
        assertEquals("1206", waitForStart(shopper, ViewOrderActivity.class).getStringExtra("order_id"));
        forgetSessionNow();

        MyOrdersActivity rider = openFromDrawer("rider@captain.test", R.id.nav_my_orders, MyOrdersActivity.class);
        ListView riderList = list(rider, R.id.listview_my_orders);
        waitForRows(riderList, 1);
        assertEquals(List.of(1203), orderIds(riderList));
        tap(orderButton(row(riderList, 1203)));
        assertEquals("1203", waitForStart(rider, PickupOrderActivity.class).getStringExtra("order_id"));
    }

    @Test
    public void ongoingOrdersResumeAtTheStepOfTheirStatusAndRole() {
        // Each pair is an order and the screen that tapping it must open for this login. The same
        // order can lead to different screens for different roles (1203, 1204 and 1205 here and in
        // the rider's table).
        Object[][] shopper = {{1201, OrderDetailActivity.class}, {1202, ShoppingCompleteActivity.class},
                {1101, HandoverOrderActivity.class}, {1203, HandoverOrderActivity.class},
                {1204, HandoverOrderActivity.class}, {1205, HandoverOrderActivity.class}};
        Object[][] riderShopper = {{1302, OrderDetailActivity.class}, {1303, ShoppingCompleteActivity.class},
                {1304, StartDeliveryActivity.class}, {1305, StartDeliveryActivity.class},
                {1306, StartDeliveryActivity.class}, {1307, MarkDeliveredActivity.class}};
        Object[][] rider = {{1203, StartDeliveryActivity.class}, {1204, StartDeliveryActivity.class},
                {1205, MarkDeliveredActivity.class}};
        String[] logins = {"shopper@captain.test", "ridershopper@captain.test", "rider@captain.test"};
        Object[][][] routes = {shopper, riderShopper, rider};
        for (int r = 0; r < logins.length; r++) {
            OnGoingOrdersActivity screen = openFromDrawer(logins[r], R.id.nav_ongoing_orders, OnGoingOrdersActivity.class);
            ListView list = list(screen, R.id.listview_ongoing_orders);
            // The screen must show at least as many rows as the table has routes before any is
            // tapped.
            waitForRows(list, routes[r].length);
            if (r == 0) {
                // The recycled-row address check runs once, on the shopper's list.
                assertEquals("", addressOnceRecycled(list, 1201));
            }
            Intent claimed = null;
            for (Object[] route : routes[r]) {
                int orderId = (Integer) route[0];
                tap(orderButton(row(list, orderId)));
                @SuppressWarnings("unchecked")
                Intent next = waitForStart(screen, (Class<? extends Activity>) route[1]);
                // The shopping detail screen gets the whole order as a serialized OrderModel under
                // "order". Every other screen gets only the id as a string under "order_id".
                if (route[1] == OrderDetailActivity.class) {
                    assertEquals(orderId, ((OrderModel) next.getSerializableExtra("order")).getOrder_id());
                } else {
                    assertEquals(String.valueOf(orderId), next.getStringExtra("order_id"));
                }
                // The comparison is by identity, so only the rider's first route (1203) keeps its
                // intent, and only in the rider's pass.
                if (route == rider[0]) {
                    claimed = next;
                }
            }
            if (claimed != null) {
                // The rider's claimed order (31) starts its delivery from the screen it opens.
                StartDeliveryActivity start = start(StartDeliveryActivity.class, claimed);
                waitUntil("the order", () -> text(start, R.id.order_start_delivery).equals("1203"));
                longPress(start, R.id.start_delivery_btn);
                waitUntil("delivery started", () -> order(1203).get("order_status_id").getAsInt() == 17);
            }
            // The session is forgotten at the end of each pass so the next login starts fresh.
            forgetSessionNow();
        }
    }

    @Test
    public void viewOrderShowsCustomerAndCallsMessagesAndNavigates() {
        ViewOrderActivity view = openViewOrder("ridershopper@captain.test", 1301);
        JsonObject o = order(1301);
        // The expected name is first and last name joined by one space, as the screen shows it.
        String name = o.get("order_customer_first_name").getAsString() + " " + o.get("order_customer_last_name").getAsString();
        String phone = o.get("order_customer_phone").getAsString();
        waitUntil("the order", () -> text(view, R.id.customer_view_order).equals(name));
        assertEquals(phone, text(view, R.id.contact_view_order));
        assertEquals(o.get("order_product_count").getAsString(), text(view, R.id.total_items_view_order));
        String start = o.get("order_delivery_start_time").getAsString();
        String time = text(view, R.id.delivery_time_view_order);
        // The shown delivery window must contain the start time's first ten characters, and the
        // five characters from index 11 of both the start and end times.
        assertTrue(time, time.contains(start.substring(0, 10)) && time.contains(start.substring(11, 16)));
        assertTrue(time, time.contains(o.get("order_delivery_end_time").getAsString().substring(11, 16)));

        tap(view, R.id.call_view_order);
        // Each call to getNextStartedActivity takes the next recorded start, so the dial and SMS
        // intents are read in the order they were tapped.
        Intent dial = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
        tap(view, R.id.message_view_order);
        Intent sms = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + phone, sms.getDataString());

        tap(view, R.id.delivery_location_view_order);
        MapNavigationActivity map = start(MapNavigationActivity.class, waitForStart(view, MapNavigationActivity.class));
        String lat = o.get("order_shipping_latitude").getAsString(), lng = o.get("order_shipping_longitude").getAsString();
        assertEquals(name, text(map, R.id.name_map_navigation));
        assertTrue(text(map, R.id.coordinates_map_navigation).contains(lat));
        tap(map, R.id.btn_navigate_map_navigation);
        Intent go = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, go.getAction());
        // The coordinates go through Double.parseDouble, so the expected text matches how a double
        // prints. For example, "12.50" from the server is expected as 12.5.
        assertTrue(go.getDataString(), go.getDataString().startsWith("geo:" + Double.parseDouble(lat) + "," + Double.parseDouble(lng)));
    }

    @Test
    public void cancelOnTheOrderViewLeavesMyOrdersAndLeadsHome() {
        ViewOrderActivity view = openViewOrder("ridershopper@captain.test", 1301);
        waitUntil("the order", () -> text(view, R.id.contact_view_order).length() > 0);
        tap(view, R.id.cancel_order_textview);
        Dialog ask = shownDialog();
        // Choosing the emergency reason is expected to store cancel reason 54, with the typed
        // comment, on the server.
        tap(ask.findViewById(R.id.radio_emergency_situation));
        type(ask, R.id.comments_dialog_cancel_order, "Car broke down");
        tap(ask.findViewById(R.id.btn_confirm_dialog_cancel_order));
        OrderCanceledActivity canceled = start(OrderCanceledActivity.class, waitForStart(view, OrderCanceledActivity.class));
        assertEquals("7", status(1301));
        assertEquals(54, order(1301).get("cancel_reason_id").getAsInt());
        assertEquals("Car broke down", order(1301).get("cancel_comments").getAsString());

        tap(canceled, R.id.btn_goto_dashboard);
        MainActivity home = start(MainActivity.class, waitForStart(canceled, MainActivity.class));
        MyOrdersActivity mine = openFromDrawer(home, R.id.nav_my_orders, MyOrdersActivity.class);
        // This waits for the progress bar to disappear rather than for rows, because the list may
        // be empty once 1301 has left it.
        waitUntil("the list", () -> mine.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertFalse(orderIds(list(mine, R.id.listview_my_orders)).contains(1301));
    }

    @Test
    public void cancelWhileShoppingAndDuringDelivery() {
        // While shopping: unticking every item leaves nothing found, and "found items" then asks to cancel.
        OnGoingOrdersActivity ongoing = openFromDrawer("ridershopper@captain.test", R.id.nav_ongoing_orders, OnGoingOrdersActivity.class);
        ListView list = list(ongoing, R.id.listview_ongoing_orders);
        waitForRows(list, 6);
        tap(orderButton(row(list, 1302)));
        OrderDetailActivity shopping = start(OrderDetailActivity.class, waitForStart(ongoing, OrderDetailActivity.class));
        // The item list is a static field of the shopping screen. The main checkbox is tapped only
        // after it holds every product the server lists for 1302.
        waitUntil("the items", () -> OrderDetailActivity.allProductArrayList.size() == order(1302).getAsJsonArray("products").size());
        tap(shopping, R.id.main_checkbox);
        tap(shopping, R.id.btn_found_items);
        Dialog ask = shownDialog();
        // "Items not available" is expected to store cancel reason 55.
        tap(ask.findViewById(R.id.radio_items_not_available));
        tap(ask.findViewById(R.id.btn_confirm_dialog_cancel_order));
        waitForStart(shopping, OrderCanceledActivity.class);
        assertEquals("7", status(1302));
        assertEquals(55, order(1302).get("cancel_reason_id").getAsInt());

        // During delivery: the delivery screen's reasons.
        tap(orderButton(row(list, 1307)));
        MarkDeliveredActivity delivery = start(MarkDeliveredActivity.class, waitForStart(ongoing, MarkDeliveredActivity.class));
        tap(delivery, R.id.cancel_order);
        Dialog why = shownDialog();
        // The delivery screen's "wrong address" reason is expected to store cancel reason 43.
        tap(why.findViewById(R.id.radio_wrong_address));
        tap(why.findViewById(R.id.btn_confirm_dialog_cancel_ongoing_order));
        OrderCanceledActivity canceled = start(OrderCanceledActivity.class, waitForStart(delivery, OrderCanceledActivity.class));
        assertEquals("7", status(1307));
        assertEquals(43, order(1307).get("cancel_reason_id").getAsInt());

        tap(canceled, R.id.btn_goto_dashboard);
        MainActivity home = start(MainActivity.class, waitForStart(canceled, MainActivity.class));
        OnGoingOrdersActivity again = openFromDrawer(home, R.id.nav_ongoing_orders, OnGoingOrdersActivity.class);
        ListView after = list(again, R.id.listview_ongoing_orders);
        // Six ongoing orders minus the two cancelled ones leaves four rows, and neither cancelled
        // order is among them.
        waitForRows(after, 4);
        assertFalse(orderIds(after).contains(1302));
        assertFalse(orderIds(after).contains(1307));
    }

    /** Opens the order from My Orders, as the captain taps it. */
    private ViewOrderActivity openViewOrder(String login, int orderId) {
        // My Orders must hold at least one row before the order is tapped.
        MyOrdersActivity mine = openFromDrawer(login, R.id.nav_my_orders, MyOrdersActivity.class);
        ListView list = list(mine, R.id.listview_my_orders);
        waitForRows(list, 1);
        tap(orderButton(row(list, orderId)));
        return start(ViewOrderActivity.class, waitForStart(mine, ViewOrderActivity.class));
    }

    /**
     * Sets text on a field inside a dialog, such as a cancel comment.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /**
     * Forgets the screens started so far (the host keeps one list for all activities): e.g. the home
     * screen's permission request, which Robolectric records as a started activity.
     */
    private static void dropStartedScreens() {
        // Drains every recorded start. getNextStartedActivity returns null once none is left,
        // which ends the loop.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** A second captain logs in on the same device: the first one's saved session is gone. */
    private void forgetSessionNow() {
        // Recorded starts are dropped as well, so the next captain's waits do not see the previous
        // captain's screens.
        dropStartedScreens();
        try {
            forgetSession();
        } catch (Exception e) {
            // The checked exception is rethrown as an assertion failure, so tests can call this
            // without declaring throws.
            throw new AssertionError(e);
        }
    }

    @Test
    public void cancelWithNoCurrentUserSendsNothing() {
        ViewOrderActivity view = openViewOrder("ridershopper@captain.test", 1301);
        waitUntil("the order", () -> text(view, R.id.contact_view_order).length() > 0);
        // The delivery screen is started directly with the order id extra, so both cancel dialogs
        // can be reached in one session.
        MarkDeliveredActivity delivery = start(MarkDeliveredActivity.class, new Intent().putExtra("order_id", "1307"));
        waitUntil("the delivery", () -> text(delivery, R.id.order_mark_delivered).equals("1307"));
        // Both statuses are read while the user is still set, as the baseline the final asserts
        // compare with.
        String viewed = status(1301), delivering = status(1307);
        // The user is cleared only after both screens have loaded. Confirming either cancel must
        // then leave both server statuses unchanged.
        AppGlobalConstant.CURRENT_USER = null;

        tap(view, R.id.cancel_order_textview);
        tap(shownDialog().findViewById(R.id.btn_confirm_dialog_cancel_order));
        tap(delivery, R.id.cancel_order);
        tap(shownDialog().findViewById(R.id.btn_confirm_dialog_cancel_ongoing_order));
        assertEquals(viewed, status(1301));
        assertEquals(delivering, status(1307));
    }
}

/*
 * Checks how the application reacts to OneSignal pushes without the SDK delivering any. push and
 * tapped build the SDK's notification objects by hand and pass them straight to the handler
 * objects the application holds. Robolectric's record of started activities then shows which
 * screen the handler opened. Each test logs in first, and the result depends on that login: with
 * notification id 18, the shopper's push opens the order view, while the rider's push, carrying
 * rider_id 1, opens the pick-up screen.
 */
package com.calberen.captain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calberen.captain.activities.order.NewOrdersActivity;
import com.calberen.captain.activities.order.ViewOrderActivity;
import com.calberen.captain.activities.order.process_order.PickupOrderActivity;
import com.calberen.captain.activities.order.shopping_order.HandoverOrderActivity;
import com.calberen.captain.activities.order.shopping_order.ShoppedSuccessfullyActivity;
import com.calberen.captain.app.MyApplication;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Pushes: a tapped push opens the screen it names; the hand-over screen moves on when the pick-up push arrives. */
public class PushTest extends AppTest {

    /** A OneSignal notification as its SDK hands it over, with the data the backend puts in it. */
    private static OSNotification push(int notificationId, int orderId, int riderId) throws Exception {
        // Only payload.additionalData is filled: the notification id, order id and rider id that
        // the handlers are fed.
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.additionalData = new JSONObject()
                .put("notification_id", notificationId).put("order_id", orderId).put("rider_id", riderId);
        return notification;
    }

    private static Intent tapped(int notificationId, int orderId, int riderId) throws Exception {
        // Stands in for a tap: the result carries the notification and an Opened action and goes
        // straight to the application's opened handler; the intent that handler started is then
        // taken from Robolectric's list.
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = push(notificationId, orderId, riderId);
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.notificationOpenedHandler.notificationOpened(result);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The started screen must be the given class, carry FLAG_ACTIVITY_NEW_TASK (needed when
     * starting an activity from the application context), and hold the expected string extra.
     */
    private static void assertOpens(Intent intent, Class<? extends Activity> screen, String extra, String value) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(value, intent.getStringExtra(extra));
    }

    @Test
    public void tappedNotificationsOpenTheScreensTheyName() throws Exception {
        // OneSignal was initialised with the application's handlers (it only logs that its services are out of reach).
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The builder keeps the handlers in private fields, so reflection reads them; assertSame
        // requires the very objects the application holds.
        Field opened = OneSignal.Builder.class.getDeclaredField("mNotificationOpenedHandler");
        Field received = OneSignal.Builder.class.getDeclaredField("mNotificationReceivedHandler");
        opened.setAccessible(true);
        received.setAccessible(true);
        assertSame(app.notificationOpenedHandler, opened.get(OneSignal.getCurrentOrNewInitBuilder()));
        assertSame(app.notificationReceivedHandler, received.get(OneSignal.getCurrentOrNewInitBuilder()));

        // For the shopper, id 2 opens the new-orders screen and id 18 opens the order view; each
        // gets the order id as a string extra.
        logIn("shopper@captain.test", "secret1");
        assertOpens(tapped(2, 1001, 0), NewOrdersActivity.class, "order_id", "1001");
        Intent claimed = tapped(18, 1206, 0);
        assertOpens(claimed, ViewOrderActivity.class, "order_id", "1206");
        // The order view is also started, to show it can load order 1206 from the intent the push
        // produced.
        ViewOrderActivity order = start(ViewOrderActivity.class, claimed);
        waitUntil("the order", () -> screenText(order.getWindow().getDecorView()).contains("1206"));
        // Id 59 leads to the shopped-successfully screen, carrying the rider id instead of the
        // order id.
        assertOpens(tapped(59, 1101, 1), ShoppedSuccessfullyActivity.class, "rider_id", "1");

        // A rider's claim push opens the pick-up.
        logIn("rider@captain.test", "secret1");
        // The same id 18 as above now opens the pick-up screen, after logging in as the rider.
        assertOpens(tapped(18, 1203, 1), PickupOrderActivity.class, "order_id", "1203");
    }

    @Test
    public void pickedUpPushMovesTheHandoverScreenOn() throws Exception {
        // The hand-over screen is opened directly for order 1101; the test waits until it shows
        // that order before the push arrives.
        logIn("shopper@captain.test", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandoverOrderActivity.class).putExtra("order_id", "1101");
        HandoverOrderActivity handover = start(HandoverOrderActivity.class, intent);
        waitUntil("the order", () -> text(handover, R.id.order).equals("1101"));

        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // A received push, not a tapped one: the received handler itself must start the next
        // screen while the hand-over screen is open.
        app.notificationReceivedHandler.notificationReceived(push(59, 1101, 1));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertOpens(next, ShoppedSuccessfullyActivity.class, "rider_id", "1");
        ShoppedSuccessfullyActivity done = start(ShoppedSuccessfullyActivity.class, next);
        // The screen text doubles as the failure message, so a mismatch shows what was displayed.
        assertTrue(screenText(done.getWindow().getDecorView()), screenText(done.getWindow().getDecorView()).contains("handed over to rider 1 successfully"));
    }
}

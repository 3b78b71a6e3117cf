/*
 * Drives the pickup and delivery screens under Robolectric against the test server held by
 * AppTest, and checks both the intents the screens start and the order records the server holds
 * afterwards. Each test signs in, then reaches a screen either through the drawer and a list row
 * (openPickup, openRow) or by starting it with an "order_id" string extra. It then plays the
 * outside parties: scan answers the scanner request, signAndConfirm dispatches finger events on
 * the pad, and writeJpeg writes the file the camera was asked for. head, deliveredIn14Days,
 * todaysEarnings and get read the server over plain HTTP, so stats and earnings can be compared
 * before and after a delivery.
 */
package com.calberen.captain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calberen.captain.activities.mystats.MainActivity;
import com.calberen.captain.activities.order.MyOrdersActivity;
import com.calberen.captain.activities.order.OnGoingOrdersActivity;
import com.calberen.captain.activities.order.process_order.CustomerDoorActivity;
import com.calberen.captain.activities.order.process_order.CustomerSignatureActivity;
import com.calberen.captain.activities.order.process_order.DeliveredSuccessfullyActivity;
import com.calberen.captain.activities.order.process_order.MarkDeliveredActivity;
import com.calberen.captain.activities.order.process_order.PickupOrderActivity;
import com.calberen.captain.activities.order.process_order.StartDeliveryActivity;
import com.calberen.captain.activities.util.BarcodeScanActivity;
import com.calberen.captain.activities.util.MapNavigationActivity;
import com.calberen.captain.models.OrderModel;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Picking up by the shopper's QR (rider), and starting delivery, marking delivered, signature, door photo. */
public class DeliveryTest extends AppTest {

    @Test
    public void riderScansShoppersQrAndPicksUpTheOrder() {
        // openPickup returns only once the screen shows order 1203, so the payment text checked
        // here is already the loaded order's.
        PickupOrderActivity pickup = openPickup(1203);
        assertTrue(screenText(pickup.getWindow().getDecorView()).contains("Not paid"));

        // The shop's number is on the screen: call and message open the dialer and the SMS app with it.
        String shopPhone = server.order(1203).get("shipping_phone").getAsString();
        tap(pickup, R.id.call);
        // getNextStartedActivity removes the intent it returns, so the dial intent has to be read
        // before message is tapped or the SMS check would get it.
        Intent call = shadowOf(pickup).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + shopPhone, call.getDataString());
        tap(pickup, R.id.message);
        assertEquals("smsto:" + shopPhone, shadowOf(pickup).getNextStartedActivity().getDataString());

        // The code comes from the server's own record for the same order, so it must match what
        // the pickup screen loaded.
        scan(pickup, server.order(1203).get("qrcode").getAsString());
        Intent next = waitForStart(pickup, StartDeliveryActivity.class);
        assertEquals("You picked up order #1203.", lastToast());
        // The server is read only after the next screen was started, so the status change has been
        // posted by then: 59 after pickup, against the 31 the refusal test sees untouched.
        assertEquals(59, server.order(1203).get("order_status_id").getAsInt());
        StartDeliveryActivity start = start(StartDeliveryActivity.class, next);
        // The next step gets the order only through the started intent, so the id showing there
        // proves the extra was passed on.
        waitUntil("the order on the next step", () -> text(start, R.id.order_start_delivery).equals("1203"));
    }

    @Test
    public void anotherOrdersQrIsRefusedAndNothingIsSent() {
        PickupOrderActivity pickup = openPickup(1203);
        // The request count taken before the scan lets the test show that a mismatched code sends
        // nothing at all.
        int sent = server.requests().size();
        scan(pickup, server.order(1204).get("qrcode").getAsString());
        // Runs queued main-thread work, so any toast or start the scan would cause has happened
        // before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(pickup.getString(R.string.text_upc_not_matched), lastToast());
        assertNull(shadowOf(pickup).getNextStartedActivity());
        assertEquals(sent, server.requests().size());
        // Order 1203 keeps the status 31 it had before the scan.
        assertEquals(31, server.order(1203).get("order_status_id").getAsInt());
    }

    @Test
    public void riderShopperStartsDeliveryAndDeliversWithSignatureAndDoorPhoto() throws Exception {
        MainActivity home = signIn("ridershopper@captain.test");
        // Counts and totals are read first, so the later checks compare differences and not
        // absolute fixture values.
        int deliveredBefore = deliveredIn14Days(2);
        double earnedBefore = todaysEarnings().get("total").getAsDouble();
        tap(home, R.id.nav_ongoing_orders);
        OnGoingOrdersActivity ongoing = start(OnGoingOrdersActivity.class, waitForStart(home, OnGoingOrdersActivity.class));
        openRow(ongoing, R.id.listview_ongoing_orders, 1306);
        StartDeliveryActivity start = start(StartDeliveryActivity.class, waitForStart(ongoing, StartDeliveryActivity.class));
        waitUntil("the order", () -> text(start, R.id.order_start_delivery).equals("1306"));

        // The customer's location opens the navigation screen with the point and the customer.
        tap(start, R.id.delivery_location_start_delivery);
        Intent map = waitForStart(start, MapNavigationActivity.class);
        JsonObject o = server.order(1306);
        // The extra is compared with the parsed string field; with a default of 0, a missing extra
        // fails unless the latitude itself is 0.
        assertEquals(Double.parseDouble(o.get("order_shipping_latitude").getAsString()), map.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(o.get("order_customer_phone").getAsString(), map.getStringExtra("phone"));

        // Starting delivery takes a long press, and a plain tap is not tested here.
        longPress(start, R.id.start_delivery_btn);
        MarkDeliveredActivity mark = start(MarkDeliveredActivity.class, waitForStart(start, MarkDeliveredActivity.class));
        // Once delivery has started, the server holds status 17 for the order.
        assertEquals(17, server.order(1306).get("order_status_id").getAsInt());
        // The long press below branches on the payment status, which loads asynchronously, so the
        // test waits for "Received" first.
        waitUntil("the paid order", () -> text(mark, R.id.payment_status_mark_delivered).equals("Received"));
        tap(mark, R.id.call_mark_delivered);
        assertEquals("tel:" + o.get("order_customer_phone").getAsString(), shadowOf(mark).getNextStartedActivity().getDataString());

        // Paid already: the long press goes straight to the customer's signature.
        longPress(mark, R.id.mark_delivered_btn);
        CustomerSignatureActivity sign = start(CustomerSignatureActivity.class, waitForStart(mark, CustomerSignatureActivity.class));
        signAndConfirm(sign);
        CustomerDoorActivity door = start(CustomerDoorActivity.class, waitForStart(sign, CustomerDoorActivity.class));
        JsonObject delivered = server.order(1306);
        // After the signature the server holds status 37 and a stored signature image.
        assertEquals(37, delivered.get("order_status_id").getAsInt());
        // head reads the stored signature's first four bytes, which must be the PNG file
        // signature, so the pad was uploaded as a PNG image.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head(delivered.get("signature_image").getAsString(), 4));

        // The camera app writes its photo where it was asked to; then Next uploads it.
        tap(door, R.id.btn_take_picture_customer_door);
        // The request is taken with getNextStartedActivityForResult so that receiveResult can
        // answer that same intent.
        Intent camera = shadowOf(door).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The JPEG goes to the EXTRA_OUTPUT path before the result arrives, because the result
        // itself carries no data (null) and the screen must find the photo there.
        writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(door).receiveResult(camera, Activity.RESULT_OK, null);
        // The layout only appears once a photo result has come back.
        assertEquals(View.VISIBLE, door.findViewById(R.id.layout_good_to_go_customer_door).getVisibility());
        tap(door, R.id.btn_next_customer_door);
        DeliveredSuccessfullyActivity done = start(DeliveredSuccessfullyActivity.class, waitForStart(door, DeliveredSuccessfullyActivity.class));
        // 0xFF 0xD8 is the JPEG start marker, so the uploaded door image is the JPEG written
        // above.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head(server.order(1306).get("door_image").getAsString(), 2));

        assertTrue(screenText(done.getWindow().getDecorView()).contains("The order has been delivered"));
        tap(done, R.id.btn_goto_dashboard);
        waitForStart(done, MainActivity.class);
        // Going to the dashboard also finishes the success screen.
        assertTrue(done.isFinishing());
        // The delivery now counts in the captain's stats, earnings and history.
        assertEquals(deliveredBefore + 1, deliveredIn14Days(2));
        JsonObject earnings = todaysEarnings();
        assertTrue(earnings.toString(), earnings.toString().contains("order #1306"));
        // The total grows by exactly this order's shopper fee plus delivery fee, within 0.001 for
        // the floating-point sums.
        assertEquals(earnedBefore + o.get("shopper_fee").getAsDouble() + o.get("delivery_fee").getAsDouble(),
                earnings.get("total").getAsDouble(), 0.001);
        assertTrue(get("api/v1/order/viewOrderHistory/20/0/2/?start_date=" + today() + "&end_date=" + today()).contains("\"order_id\":1306"));
    }

    @Test
    public void unpaidOrderAsksForThePaymentBeforeTheSignature() {
        signIn("rider@captain.test");
        // Started directly with a string "order_id" extra, without going through any list.
        MarkDeliveredActivity mark = start(MarkDeliveredActivity.class, new Intent().putExtra("order_id", "1205"));
        waitUntil("the unpaid order", () -> text(mark, R.id.payment_status_mark_delivered).equals("Not paid"));

        longPress(mark, R.id.mark_delivered_btn);
        // Because the order is unpaid, the long press opens a payment question instead of starting
        // the signature screen.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(screenText(ask.getWindow().getDecorView()).contains("Has the customer paid"));
        tap(ask.findViewById(R.id.btn_no_dialog_payment));
        // Answering no shows "Cancelled" and starts nothing, so the same press can be repeated
        // below.
        assertEquals("Cancelled", lastToast());
        assertNull(shadowOf(mark).getNextStartedActivity());

        // Each long press opens a new dialog, so the latest one is read again.
        longPress(mark, R.id.mark_delivered_btn);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_dialog_payment));
        CustomerSignatureActivity sign = start(CustomerSignatureActivity.class, waitForStart(mark, CustomerSignatureActivity.class));
        signAndConfirm(sign);
        waitForStart(sign, CustomerDoorActivity.class);
        JsonObject o = server.order(1205);
        assertEquals(37, o.get("order_status_id").getAsInt());
        // Answering yes records the payment: payment_status is 1 alongside status 37.
        assertEquals(1, o.get("payment_status").getAsInt());
    }

    /**
     * Logs in; the home screen's permission request (no dialog under Robolectric) is left unanswered and
     * taken off the started-activities stack, where it would else be found under the next screens.
     */
    private static MainActivity signIn(String user) {
        MainActivity home = logIn(user, "secret1");
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** The rider logs in, opens My Orders from the drawer and taps the order. */
    private static PickupOrderActivity openPickup(int orderId) {
        // All pickup tests use the rider account.
        MainActivity home = signIn("rider@captain.test");
        tap(home, R.id.nav_my_orders);
        MyOrdersActivity orders = start(MyOrdersActivity.class, waitForStart(home, MyOrdersActivity.class));
        openRow(orders, R.id.listview_my_orders, orderId);
        PickupOrderActivity pickup = start(PickupOrderActivity.class, waitForStart(orders, PickupOrderActivity.class));
        // The order loads after the screen starts, so the test waits until its id is shown.
        waitUntil("the order", () -> text(pickup, R.id.order).equals(String.valueOf(orderId)));
        return pickup;
    }

    /** Waits for the order's row in the list and taps it. */
    private static void openRow(Activity list, int listId, int orderId) {
        ListView listView = list.findViewById(listId);
        // A one-element array holds the row index, because the lambda can only capture effectively
        // final locals; -1 keeps the wait going.
        int[] at = {-1};
        waitUntil("order " + orderId + " in the list", () -> {
            // Every poll scans the whole adapter, and if an id appeared twice the last matching
            // row would be used.
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                if (((OrderModel) listView.getAdapter().getItem(i)).getOrder_id() == orderId) at[0] = i;
            }
            return at[0] >= 0;
        });
        // The button is tapped on a row view freshly built by the adapter for that position, not
        // on a child the list has laid out.
        tap(listView.getAdapter().getView(at[0], null, listView).findViewById(R.id.order_btn));
    }

    /** Taps pick-up and answers the scanner as zxing's capture screen does. */
    private static void scan(PickupOrderActivity pickup, String code) {
        tap(pickup, R.id.pickup_order_btn);
        Intent scanner = waitForStart(pickup, BarcodeScanActivity.class);
        Intent result = new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // RESULT_OK with the extras goes back to the pickup screen as the result of the scanner
        // request it made.
        shadowOf(pickup).receiveResult(scanner, Activity.RESULT_OK, result);
    }

    /** The customer draws a stroke on the pad with a finger, and the captain confirms. */
    private static void signAndConfirm(CustomerSignatureActivity sign) {
        View pad = sign.findViewById(R.id.signature_pad);
        // A pad without a size would put every point at 0,0, so the layout must have measured it.
        assertTrue("the pad has a size", pad.getWidth() > 0 && pad.getHeight() > 0);
        long down = SystemClock.uptimeMillis();
        // The loop sends 13 events: DOWN at i=0, MOVE for i=1..11 and UP at i=12.
        int steps = 12;
        for (int i = 0; i <= steps; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x runs from 10% to 90% of the width: i=0 gives 0.1w, i=6 gives 0.5w and i=12 gives
            // 0.9w.
            float x = pad.getWidth() * (0.1f + 0.8f * i / steps);
            // y swings around the middle by up to 30% of the height, e.g. i=1 gives
            // 0.5+0.3·0.84≈0.75h, so the stroke is not a straight line.
            float y = pad.getHeight() * (0.5f + 0.3f * (float) Math.sin(i));
            // All events share one down time, each 15 ms later than the one before, with metaState
            // 0.
            MotionEvent e = MotionEvent.obtain(down, down + i * 15, action, x, y, 0);
            pad.dispatchTouchEvent(e);
            // The event goes back to the pool after it is dispatched, since the pad has handled it
            // by then.
            e.recycle();
            // The sleep moves SystemClock along, so the event times stay in step with the clock
            // the pad sees.
            SystemClock.sleep(15);
        }
        assertTrue(sign.findViewById(R.id.btn_confirm_customer_signature).isEnabled());
        tap(sign, R.id.btn_confirm_customer_signature);
    }

    private static void writeJpeg(File file) throws Exception {
        // A 640×480 RGB image filled with one colour; ImageIO.write returns false when it has no
        // writer for "jpg", and the assert catches that.
        BufferedImage photo = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = photo.createGraphics();
        g.setColor(new Color(120, 80, 40));
        g.fillRect(0, 0, 640, 480);
        g.dispose();
        assertTrue(ImageIO.write(photo, "jpg", file));
    }

    private static byte[] head(String url, int n) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // readNBytes can return fewer than n bytes, and copyOf pads with zeros, so a short
            // file fails the array comparison rather than throwing.
            return Arrays.copyOf(in.readNBytes(n), n);
        }
    }

    private static int deliveredIn14Days(int riderId) throws Exception {
        // myStats is a form POST; setDoOutput turns the connection into one with a body.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new URL(server.baseUrl() + "api/v1/myStats").openConnection();
        post.setDoOutput(true);
        // Asks for the 14-day window for the given rider id, and the reply's data.delivered_orders
        // is the count compared.
        post.getOutputStream().write(("time=14&rider_id=" + riderId).getBytes("UTF-8"));
        String reply = new String(post.getInputStream().readAllBytes(), "UTF-8");
        return new com.google.gson.JsonParser().parse(reply).getAsJsonObject().getAsJsonObject("data").get("delivered_orders").getAsInt();
    }

    private static String today() {
        // The local date in yyyy-MM-dd, used for both ends of the date ranges below.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    /** Today's earnings of the rider-shopper as the server sums them (user 2). */
    private static JsonObject todaysEarnings() throws Exception {
        // The end date carries " 23:59:59" (the space encoded as %20), so the range covers the
        // whole of today.
        String reply = get("api/v1/viewEarnings/20/0/2/?role=2&start_date=" + today() + "&end_date=" + today() + "%2023:59:59");
        return new com.google.gson.JsonParser().parse(reply).getAsJsonObject().getAsJsonObject("data");
    }

    private static String get(String path) throws Exception {
        // A plain GET that reads the whole body as UTF-8.
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void screensWhoseOrderFailedToLoadIgnoreDeliverMapAndScan() {
        signIn("rider@captain.test");
        // The server has no order 9999, so loading it fails.
        MarkDeliveredActivity mark = start(MarkDeliveredActivity.class, new Intent().putExtra("order_id", "9999"));
        // The loading dialog closing marks the end of the failed load.
        waitUntil("the failed load", () -> !ShadowDialog.getLatestDialog().isShowing());
        longPress(mark, R.id.mark_delivered_btn);
        tap(mark, R.id.delivery_location_mark_delivered);
        // Neither the long press nor the location tap started anything.
        assertNull(shadowOf(mark).getNextStartedActivity());

        PickupOrderActivity pickup = start(PickupOrderActivity.class, new Intent().putExtra("order_id", "9999"));
        // The pickup screen shows a progress bar instead, and GONE marks the end of its load.
        waitUntil("the failed load", () -> pickup.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        int sent = server.requests().size();
        // Even a real order's QR is refused when no order loaded to match it against, and no
        // request goes out.
        scan(pickup, server.order(1203).get("qrcode").getAsString());
        assertEquals(pickup.getString(R.string.text_upc_not_matched), lastToast());
        assertEquals(sent, server.requests().size());
    }
}

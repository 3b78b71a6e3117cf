/*
 * Drives the shopping screens end to end under Robolectric, against a server whose stored orders
 * the tests read back. Most tests log in, start or build a screen, tap and type as a person would,
 * then follow the intent each screen starts to the next screen. The helpers next and nextIntent
 * poll the shadow activity's started intents and skip permission requests, so a step that moves to
 * a new screen waits for it before going on. answerScan feeds a code back as the scanner's reply.
 * Assertions check what is on screen, through tab labels and list rows, and what the server
 * stored, through status and item.
 */
package com.calberen.captain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.calberen.captain.activities.order.ViewOrderActivity;
import com.calberen.captain.activities.order.process_order.StartDeliveryActivity;
import com.calberen.captain.activities.order.shopping_order.AddProductActivity;
import com.calberen.captain.activities.order.shopping_order.HandoverOrderActivity;
import com.calberen.captain.activities.order.shopping_order.OrderDetailActivity;
import com.calberen.captain.activities.order.shopping_order.ReceiptNumberActivity;
import com.calberen.captain.activities.order.shopping_order.ReceiptPictureActivity;
import com.calberen.captain.activities.order.shopping_order.ReceiptTotalActivity;
import com.calberen.captain.activities.order.shopping_order.ReviewOrderActivity;
import com.calberen.captain.activities.order.shopping_order.ShoppingCompleteActivity;
import com.calberen.captain.activities.order.shopping_order.SubstituteProductActivity;
import com.calberen.captain.activities.order.shopping_order.ViewProductActivity;
import com.calberen.captain.activities.util.BarcodeScanActivity;
import com.calberen.captain.models.OrderModel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Shopping an order, from start to hand-over, for a shopper (user 3) and a rider-shopper (user 2). */
public class ShoppingTest extends AppTest {

    /** Each test is a fresh app process: the shopping screens keep their lists and adapters in statics. */
    @Before
    public void freshProcess() {
        // Without this reset, the next list screen would open over the lists and adapters left by
        // the test before, and tab counts such as All items (5) would not match its order.
        OrderDetailActivity.allProductArrayList = null;
        OrderDetailActivity.foundProductArrayList = null;
        OrderDetailActivity.notFoundProductArrayList = null;
        OrderDetailActivity.allProductsAdapter = null;
        OrderDetailActivity.foundProductsAdapter = null;
        OrderDetailActivity.notFoundProductsAdapter = null;
        // Both flags go back to false, the value each test expects at its start, so a reload set
        // by one test does not carry into the next.
        OrderDetailActivity.refreshItems = false;
        ViewProductActivity.detailProductsViewPagerAdapter = null;
        ViewProductActivity.goBack = false;
    }

    /**
     * Takes shopper order 1206 through each way an item is handled: scanned and counted, not
     * found, repriced, ticked in the list and counted short. It then checks the statuses the
     * server stored once the found-items button sends them.
     */
    @Test
    public void startShoppingAndSortTheList() {
        logIn("shopper@captain.test", "secret1");
        // The order id goes in as a string extra; the header field shows it only once the order
        // has loaded, which is what the wait checks.
        ViewOrderActivity view = start(ViewOrderActivity.class, new Intent().putExtra("order_id", "1206"));
        waitUntil("the order", () -> text(view, R.id.order_view_order).equals("1206"));
        // Shopping starts on a long press, not a tap; the server order then holds status 36, the
        // same status the openOrder helper relies on.
        longPress(view.findViewById(R.id.start_shopping_btb_view_order));
        OrderDetailActivity detail = start(OrderDetailActivity.class, next(view, OrderDetailActivity.class));
        assertEquals(36, status(1206));
        // The count of five matches the five statuses the loop at the end of this test checks.
        waitUntil("the list", () -> tabText(0).equals("All items (5)"));

        // First item (brown bread x3): scanned, then counted up to 3 in the quantity dialog.
        ViewProductActivity product = openProduct(detail, 0);
        // The found button starts the scanner; answering with the item's own stored SKU is the
        // matching case, which opens the quantity dialog.
        tap(page(product).findViewById(R.id.btn_found_item_view_product));
        answerScan(product, item(1206, 0).get("product_sku").getAsString());
        Dialog quantity = ShadowDialog.getLatestDialog();
        View confirm = quantity.findViewById(R.id.btn_confrim_dialogue_quantity);
        // Confirm is disabled at the starting count and enabled once two taps on add have raised
        // it to 3, the ordered quantity.
        assertFalse(confirm.isEnabled());
        tap(quantity.findViewById(R.id.btn_add_dialogue_quantity));
        tap(quantity.findViewById(R.id.btn_add_dialogue_quantity));
        assertEquals("3", ((TextView) quantity.findViewById(R.id.quantity_dialogue_quantity)).getText().toString());
        assertTrue(confirm.isEnabled());
        tap(confirm);
        // The product page closing is what this waits for before the stored status and found
        // quantity are read back.
        waitUntil("found", product::isFinishing);
        assertEquals(34, item(1206, 0).get("product_status").getAsInt());
        assertEquals(3, item(1206, 0).get("product_found_quantity").getAsInt());
        assertEquals("Found (1)", tabText(1));

        // Second item: not found.
        product = openProduct(detail, 1);
        // Not found goes through a confirmation dialog; the server then holds 35 for this item,
        // the value the final loop expects at index 1.
        tap(page(product).findViewById(R.id.mark_not_found_view_product));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialogue_not_found));
        waitUntil("not found", product::isFinishing);
        assertEquals(35, item(1206, 1).get("product_status").getAsInt());
        assertEquals("Not found (1)", tabText(2));

        // Third item: its price changed on the shelf.
        product = openProduct(detail, 2);
        tap(page(product).findViewById(R.id.change_price_view_product));
        Dialog price = ShadowDialog.getLatestDialog();
        ((TextView) price.findViewById(R.id.new_price_dailogue_notice_change)).setText("25.50");
        assertTrue(price.findViewById(R.id.btn_submit_dailogue_notice_change).isEnabled());
        tap(price.findViewById(R.id.btn_submit_dailogue_notice_change));
        waitUntil("new price", product::isFinishing);
        // The price is compared as a string, so the stored form must be exactly 25.50.
        assertEquals("25.50", item(1206, 2).get("product_price").getAsString());

        // The rest ticked in the list, one counted short (2 of 3), then all statuses sent at once.
        ListView list = detail.findViewById(R.id.listview_all_products);
        // Ticking starts at row 2, the repriced item, which was not yet marked found; rows 2, 3
        // and 4 become found, and with item 0 that gives Found (4).
        for (int i = 2; i < 5; i++) {
            tap(row(list, i).findViewById(R.id.checkbox));
        }
        // price_down lowers row 3's count from 3 to 2. The row is then bound again through the
        // adapter's getView, reusing the on-screen row, so the count read is the one now held.
        tap(row(list, 3).findViewById(R.id.price_down));
        View counted = list.getAdapter().getView(3, row(list, 3), list);
        assertEquals("2", ((TextView) counted.findViewById(R.id.found_qty)).getText().toString());
        assertEquals("Found (4)", tabText(1));
        // Waiting for the review screen to start is what lets the loop below see the statuses on
        // the server.
        tap(detail, R.id.btn_found_items);
        next(detail, ReviewOrderActivity.class);
        // Only item 1, marked not found, holds 35; every other item holds 34.
        int[] statuses = {34, 35, 34, 34, 34};
        for (int i = 0; i < 5; i++) {
            assertEquals("item " + i, statuses[i], item(1206, i).get("product_status").getAsInt());
        }
        // The count lowered in the list reaches the server as 2 rather than the ordered 3.
        assertEquals(2, item(1206, 3).get("product_found_quantity").getAsInt());
    }

    /**
     * A rider-shopper adds two products to order 1302, one found by search with its quantity
     * raised, one by barcode, and checks that the server appends both after the four items already
     * there.
     */
    @Test
    public void addProductsBySearchAndByBarcode() {
        logIn("ridershopper@captain.test", "secret1");
        ActivityController<OrderDetailActivity> detail = openOrder(1302);
        waitUntil("the list", () -> tabText(0).equals("All items (4)"));

        // openAddProduct confirms a dialog first, then waits for the add screen.
        AddProductActivity add = openAddProduct(detail.get());
        type(add, R.id.search_field_add_product, "low fat milk");
        tap(add, R.id.search_btn_add_product);
        ListView results = add.findViewById(R.id.listview_add_product);
        // Results come back asynchronously; the wait holds until exactly one row is listed.
        waitUntil("results", () -> results.getCount() == 1);
        assertTrue(screenText(row(results, 0)).contains("Almarai Low Fat Milk 2L"));
        results.performItemClick(row(results, 0), 0, 0);
        Dialog quantity = ShadowDialog.getLatestDialog();
        // One tap on add raises the simple dialog's count to 2, the found quantity the server
        // later stores for the milk.
        tap(quantity.findViewById(R.id.btn_add_dialogue_quantity_simple));
        tap(quantity.findViewById(R.id.btn_confrim_dialogue_quantity_simple));
        waitUntil("added", add::isFinishing);

        // A new add screen is opened because the first one finished after the milk was added.
        add = openAddProduct(detail.get());
        tap(add, R.id.scan_btn_add_product);
        answerScan(add, "6281000001271");
        // The scanned code leads to a lookup and then a new quantity dialog; checking it differs
        // from the milk dialog keeps the wait from passing on the dialog still recorded as latest.
        waitUntil("the product", () -> ShadowDialog.getLatestDialog() != quantity
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confrim_dialogue_quantity_simple) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confrim_dialogue_quantity_simple));
        waitUntil("added", add::isFinishing);

        // Added products take positions 4 and 5, after the order's four items, in the order they
        // were added.
        JsonObject milk = item(1302, 4), apples = item(1302, 5);
        assertEquals(102, milk.get("product_id").getAsInt());
        assertEquals(2, milk.get("product_found_quantity").getAsInt());
        // A product added this way is stored as found, 34, without any scan or tick.
        assertEquals(34, milk.get("product_status").getAsInt());
        assertEquals("Red Apples 1kg", apples.get("product_name").getAsString());
        // Pausing and resuming brings the list back; six items now, and Found (3) counts the two
        // added ones plus one found before.
        detail.pause().resume();
        waitUntil("the new list", () -> tabText(0).equals("All items (6)"));
        assertEquals("Found (3)", tabText(1));
    }

    /**
     * Swaps product 121 on order 1201 for a searched one and checks the server order, the product
     * page and the reloaded list.
     */
    @Test
    public void substituteAProduct() {
        logIn("shopper@captain.test", "secret1");
        ActivityController<OrderDetailActivity> detail = openOrder(1201);
        waitUntil("the list", () -> tabText(0).equals("All items (5)"));
        // Built through a controller rather than start, so the product page can be paused and
        // resumed later.
        ActivityController<ViewProductActivity> product = Robolectric.buildActivity(ViewProductActivity.class,
                clickView(detail.get(), 2)).setup();
        assertTrue(screenText(page(product.get())).contains("Nescafe Classic Coffee 200g"));
        tap(page(product.get()).findViewById(R.id.substitute_item_view_product));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialogue_substitute_item));
        SubstituteProductActivity substitute = start(SubstituteProductActivity.class,
                next(product.get(), SubstituteProductActivity.class));

        type(substitute, R.id.search_field_substitute_product, "orange juice");
        tap(substitute, R.id.search_btn_substitute_product);
        ListView results = substitute.findViewById(R.id.listview_substitute_product);
        waitUntil("results", () -> results.getCount() == 1);
        // Picking the result opens the simple quantity dialog, confirmed here at its starting
        // count.
        results.performItemClick(row(results, 0), 0, 0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confrim_dialogue_quantity_simple));
        waitUntil("substituted", substitute::isFinishing);

        // Product 121 must be gone from every item of the order, while juice, product 112, takes
        // the last position, 4, as found.
        for (JsonElement e : server.order(1201).getAsJsonArray("products")) {
            assertTrue(e.getAsJsonObject().get("product_id").getAsInt() != 121);
        }
        JsonObject juice = item(1201, 4);
        assertEquals(112, juice.get("product_id").getAsInt());
        assertEquals(34, juice.get("product_status").getAsInt());
        // Back on the product page, which closes itself, and on the list, which reloads.
        product.pause().resume();
        assertTrue(product.get().isFinishing());
        detail.pause().resume();
        // Found (2) includes the juice, stored as found.
        waitUntil("the new list", () -> tabText(1).equals("Found (2)"));
        assertTrue(screenText(row(detail.get().findViewById(R.id.listview_all_products), 4)).contains("Almarai Orange Juice 1L"));
    }

    /**
     * Takes order 1302 from the review screen through the receipt photo, number and total, and
     * checks what the server stored.
     */
    @Test
    public void reviewAndUploadTheReceipt() throws Exception {
        logIn("ridershopper@captain.test", "secret1");
        ActivityController<OrderDetailActivity> detail = openOrder(1302);
        waitUntil("the list", () -> tabText(0).equals("All items (4)"));
        ListView list = detail.get().findViewById(R.id.listview_all_products);
        // Rows 1 and 3 are ticked; the review then shows Found (3), so one item was already found.
        tap(row(list, 1).findViewById(R.id.checkbox));
        tap(row(list, 3).findViewById(R.id.checkbox));
        tap(detail.get(), R.id.btn_found_items);
        ReviewOrderActivity review = start(ReviewOrderActivity.class, next(detail.get(), ReviewOrderActivity.class));
        assertTrue(screenText(review.findViewById(R.id.tablayout_review_order)).contains("Found (3)"));

        tap(review, R.id.btn_next_review_order);
        ReceiptPictureActivity picture = start(ReceiptPictureActivity.class, next(review, ReceiptPictureActivity.class));
        // Next stays disabled until a photo has been taken.
        assertFalse(picture.findViewById(R.id.btn_next_take_picture).isEnabled());
        tap(picture, R.id.btn_take_picture);
        // The camera intent names the file the app expects the photo in. The test writes a 600 by
        // 800 JPEG with a filled rectangle there, then replies RESULT_OK with no data, as a camera
        // that saved to EXTRA_OUTPUT does.
        Intent camera = nextIntent(picture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        BufferedImage photo = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        photo.getGraphics().fillRect(100, 100, 400, 600);
        // ImageIO.write returns false when no JPEG writer is found, so the assertion makes sure
        // the file was written.
        assertTrue(ImageIO.write(photo, "jpg", new File(output.getPath())));
        shadowOf(picture).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, picture.findViewById(R.id.layout_good_to_go).getVisibility());
        assertTrue(picture.findViewById(R.id.btn_next_take_picture).isEnabled());

        tap(picture, R.id.btn_next_take_picture);
        ReceiptNumberActivity number = start(ReceiptNumberActivity.class, next(picture, ReceiptNumberActivity.class));
        tap(number, R.id.scan_btn_receipt_number);
        // The scanned code fills the number field directly.
        answerScan(number, "R-20-7781");
        assertEquals("R-20-7781", text(number, R.id.number_field_receipt_number));

        tap(number, R.id.btn_next_receipt_number);
        ReceiptTotalActivity total = start(ReceiptTotalActivity.class, next(number, ReceiptTotalActivity.class));
        assertEquals("SAR", text(total, R.id.currency_receipt_total));
        // The total typed is the server's own order total, turned to text by String.valueOf of a
        // double, for example 120.0.
        type(total, R.id.total_price_receipt_total, String.valueOf(server.order(1302).get("total").getAsDouble()));
        tap(total, R.id.btn_next_receipt_total);
        // Only the intent is checked here; the completion screen is not started.
        Intent complete = next(total, ShoppingCompleteActivity.class);
        assertEquals("1302", complete.getStringExtra("order_id"));
        JsonObject order = server.order(1302);
        // After the total is accepted, the server holds status 38, the scanned receipt number and
        // a non-empty receipt image.
        assertEquals(38, order.get("order_status_id").getAsInt());
        assertEquals("R-20-7781", order.get("receipt_number").getAsString());
        assertTrue(order.get("receipt_image").getAsString().length() > 0);
    }

    /**
     * Marks two orders completed, one as shopper and one as rider-shopper, and checks that they
     * lead to different next screens.
     */
    @Test
    public void completeShoppingThenHandOverOrDeliver() throws Exception {
        logIn("shopper@captain.test", "secret1");
        ShoppingCompleteActivity complete = start(ShoppingCompleteActivity.class, new Intent().putExtra("order_id", "1202"));
        waitUntil("the order", () -> text(complete, R.id.order).equals("1202"));
        // For the shopper, completing leads to the handover screen, and the server order holds 58.
        longPress(complete.findViewById(R.id.mark_completed_btn));
        HandoverOrderActivity handover = start(HandoverOrderActivity.class, next(complete, HandoverOrderActivity.class));
        assertEquals(58, status(1202));
        ImageView qr = handover.findViewById(R.id.barcode_image);
        // The QR code is drawn asynchronously; the wait holds until the image view has a bitmap to
        // decode.
        waitUntil("the QR code", () -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals("CPT-1202-503", decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        // The same long press made as rider-shopper leads to starting delivery instead of a
        // handover, with the same stored status.
        logIn("ridershopper@captain.test", "secret1");
        ShoppingCompleteActivity done = start(ShoppingCompleteActivity.class, new Intent().putExtra("order_id", "1303"));
        waitUntil("the order", () -> text(done, R.id.order).equals("1303"));
        longPress(done.findViewById(R.id.mark_completed_btn));
        assertEquals("1303", next(done, StartDeliveryActivity.class).getStringExtra("order_id"));
        assertEquals(58, status(1303));
    }

    /**
     * Scans the SKU of a different item on the product page and checks that a warning is shown
     * instead of marking the item found.
     */
    @Test
    public void scannedBarcodeOfAnotherProductIsRefused() {
        logIn("shopper@captain.test", "secret1");
        ActivityController<OrderDetailActivity> detail = openOrder(1201);
        waitUntil("the list", () -> tabText(0).equals("All items (5)"));
        ViewProductActivity product = openProduct(detail.get(), 2);
        tap(page(product).findViewById(R.id.btn_found_item_view_product));
        // Item 3's SKU is given while item 2's page is open, the mismatching case.
        answerScan(product, item(1201, 3).get("product_sku").getAsString());

        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(warning.findViewById(R.id.btn_try_again_dialogue_upc_warning));
        assertTrue(warning.isShowing());
        assertFalse(product.isFinishing());
        // The page stays open and item 2's stored status is still 33.
        assertEquals(33, item(1201, 2).get("product_status").getAsInt());
        tap(warning.findViewById(R.id.btn_try_again_dialogue_upc_warning));
        // Try again starts the scanner a second time.
        next(product, BarcodeScanActivity.class);
    }

    // ---- steps a person takes ----

    /** A status-36 order, opened from the ongoing list (which hands the whole order to the list screen). */
    private static ActivityController<OrderDetailActivity> openOrder(int orderId) {
        // Gson maps the server's JSON order onto OrderModel, passed as the order extra; setup runs
        // create, start and resume, so the list starts loading at once.
        OrderModel order = new Gson().fromJson(server.order(orderId), OrderModel.class);
        return Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("order", order)).setup();
    }

    private static AddProductActivity openAddProduct(OrderDetailActivity detail) {
        // Adding an item asks for confirmation in a dialog before the add screen starts.
        tap(detail, R.id.add_item_order_detail);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialogue_add_item));
        return start(AddProductActivity.class, next(detail, AddProductActivity.class));
    }

    /** Taps the eye of the list row and returns the intent that opens the product page. */
    private static Intent clickView(OrderDetailActivity detail, int position) {
        tap(row(detail.findViewById(R.id.listview_all_products), position).findViewById(R.id.btn_view_item_product));
        return next(detail, ViewProductActivity.class);
    }

    private static ViewProductActivity openProduct(OrderDetailActivity detail, int position) {
        return start(ViewProductActivity.class, clickView(detail, position));
    }

    /** The page of the product shown in the pager. */
    private static View page(FragmentActivity product) {
        // The tag follows the form the support FragmentPagerAdapter gives its pages, pager id and
        // position joined by colons, so the fragment for the current item is found by building it.
        ViewPager pager = product.findViewById(R.id.viewpager_view_product);
        Fragment shown = product.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager_view_product + ":" + pager.getCurrentItem());
        return shown.getView();
    }

    /** Waits until the activity starts the expected screen and returns its intent. */
    private static Intent next(Activity activity, Class<? extends Activity> expected) {
        Intent next = nextIntent(activity);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The next intent the activity starts. The permission requests the home screen sends meanwhile
     * (the device's permission dialog) are passed over.
     */
    private static Intent nextIntent(Activity activity) {
        // A one-element array lets the lambda set the result. The loop drains started intents
        // until a non-permission one turns up and leaves later intents queued for the next call.
        Intent[] found = new Intent[1];
        waitUntil("a started activity", () -> {
            for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The scanner the screen started answers with the code, as zxing's capture screen does. */
    private static void answerScan(Activity activity, String code) {
        Intent scan = next(activity, BarcodeScanActivity.class);
        // The reply carries SCAN_RESULT and SCAN_RESULT_FORMAT, the extras the zxing capture
        // screen returns.
        Intent result = new Intent("com.google.zxing.client.android.SCAN")
                .putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "EAN_13");
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, result);
        // Running the main looper lets the work posted while handling the result finish before the
        // test looks at the screen.
        ShadowLooper.idleMainLooper();
    }

    /** The row on screen for the list position, scrolled to as a person would. */
    private static View row(ListView list, int position) {
        // setSelection scrolls to the position and 20 ms of looper time lets layout run. The child
        // index is the position less the first visible one: position 3 with row 2 at the top is
        // child 1.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position, row);
        return row;
    }

    /** The label of a tab of the list screen shown last (the screen keeps its tabs in a static). */
    private static String tabText(int tab) {
        // String.valueOf turns a tab with no text into null rather than throwing.
        return String.valueOf(OrderDetailActivity.tabLayout.getTabAt(tab).getText());
    }

    // ---- what the server keeps ----

    private static int status(int orderId) {
        // Each call reads the server again, so it gives the value as of that moment.
        return server.order(orderId).get("order_status_id").getAsInt();
    }

    private static JsonObject item(int orderId, int index) {
        return server.order(orderId).getAsJsonArray("products").get(index).getAsJsonObject();
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // getPixels fills the array row by row, with the width as stride. The luminance source and
        // HybridBinarizer turn it into black and white for QRCodeReader, which throws, failing the
        // test, when no code is found.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Opens the total screen directly, without logging in, and types totals that are not numbers.
     */
    @Test
    public void receiptTotalThatIsNoNumberIsRefused() {
        OrderModel order = new Gson().fromJson(server.order(1302), OrderModel.class);
        ReceiptTotalActivity total = start(ReceiptTotalActivity.class, new Intent().putExtra("order", order)
                .putExtra("receipt_number", "R-1").putExtra("receipt_uri", "/no/photo.jpg"));
        // A lone point and a comma decimal each get the same toast, and the order keeps status 36.
        for (String typed : new String[]{".", "12,5"}) {
            type(total, R.id.total_price_receipt_total, typed);
            tap(total, R.id.btn_next_receipt_total);
            assertEquals("The total does not match the order total", lastToast());
        }
        assertEquals(36, status(1302));
    }

    /**
     * Checks that a destroyed list screen stops updating its timer and that repeated reloads on
     * the next screen start few new request threads.
     */
    @Test
    public void aNewListScreenLeavesNothingOfTheOneBeforeRunning() {
        logIn("shopper@captain.test", "secret1");
        ActivityController<OrderDetailActivity> first = openOrder(1201);
        waitUntil("the list", () -> tabText(0).equals("All items (5)"));
        TextView time = first.get().findViewById(R.id.time_order_detail);
        // Five seconds after destroy, the closed screen's time text must be what it was when it
        // closed.
        first.pause().stop().destroy();
        String shown = time.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("the closed screen's timer", shown, time.getText().toString());

        List<Thread> before = workers();
        ActivityController<OrderDetailActivity> second = openOrder(1302);
        waitUntil("the list", () -> tabText(0).equals("All items (4)"));
        // The row's context must be the second screen, not the destroyed first one.
        assertSame(second.get(), row(second.get().findViewById(R.id.listview_all_products), 0).getContext());
        for (int i = 0; i < 5; i++) {
            // Setting refreshItems before each resume makes the screen reload; the loop does this
            // five times.
            OrderDetailActivity.refreshItems = true;
            second.pause().resume();
            waitUntil("the list again", () -> tabText(0).equals("All items (4)"));
        }
        List<Thread> started = workers();
        started.removeAll(before);
        // The second screen's first load and its five reloads may start at most four new worker
        // threads in all.
        assertTrue("new worker threads: " + started.size(), started.size() <= 4);
    }

    /** The request threads alive now. */
    private static List<Thread> workers() {
        List<Thread> workers = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only threads named exactly volley-worker count.
            if (t.getName().equals("volley-worker")) workers.add(t);
        }
        return workers;
    }

    /**
     * Recreates the product page and the list screen and checks that the page still shows its
     * product and the lists keep the adapters held in the statics.
     */
    @Test
    public void productPageAndListTabsKeepWhatTheyShowWhenRecreated() {
        logIn("shopper@captain.test", "secret1");
        ActivityController<OrderDetailActivity> detail = openOrder(1201);
        waitUntil("the list", () -> tabText(0).equals("All items (5)"));
        ActivityController<ViewProductActivity> product = Robolectric.buildActivity(ViewProductActivity.class,
                clickView(detail.get(), 2)).setup();
        // Turned, each screen is built again by the system, its pages too.
        product.recreate();
        // The recreated page is found through the same pager tag, showing the product opened
        // before.
        assertTrue(screenText(page(product.get())).contains("Nescafe Classic Coffee 200g"));

        // The found tab is selected before the list screen is recreated.
        tap(OrderDetailActivity.tabLayout.getTabAt(1).view);
        detail.recreate();
        OrderDetailActivity shown = detail.get();
        // Each of the recreated screen's three lists must use the very adapter held in the
        // matching static.
        assertSame(OrderDetailActivity.allProductsAdapter, ((ListView) shown.findViewById(R.id.listview_all_products)).getAdapter());
        assertSame(OrderDetailActivity.foundProductsAdapter, ((ListView) shown.findViewById(R.id.listview_found)).getAdapter());
        assertSame(OrderDetailActivity.notFoundProductsAdapter, ((ListView) shown.findViewById(R.id.listview_not_fuond)).getAdapter());
    }
}

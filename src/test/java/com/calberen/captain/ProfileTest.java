/*
 * Drives the dashboard's Account tab end to end against the test server inherited from AppTest.
 * Every test first logs in as user 3 through the real log-in form, reaches the dashboard from the
 * home screen's drawer, and then follows an edit screen, a code screen or a dialog. Each test
 * checks both what the screens show and what the server stored. The fields home and dashboard are
 * set by openAccount and showAccount, and openFromAccount and backHome read them, so those two
 * work only after that setup. Each next screen is started from the intent waitForStart hands back,
 * so every step relies on the previous one having launched it.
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
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.calberen.captain.activities.auth.login.LoginActivity;
import com.calberen.captain.activities.auth.profile.EmailUpdateActivity;
import com.calberen.captain.activities.auth.profile.EmailUpdatedSuccessfullyActivity;
import com.calberen.captain.activities.auth.profile.MobileUpdatedSuccessfullyActivity;
import com.calberen.captain.activities.auth.profile.NameUpdateActivity;
import com.calberen.captain.activities.auth.profile.PasswordUpdateActivity;
import com.calberen.captain.activities.auth.profile.PhoneUpdateActivity;
import com.calberen.captain.activities.auth.profile.ProfileOTPActivity;
import com.calberen.captain.activities.dashboard.DashboardActivity;
import com.calberen.captain.activities.mystats.MainActivity;
import com.calberen.captain.activities.order.OnGoingOrdersActivity;
import com.calberen.captain.activities.order.shopping_order.OrderDetailActivity;
import com.calberen.captain.activities.order.shopping_order.ViewProductActivity;
import com.calberen.captain.activities.util.SinglePhotoPreviewActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.AppSharedPreferences;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.utils.MyNotificationOpenedHandler;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

/** The Account tab of the dashboard: profile edits, picture, photo preview, and logging out. */
public class ProfileTest extends AppTest {
    /**
     * Kept so later steps can move the home screen through its life cycle: openAccount stops it
     * once the dashboard covers it, and backHome restarts it.
     */
    private ActivityController<MainActivity> home;
    /**
     * Set by showAccount and replaced each time it runs; openFromAccount and backHome act on
     * whichever dashboard it last built.
     */
    private ActivityController<DashboardActivity> dashboard;

    /** Logs in as the shopper (user 3), opens the dashboard from the drawer and shows its Account tab. */
    private DashboardActivity openAccount() {
        // Logs in through the real form rather than seeding a session, so the current user and
        // token come from the server's reply.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.user_name_login, "shopper@captain.test");
        type(login, R.id.password_login, "secret1");
        tap(login, R.id.btn_login);
        // Starting MainActivity from the intent the log-in screen built gives it the same extras
        // as on a device; setup() takes it through create, start and resume.
        home = Robolectric.buildActivity(MainActivity.class, waitForStart(login, MainActivity.class)).setup();
        // Must come straight after the home screen opens, before showAccount looks for the next
        // started activity.
        dismissPermissionRequest(home.get());
        DashboardActivity account = showAccount(home.get());
        // The dashboard now covers the home screen, so home is paused and stopped as on a device;
        // backHome later restarts it from this state.
        home.pause().stop();
        return account;
    }

    /**
     * The home screen asks for its permissions as it opens; the person closes that system screen.
     * (Left in Robolectric's list of started activities, which is read newest first, it would be
     * taken for the next screen by a later waitForStart.)
     */
    private static MainActivity dismissPermissionRequest(MainActivity main) {
        // getNextStartedActivity also takes the intent off the list, which is what keeps it from
        // being found by the next waitForStart.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        return main;
    }

    /** From the home screen's drawer: the dashboard, on its Account tab. */
    private DashboardActivity showAccount(MainActivity main) {
        tap(main, R.id.nav_dashboard);
        // Overwrites the dashboard field, so after a test calls showAccount on a fresh home
        // screen, later taps go to the new dashboard.
        dashboard = Robolectric.buildActivity(DashboardActivity.class, waitForStart(main, DashboardActivity.class)).setup();
        DashboardActivity d = dashboard.get();
        // Tab index 3 is the Account tab; the pager check confirms the tap actually switched the
        // page.
        tap(((TabLayout) d.findViewById(R.id.tablayout_dashboard)).getTabAt(3).view);
        assertEquals(3, ((ViewPager) d.findViewById(R.id.viewpager_dashboard)).getCurrentItem());
        return d;
    }

    /** An edit screen the Account tab opens, started with the intent the tab built. */
    private <T extends Activity> T openFromAccount(int link, Class<T> screen) {
        // Taps the link on the current dashboard and starts the screen from the intent that tap
        // produced, so the edit screen gets exactly the extras the tab put in.
        tap(dashboard.get(), link);
        return start(screen, waitForStart(dashboard.get(), screen));
    }

    /** The dashboard's back button: the home screen shows again. */
    private MainActivity backHome() {
        // The dashboard must finish itself; the home screen, stopped since openAccount, is then
        // brought back through restart, start and resume, as Android does when the screen above it
        // closes.
        tap(dashboard.get(), R.id.back_btn_dashboard);
        assertTrue(dashboard.get().isFinishing());
        return home.restart().start().resume().get();
    }

    /**
     * For ids that name a TextInputLayout: the text goes into the EditText that layout wraps.
     */
    private static void typeIn(Activity activity, int inputLayout, String text) {
        ((TextInputLayout) activity.findViewById(inputLayout)).getEditText().setText(text);
    }

    /** The showing dialog that holds the given view (a progress dialog may show first). */
    private static Dialog waitForDialog(String what, int viewId) {
        // Matches on the view id, not just on a dialog showing, because a progress dialog can be
        // the latest dialog while the request runs.
        waitUntil(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Types the four code boxes one by one, as a person does; the last box sends the code. */
    private static void typeCode(ProfileOTPActivity otp, String code) {
        // Supplies this screen's four box ids to the inherited typeCode; the main looper then runs
        // so the send triggered by the last box is handled.
        typeCode(otp, code, R.id.code_1_profile_otp, R.id.code_2_profile_otp, R.id.code_3_profile_otp, R.id.code_4_profile_otp);
        ShadowLooper.idleMainLooper();
    }

    /**
     * One field of user 3 as the test server stores it, read as a string; this is server state,
     * not what the app shows.
     */
    private static String user3(String key) {
        return server.user(3).get(key).getAsString();
    }

    /**
     * Waits until Picasso shows a picture of the given width in the view. Picasso hands its results
     * over after a 200 ms pause on its own thread; Robolectric's clock moves only when told, so
     * each round lets 250 ms pass.
     */
    private static void waitForPicture(String what, ImageView view, int size) {
        // Each round moves the main looper's clock by 250 ms and checks again; 250 exceeds the 200
        // ms pause, so a finished load is handed over within one round.
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return showsBitmap(view, size);
        });
    }

    /** The row of a list that shows the given text, scrolling down to it as a person does. */
    private static View rowWith(ListView list, String text) {
        // The adapter fills only after the server replies, so the scan first waits for at least
        // one row.
        waitUntil("the list", () -> list.getAdapter().getCount() > 0);
        // A ListView has children only for rows on screen, so each position is selected to scroll
        // it into view and the visible children are searched; a row that starts off screen is
        // still found.
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            list.setSelection(p);
            // 50 ms of main-looper time lets the list lay out its rows after setSelection before
            // they are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 0; i < list.getChildCount(); i++) {
                if (screenText(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        // Reached only when no position brought a child containing the text into view.
        throw new AssertionError("no row with " + text);
    }

    /**
     * True only for a BitmapDrawable of exactly the given width, so any drawable of another kind
     * or width does not count.
     */
    private static boolean showsBitmap(ImageView view, int size) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
                && ((BitmapDrawable) d).getBitmap().getWidth() == size;
    }

    /**
     * The new name must reach the server and then show in two places: the Account tab after the
     * dashboard resumes, and the drawer header after going back home.
     */
    @Test
    public void changeNameShowsItInAccountAndDrawer() {
        DashboardActivity account = openAccount();
        assertEquals("Huda Farouk", text(account, R.id.ful_name_account));
        NameUpdateActivity edit = openFromAccount(R.id.edit_ful_name_account, NameUpdateActivity.class);
        assertEquals("Huda", text(edit, R.id.first_name_update));
        type(edit, R.id.first_name_update, "Hanan");
        type(edit, R.id.last_name_update, "Al-Farouk");
        tap(edit, R.id.btn_name_update);
        // The edit screen is expected to be finishing once the dialog's close button is tapped.
        tap(waitForDialog("the name-updated dialog", R.id.btn_close_name_updated).findViewById(R.id.btn_close_name_updated));
        assertTrue(edit.isFinishing());
        assertEquals("Hanan", user3("first_name"));
        assertEquals("Al-Farouk", user3("last_name"));
        // Pausing and resuming the dashboard stands for returning to it from the closed edit
        // screen; the tab is read after this resume.
        dashboard.pause().resume();
        assertEquals("Hanan Al-Farouk", text(account, R.id.ful_name_account));
        assertEquals("Hanan Al-Farouk", text(backHome(), R.id.nav_header_name));
    }

    /** Asks, from the account screen, to change the e-mail; gives the code screen's intent. */
    private Intent askToChangeEmail() {
        // Used by two tests; it stops at the code screen's intent so each can start that screen
        // its own way: with start, or with a full ActivityController.
        openAccount();
        EmailUpdateActivity edit = openFromAccount(R.id.edit_email_account, EmailUpdateActivity.class);
        type(edit, R.id.email_update, "huda.new@captain.test");
        tap(edit, R.id.btn_email_update);
        return waitForStart(edit, ProfileOTPActivity.class);
    }

    @Test
    public void changeEmailWithCode() {
        // The server still holds the old address until the code is verified, as the check right
        // after the screen opens confirms.
        ProfileOTPActivity otp = start(ProfileOTPActivity.class, askToChangeEmail());
        assertTrue(screenText(otp.getWindow().getDecorView()).contains("huda.new@captain.test"));
        assertEquals("shopper@captain.test", user3("email"));
        typeCode(otp, server.lastCode());
        EmailUpdatedSuccessfullyActivity done = start(EmailUpdatedSuccessfullyActivity.class,
                waitForStart(otp, EmailUpdatedSuccessfullyActivity.class));
        assertEquals("huda.new@captain.test", user3("email"));
        tap(done, R.id.finish_btn_email_updated_successfully);
        // The success screen leads to a new home screen, which again asks for permissions first,
        // so that request is dismissed before the drawer is used.
        MainActivity main = dismissPermissionRequest(start(MainActivity.class, waitForStart(done, MainActivity.class)));
        assertEquals("huda.new@captain.test", text(main, R.id.nav_header_email));
        assertEquals("huda.new@captain.test", text(showAccount(main), R.id.email_account));
    }

    @Test
    public void changePhoneWithResentCode() {
        openAccount();
        PhoneUpdateActivity edit = openFromAccount(R.id.edit_phone_account, PhoneUpdateActivity.class);
        type(edit, R.id.update_phone, "501234567");
        tap(edit, R.id.btn_phone_update);
        ProfileOTPActivity otp = start(ProfileOTPActivity.class, waitForStart(edit, ProfileOTPActivity.class));
        // The code runs out after a minute; then the resend link shows and brings a new code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After the minute, the resend link must be visible; once it is tapped, the timer row
        // showing again marks that the new code arrived.
        assertEquals(View.VISIBLE, otp.findViewById(R.id.resend_layout).getVisibility());
        tap(otp, R.id.resend_code);
        waitUntil("the new code", () -> otp.findViewById(R.id.timer_layout).getVisibility() == View.VISIBLE);
        // The phone keeps its old value until a code is verified, even after the resend.
        assertEquals("0501000003", user3("phone"));
        typeCode(otp, server.lastCode());
        MobileUpdatedSuccessfullyActivity done = start(MobileUpdatedSuccessfullyActivity.class,
                waitForStart(otp, MobileUpdatedSuccessfullyActivity.class));
        // Stored with a leading 0, although only 501234567 was typed.
        assertEquals("0501234567", user3("phone"));
        tap(done, R.id.finish_btn_mobile_updated_successfully);
        MainActivity main = dismissPermissionRequest(start(MainActivity.class, waitForStart(done, MainActivity.class)));
        DashboardActivity again = showAccount(main);
        // Waits rather than asserts, since the Account tab may fill from the server after it
        // opens; endsWith accepts whatever prefix the screen puts before the number.
        waitUntil("the new phone", () -> text(again, R.id.phone_account).endsWith("501234567"));
    }

    @Test
    public void changePasswordThenLogInWithIt() {
        openAccount();
        PasswordUpdateActivity edit = openFromAccount(R.id.change_password_account, PasswordUpdateActivity.class);
        // typeIn is needed here because these ids name TextInputLayouts.
        typeIn(edit, R.id.current_password_update_password, "secret1");
        typeIn(edit, R.id.new_password_update_password, "secret22");
        typeIn(edit, R.id.confirm_password_update_password, "secret22");
        tap(edit, R.id.btn_update_password);
        tap(waitForDialog("the password-updated dialog", R.id.btn_close_password_updated).findViewById(R.id.btn_close_password_updated));
        assertTrue(edit.isFinishing());
        assertEquals("secret22", user3("password"));
        // Logging in with the phone number and the new password shows that the change was made on
        // the server.
        MainActivity main = logIn("0501000003", "secret22");
        assertEquals(3, AppGlobalConstant.CURRENT_USER.getId());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void pickedPictureIsUploadedStoredAndShown() throws Exception {
        DashboardActivity account = openAccount();
        // The camera icon is expected to start a picker for a result; the test answers that
        // request itself with a file, as a gallery app would.
        tap(account, R.id.camera_icon_account);
        ShadowActivity.IntentForResult picker = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File photo = new File(account.getCacheDir(), "me.png");
        // A 40 x 30 PNG written into the app's own cache directory, so the app can read it through
        // a file Uri.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xff0000);
        ImageIO.write(image, "png", photo);
        // Delivers RESULT_OK with the file's Uri to the request the tab made, which is what starts
        // the upload.
        shadowOf(account).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // Done only when the server has stored a URL containing /user3- and the app's current user
        // carries that same URL.
        waitUntil("the new picture", () -> user3("image").contains("/user3-")
                && user3("image").equals(AppGlobalConstant.CURRENT_USER.getImage()));
        String url = user3("image");
        // The saved user details hold the same URL, so the new picture is also in the stored
        // session.
        assertEquals(url, AppSharedPreferences.getInstance(account).getUserDetails().getImage());
        // Downloads the stored URL and compares it byte for byte with the picked file, so the
        // server must have kept exactly those bytes.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), readAll(in));
        }
        // The Account tab shows the upload, cut to a circle (30 x 30).
        waitForPicture("the picture shown", account.findViewById(R.id.profile_pic_account), 30);
    }

    /**
     * Three routes to the full-screen preview: the Account tab picture, the drawer picture, and a
     * product's picture from an ongoing order; each must pass the image URL as the url extra.
     */
    @Test
    public void tappedPicturesOpenFullScreen() {
        DashboardActivity account = openAccount();
        tap(account, R.id.profile_pic_account);
        Intent preview = waitForStart(account, SinglePhotoPreviewActivity.class);
        assertEquals(user3("image"), preview.getStringExtra("url"));
        SinglePhotoPreviewActivity photo = start(SinglePhotoPreviewActivity.class, preview);
        waitForPicture("the photo", photo.findViewById(R.id.image_single_photo_preview), 96);
        tap(photo, R.id.close_btn_single_photo_preview);
        assertTrue(photo.isFinishing());

        // backHome finishes the dashboard and resumes the home screen, so its drawer can be used.
        MainActivity main = backHome();
        tap(main, R.id.imageDrawer);
        // The drawer picture must open the same URL the server stores for the user.
        assertEquals(user3("image"), waitForStart(main, SinglePhotoPreviewActivity.class).getStringExtra("url"));

        // A product's picture, from an order being shopped (1201): the ongoing list, the order, the product.
        tap(main, R.id.nav_ongoing_orders);
        OnGoingOrdersActivity ongoing = start(OnGoingOrdersActivity.class, waitForStart(main, OnGoingOrdersActivity.class));
        // rowWith finds order 1201 even if the list puts it off screen; that row's button opens
        // the order details.
        tap(rowWith(ongoing.findViewById(R.id.listview_ongoing_orders), "1201").findViewById(R.id.order_btn));
        OrderDetailActivity order = start(OrderDetailActivity.class, waitForStart(ongoing, OrderDetailActivity.class));
        // The row is found by the first product's name as the server stores it, so the test
        // follows the server's data rather than fixed text.
        View item = rowWith(order.findViewById(R.id.listview_all_products), server.order(1201).getAsJsonArray("products")
                .get(0).getAsJsonObject().get("product_name").getAsString());
        tap(item.findViewById(R.id.btn_view_item_product));
        ViewProductActivity product = start(ViewProductActivity.class, waitForStart(order, ViewProductActivity.class));
        tap(product, R.id.image_view_product);
        Intent productPhoto = waitForStart(product, SinglePhotoPreviewActivity.class);
        // The product preview must get the first product's image URL from the server's copy of
        // order 1201.
        assertEquals(server.order(1201).getAsJsonArray("products").get(0).getAsJsonObject().get("product_image").getAsString(),
                productPhoto.getStringExtra("url"));
        SinglePhotoPreviewActivity big = start(SinglePhotoPreviewActivity.class, productPhoto);
        waitForPicture("the product photo", big.findViewById(R.id.image_single_photo_preview), 96);
    }

    @Test
    public void signOutAsksThenShowsLogInNowAndAtNextStart() {
        DashboardActivity account = openAccount();
        // Nothing is expected until the yes button of the warning dialog is tapped.
        tap(account, R.id.sign_out_account);
        Dialog ask = waitForDialog("the sign-out question", R.id.btn_yes_dialogue_logout_warning);
        tap(ask.findViewById(R.id.btn_yes_dialogue_logout_warning));
        // Yes must lead to the log-in screen, finish the dashboard, clear the current user and the
        // saved token, and send a logout request.
        waitForStart(account, LoginActivity.class);
        assertTrue(account.isFinishing());
        assertNull(AppGlobalConstant.CURRENT_USER);
        assertNull(AppSharedPreferences.getInstance(account).getAuthToken());
        assertTrue(server.requests().contains("POST /api/v1/auth/logout"));

        // The next start loads the saved session (none now) and the home screen sends the person to log in.
        new MyNotificationOpenedHandler(MyApplication.getInstance(account));
        assertNull(AppGlobalConstant.CURRENT_USER);
        // A home screen started with no intent and no session must send the person to the log-in
        // screen.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        waitForStart(next, LoginActivity.class);
    }

    @Test
    public void refusals() {
        openAccount();
        // A name with a digit, or an empty one, is refused on the screen and never sent.
        NameUpdateActivity name = openFromAccount(R.id.edit_ful_name_account, NameUpdateActivity.class);
        type(name, R.id.first_name_update, "Huda2");
        tap(name, R.id.btn_name_update);
        // The digit in the first name must produce the name error as a toast.
        assertEquals(name.getString(R.string.error_name), lastToast());
        // The count is kept because the next refusal shows the same text, and lastToast alone
        // could not tell a new toast from the old one.
        int shown = ShadowToast.shownToastCount();
        type(name, R.id.first_name_update, "");
        type(name, R.id.last_name_update, "Farouk");
        tap(name, R.id.btn_name_update);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(name.getString(R.string.error_name), lastToast());
        // Neither attempt may reach the server's profile-edit endpoint.
        assertTrue(!server.requests().contains("POST /api/v1/auth/editProfile"));

        // A wrong code leaves the e-mail as it was.
        EmailUpdateActivity email = openFromAccount(R.id.edit_email_account, EmailUpdateActivity.class);
        type(email, R.id.email_update, "huda.new@captain.test");
        tap(email, R.id.btn_email_update);
        ProfileOTPActivity otp = start(ProfileOTPActivity.class, waitForStart(email, ProfileOTPActivity.class));
        // Picks a code that always differs from the issued one: if the server issued 0000, the
        // test sends 1111; otherwise it sends 0000.
        String wrong = server.lastCode().equals("0000") ? "1111" : "0000";
        typeCode(otp, wrong);
        waitUntil("the code refused", () -> "The code you entered is not correct.".equals(lastToast()));
        // The code screen stays open for another try.
        assertTrue(!otp.isFinishing());
        assertEquals("shopper@captain.test", user3("email"));

        // A wrong current password changes nothing.
        PasswordUpdateActivity password = openFromAccount(R.id.change_password_account, PasswordUpdateActivity.class);
        typeIn(password, R.id.current_password_update_password, "not-mine");
        typeIn(password, R.id.new_password_update_password, "secret22");
        typeIn(password, R.id.confirm_password_update_password, "secret22");
        tap(password, R.id.btn_update_password);
        // The refusal comes from the server's reply, so the test waits for the toast instead of
        // asserting at once.
        waitUntil("the password refused", () -> "Your current password is not correct.".equals(lastToast()));
        assertEquals("secret1", user3("password"));
    }

    /**
     * Reads the stream to its end; read returns -1 only at the end, and each read writes just the
     * n bytes it got. For example, a 20,000-byte download arrives as 8192 + 8192 + 3616 bytes, or
     * in smaller pieces.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void codePastedIntoTheLastBoxIsSentOnceAndTheScreenLetsGoOfItsListener() {
        // Built with a controller instead of start, so the test can later pause, stop and destroy
        // the screen.
        ActivityController<ProfileOTPActivity> otp = Robolectric.buildActivity(ProfileOTPActivity.class, askToChangeEmail()).setup();
        // All four digits go into the last box at once, as a paste would put them; the screen must
        // still send exactly one verify request.
        type(otp.get(), R.id.code_4_profile_otp, server.lastCode());
        waitForStart(otp.get(), EmailUpdatedSuccessfullyActivity.class);
        // settle lets any further posted work run, so a second request would already be recorded
        // before the count.
        settle();
        assertEquals(1, server.requests().stream().filter("POST /api/v1/auth/verifyEditOtp"::equals).count());
        otp.pause().stop().destroy();
        // After destroy, no receiver for the SMS Retriever broadcast may still be registered on
        // the application.
        assertTrue(shadowOf(otp.get().getApplication()).getReceiversForIntent(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)).isEmpty());
    }
}

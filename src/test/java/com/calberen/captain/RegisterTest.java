/*
 * Walks the sign-up and forgotten-password flows from the log-in screen against the test server.
 * openRegister waits until the region, city, ID-type and nationality spinners are filled from the
 * server. fillIn then supplies a form that passes the screen's checks, and tests vary single
 * fields or the server's reply from there. Code screens get the code the server last issued
 * through server.lastCode. Results are checked on the stored user as well as on the screens.
 */
package com.calberen.captain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.calberen.captain.activities.auth.forgot_password.ForgotPasswordActivity;
import com.calberen.captain.activities.auth.forgot_password.MobileVerifiedSuccessfullyActivity;
import com.calberen.captain.activities.auth.forgot_password.NewPasswordActivity;
import com.calberen.captain.activities.auth.forgot_password.PasswordOTPActivity;
import com.calberen.captain.activities.auth.forgot_password.PasswordResetSuccessfullyActivity;
import com.calberen.captain.activities.auth.login.LoginActivity;
import com.calberen.captain.activities.auth.register.RegisterActivity;
import com.calberen.captain.activities.auth.register.RegisterOTPActivity;
import com.calberen.captain.activities.auth.register.SubmittedActivity;
import com.calberen.captain.activities.mystats.MainActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Registering, verifying the registration code, resetting a forgotten password; all from the log-in screen. */
public class RegisterTest extends AppTest {

    @Test
    public void shopperRegistersVerifiesTheCodeAndLogsIn() {
        // The look-up lists come from the server, so the defaults shown are checked before
        // anything is chosen.
        RegisterActivity reg = openRegister();
        String screen = screenText(reg.findViewById(R.id.register_root_view));
        for (String shown : new String[] {"Riyadh Region", "Riyadh", "National ID", "Saudi Arabia"}) {
            assertTrue(screen, screen.contains(shown));
        }
        // Choosing position 1 in the region list must reload the city list, whose first entry is
        // then Jeddah; the city is chosen only after that reload.
        choose(reg, R.id.region_signup, 1);
        waitUntil("Makkah Region's cities", () -> "Jeddah".equals(shown(reg, R.id.city_signup)));
        choose(reg, R.id.city_signup, 1);
        fillIn(reg, "501234567", "Sara", "Ali", "sara@mail.test", "sara123");
        tap(reg, R.id.btn_signup);

        // The phone, typed without its leading 0, appears on the code screen with it.
        RegisterOTPActivity otp = start(RegisterOTPActivity.class, waitForStart(reg, RegisterOTPActivity.class));
        assertEquals("0501234567", text(otp, R.id.phone_otp));
        // The user already exists on the server, unverified, before any code is typed; role, city
        // and region are those the form sent.
        JsonObject user = server.userByLogin("0501234567");
        assertEquals(3, user.get("role").getAsInt());
        assertEquals(5, user.get("city_id").getAsInt());
        assertEquals("2", user.getAsJsonObject("registration").get("regionId").getAsString());
        assertFalse(user.get("verified").getAsBoolean());

        // The code the server issued for this sign-up.
        typeCode(otp, server.lastCode());
        SubmittedActivity done = start(SubmittedActivity.class, waitForStart(otp, SubmittedActivity.class));
        tap(done, R.id.finishBtn);
        LoginActivity login = start(LoginActivity.class, waitForStart(done, LoginActivity.class));
        type(login, R.id.user_name_login, "0501234567");
        type(login, R.id.password_login, "sara123");
        tap(login, R.id.btn_login);
        waitForStart(login, MainActivity.class);
        // The logged-in user is the one just registered.
        assertEquals(user.get("id").getAsInt(), AppGlobalConstant.CURRENT_USER.getId());
    }

    @Test
    public void registrationRefusesBadInputAndRiderGivesCarDetailsInTheDialog() {
        RegisterActivity reg = openRegister();
        // Each row holds phone, first name, last name, e-mail, password and the expected toast;
        // each row breaks one rule, and several different faults share the same message.
        String[][] bad = {
                {"", "Sara", "Ali", "sara@mail.test", "sara123", reg.getString(R.string.error_code_invalid)},
                {"123", "Sara", "Ali", "sara@mail.test", "sara123", reg.getString(R.string.error_phone)},
                {"501234567", "S@ra", "Ali", "sara@mail.test", "sara123", reg.getString(R.string.error_code_invalid)},
                {"501234567", "Sara", "Al1", "sara@mail.test", "sara123", reg.getString(R.string.error_code_invalid)},
                {"501234567", "Sara", "Ali", "sara@mail", "sara123", reg.getString(R.string.error_email_address)},
                {"501234567", "Sara", "Ali", "sara@mail.test", "sara1", reg.getString(R.string.error_password)},
        };
        for (String[] in : bad) {
            fillIn(reg, in[0], in[1], in[2], in[3], in[4]);
            tap(reg, R.id.btn_signup);
            // The message holds the phone, last name and password, to help find a failing row.
            assertEquals(in[0] + "/" + in[2] + "/" + in[4], in[5], lastToast());
        }
        fillIn(reg, "501234567", "Sara", "Ali", "sara@mail.test", "sara123");
        // An empty address is refused too, and none of the attempts so far created a user.
        field(reg, R.id.address_signup).setText("");
        tap(reg, R.id.btn_signup);
        assertEquals(reg.getString(R.string.error_code_invalid), lastToast());
        assertNull(server.userByLogin("sara@mail.test"));

        // A rider gives the licence and the car in the dialog.
        field(reg, R.id.address_signup).setText("King Fahd Road 12");
        // With rider chosen, sign-up opens a dialog for the licence and car instead of sending at
        // once.
        tap(reg, R.id.radio_rider);
        tap(reg, R.id.btn_signup);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the dialog while it is still empty is refused first.
        tap(dialog.findViewById(R.id.btn_confrim_dialogue_rider_info));
        assertEquals(reg.getString(R.string.error_code_invalid), lastToast());
        Spinner cars = dialog.findViewById(R.id.vehicle_type_signup);
        // The car types load from the server; all three must be there before one is chosen.
        waitUntil("the car types", () -> cars.getAdapter() != null && cars.getAdapter().getCount() == 3);
        // Position 1 is sent as carTypeId 2, as the asserts below show.
        cars.setSelection(1);
        ((TextInputLayout) dialog.findViewById(R.id.license_number_signup)).getEditText().setText("LIC-778");
        ((TextInputLayout) dialog.findViewById(R.id.vehicle_number_signup)).getEditText().setText("ABC 1234");
        tap(dialog.findViewById(R.id.btn_confrim_dialogue_rider_info));
        waitForStart(reg, RegisterOTPActivity.class);
        // The rider's registration data is read from what the server stored under the e-mail.
        JsonObject sent = server.userByLogin("sara@mail.test").getAsJsonObject("registration");
        assertEquals("1", sent.get("role").getAsString());
        assertEquals("2", sent.get("carTypeId").getAsString());
        assertEquals("LIC-778", sent.get("license_number").getAsString());
    }

    @Test
    public void wrongCodeIsRefusedAndAResentCodeVerifies() {
        RegisterActivity reg = openRegister();
        fillIn(reg, "501234567", "Sara", "Ali", "sara@mail.test", "sara123");
        tap(reg, R.id.btn_signup);
        RegisterOTPActivity otp = start(RegisterOTPActivity.class, waitForStart(reg, RegisterOTPActivity.class));
        String first = server.lastCode();
        // Sends a code one above the issued one, kept to four digits: 0041 becomes 0042, and 9999
        // becomes (9999 + 1) % 10000 = 0, formatted as 0000, so it always differs.
        typeCode(otp, String.format("%04d", (Integer.parseInt(first) + 1) % 10000));
        waitUntil("the refusal", () -> "The code you entered is not correct.".equals(lastToast()));
        // No screen may start after the refusal, and the user stays unverified.
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertFalse(server.userByLogin("sara@mail.test").get("verified").getAsBoolean());

        // The minute runs out: no code is taken any more, and a new one can be asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Confirming after the minute gives the expired-code toast, and the resend link is shown.
        tap(otp, R.id.confirm_otp);
        assertEquals(otp.getString(R.string.error_code_expire), lastToast());
        assertEquals(View.VISIBLE, otp.findViewById(R.id.resend_layout).getVisibility());
        tap(otp, R.id.resend_code);
        waitUntil("the new code", () -> otp.findViewById(R.id.timer_layout).getVisibility() == View.VISIBLE);
        assertTrue(server.requests().contains("POST /api/v1/auth/otpResend"));
        // The new code belongs to the new token of the resend reply, which the screen now sends.
        typeCode(otp, server.lastCode());
        waitForStart(otp, SubmittedActivity.class);
        assertTrue(server.userByLogin("sara@mail.test").get("verified").getAsBoolean());
    }

    @Test
    public void forgottenPasswordIsResetByPhoneAndOnlyTheNewOneLogsIn() {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.forgot_password_login);
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, waitForStart(login, ForgotPasswordActivity.class));
        tap(forgot, R.id.rb_phone);
        // Typed without the leading 0; the code screen shows it with the +966 prefix.
        type(forgot, R.id.et_forgot_password_phone, "501000003");
        tap(forgot, R.id.btn_reset_password);

        PasswordOTPActivity otp = start(PasswordOTPActivity.class, waitForStart(forgot, PasswordOTPActivity.class));
        assertEquals(otp.getString(R.string.text_verify_mobile_number), text(otp, R.id.title_password_otp));
        assertEquals("+966501000003", text(otp, R.id.user_name_password_otp));
        // The inherited typeCode is given this screen's own four box ids.
        typeCode(otp, server.lastCode(), R.id.code_1_password_otp, R.id.code_2_password_otp,
                R.id.code_3_password_otp, R.id.code_4_password_otp);
        MobileVerifiedSuccessfullyActivity verified = start(MobileVerifiedSuccessfullyActivity.class,
                waitForStart(otp, MobileVerifiedSuccessfullyActivity.class));
        tap(verified, R.id.next_btn_mobile_veriied);
        NewPasswordActivity newPassword = start(NewPasswordActivity.class, waitForStart(verified, NewPasswordActivity.class));
        // A too-short password is refused on the screen.
        type(newPassword, R.id.new_password_field, "short");
        tap(newPassword, R.id.btn_update_new_password);
        assertEquals(newPassword.getString(R.string.error_password), lastToast());
        type(newPassword, R.id.new_password_field, "fresh-pass");
        tap(newPassword, R.id.btn_update_new_password);
        PasswordResetSuccessfullyActivity success = start(PasswordResetSuccessfullyActivity.class,
                waitForStart(newPassword, PasswordResetSuccessfullyActivity.class));
        // The server now stores the new password for user 3.
        assertEquals("fresh-pass", server.user(3).get("password").getAsString());

        tap(success, R.id.btn_login_password_reset_successfully);
        LoginActivity again = start(LoginActivity.class, waitForStart(success, LoginActivity.class));
        // With the phone as user name, the old password must now fail and the new one succeed.
        type(again, R.id.user_name_login, "0501000003");
        type(again, R.id.password_login, "secret1");
        tap(again, R.id.btn_login);
        waitUntil("the refusal", () -> "The username or password is not correct.".equals(lastToast()));
        type(again, R.id.password_login, "fresh-pass");
        tap(again, R.id.btn_login);
        waitForStart(again, MainActivity.class);
        assertEquals(3, AppGlobalConstant.CURRENT_USER.getId());
    }

    /** Opens the registration screen from the log-in screen and waits for its look-up lists. */
    private static RegisterActivity openRegister() {
        // The registration form is reached by following the log-in screen's register link.
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.register_login);
        RegisterActivity reg = start(RegisterActivity.class, waitForStart(login, RegisterActivity.class));
        // Riyadh shown in the city spinner, plus a chosen row in the other two spinners, marks
        // that the look-up replies were applied; settle then lets remaining posted work run.
        waitUntil("the look-up lists", () -> "Riyadh".equals(shown(reg, R.id.city_signup))
                && shown(reg, R.id.id_type_signup) != null && shown(reg, R.id.nationality_signup) != null);
        settle();
        return reg;
    }

    /** The text a spinner shows for its chosen item. */
    private static String shown(Activity activity, int id) {
        // 50 ms of looper time lets the spinner lay out its selected view; getSelectedView is null
        // before that or while the list is empty, and then null is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View chosen = ((Spinner) activity.findViewById(id)).getSelectedView();
        return chosen == null ? null : ((TextView) chosen.findViewById(R.id.text1)).getText().toString();
    }

    /**
     * After the selection, settle lets the spinner's listeners run; for the region, that starts
     * the city reload.
     */
    private static void choose(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        settle();
    }

    /**
     * The EditText inside the TextInputLayout with the given id.
     */
    private static TextView field(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getEditText();
    }

    /** Fills the form; the dates are picked in their date dialogs. */
    private static void fillIn(RegisterActivity reg, String phone, String first, String last, String email, String password) {
        // Address and ID number are always set to values that pass, so a bad-input row fails only
        // on the field it changes.
        type(reg, R.id.phone_register, phone);
        field(reg, R.id.first_name_signup).setText(first);
        field(reg, R.id.last_name_signup).setText(last);
        field(reg, R.id.email_signup).setText(email);
        field(reg, R.id.password_signup).setText(password);
        field(reg, R.id.address_signup).setText("King Fahd Road 12");
        field(reg, R.id.id_card_signup).setText("1098765432");
        // DatePicker months count from 0: 2 is March and 0 is January, so the dates are 7 March
        // 1990 and 31 January 2030.
        pickDate(reg, R.id.date_of_birth_signup, 1990, 2, 7);
        pickDate(reg, R.id.id_card_expiry_signup, 2030, 0, 31);
    }

    private static void pickDate(Activity activity, int layoutId, int year, int month, int day) {
        // Tapping the field opens a DatePickerDialog; the date is set on it and confirmed with the
        // positive button, so the screen fills the field itself.
        tap(field(activity, layoutId));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void typeCode(RegisterOTPActivity otp, String code) {
        // The registration code screen's four box ids for the inherited typeCode.
        typeCode(otp, code, R.id.code_1_otp, R.id.code_2_otp, R.id.code_3_otp, R.id.code_4_otp);
    }

    @Test
    public void replyThatIsNotJsonLeavesTheFormAndAPastedCodeIsSentOnce() {
        RegisterActivity reg = openRegister();
        fillIn(reg, "501234567", "Sara", "Ali", "sara@mail.test", "sara123");
        // Only the next sign-up request gets an HTML page instead of JSON; the form must stay open
        // after that reply.
        server.replyOnce("POST /api/v1/auth/register", "<html><body>Service unavailable</body></html>");
        tap(reg, R.id.btn_signup);
        // The latest dialog no longer showing marks that the reply was handled.
        waitUntil("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(reg.isFinishing());

        // Signing up again goes on; the whole code pasted into the last box is sent once.
        tap(reg, R.id.btn_signup);
        // The second sign-up gets the normal reply and reaches the code screen.
        RegisterOTPActivity otp = start(RegisterOTPActivity.class, waitForStart(reg, RegisterOTPActivity.class));
        // The whole code goes into the last box at once.
        type(otp, R.id.code_4_otp, server.lastCode());
        waitForStart(otp, SubmittedActivity.class);
        // settle runs any further posted work before the count, so a second verify request would
        // be counted.
        settle();
        assertEquals(1, server.requests().stream().filter("POST /api/v1/auth/verify"::equals).count());
    }
}

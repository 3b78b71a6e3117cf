/*
 * Robolectric tests cover the start with no saved user and logging in, driving screens through
 * helpers and a test server inherited from AppTest. Replies reach the main thread later, so each
 * test waits for the condition it needs before asserting. The tests also check the global current
 * user and country code.
 */
package com.calberen.captain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calberen.captain.activities.auth.login.LoginActivity;
import com.calberen.captain.activities.mystats.MainActivity;
import com.calberen.captain.app.AppGlobalConstant;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start (no saved user: the log-in screen) and logging in. */
public class StartTest extends AppTest {

    @Test
    public void startWithoutSavedUserOpensLogIn() {
        // The home screen sends a person without a saved user to log in before it is ever shown.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        waitForStart(home, LoginActivity.class);
        // Finishing shows the home screen closed itself instead of staying under the log-in
        // screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void goodPasswordOpensHomeWithNameInDrawer() {
        MainActivity home = logIn("shopper@captain.test", "secret1");
        // The drawer name appears only after the profile reply, so the test waits on text matching
        // user 3's first name.
        waitUntil("the profile", () -> text(home, R.id.nav_header_name).contains(server.user(3).get("first_name").getAsString()));
        assertEquals(3, AppGlobalConstant.CURRENT_USER.getId());
        assertEquals(966, AppGlobalConstant.COUNTRY_CODE);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.user_name_login, "0501000003");
        type(login, R.id.password_login, "wrong-password");
        tap(login, R.id.btn_login);
        waitUntil("the error", () -> lastToast() != null);
        assertTrue(lastToast(), lastToast().length() > 0);
        // No started activity means a rejected log-in keeps the person on this screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // A failed log-in must leave no current user behind.
        assertEquals(null, AppGlobalConstant.CURRENT_USER);
    }
}

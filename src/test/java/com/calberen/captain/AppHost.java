package com.calberen.captain;

import com.calberen.captain.activities.auth.login.LoginActivity;
import com.calberen.captain.activities.mystats.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app in its host, Robolectric, as the README's start command does (not part of the
 * test suite): the stand-in server, then the launcher activity, printing what each screen shows.
 * With no saved user the launcher opens the log-in screen; a seeded captain then logs in.
 */
public class AppHost extends AppTest {

    @Test
    public void startApp() {
        System.out.println("Stand-in server: " + server.baseUrl());
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        LoginActivity login = start(LoginActivity.class, waitForStart(launcher, LoginActivity.class));
        print("Log-in screen", screenText(login.getWindow().getDecorView()));

        String user = System.getProperty("captain.user", "shopper@captain.test");
        MainActivity home = logIn(user, System.getProperty("captain.password", "secret1"));
        waitUntil("the profile", () -> text(home, R.id.nav_header_name).contains(server.userByLogin(user).get("first_name").getAsString()));
        print("Home screen after logging in as " + user, screenText(home.getWindow().getDecorView()));
    }

    private static void print(String title, String text) {
        System.out.println("\n===== " + title + " =====\n" + text + "=====");
    }
}

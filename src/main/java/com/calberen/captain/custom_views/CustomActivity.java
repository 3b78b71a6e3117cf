package com.calberen.captain.custom_views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calberen.captain.R;
import com.calberen.captain.activities.mystats.MainActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.utils.Helper;

/**
 * Base of most screens: a ready progress dialog, contacting the customer, the "leave this step?"
 * confirmation, going home, and the home screen's language, rate, help and share actions.
 */
public class CustomActivity extends AppCompatActivity {

    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Blocking spinner for requests; built in onCreate, so subclasses may use it after
     * super.onCreate().
     */
    protected CustomProgressDialog m_ProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_ProgressDialog = new CustomProgressDialog(getLifecycle(), this);
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public void callTo(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * Opens the messaging app with a new SMS to the number.
     */
    public void sendMessageTo(String phone) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        startActivity(intent);
    }

    /**
     * Asks before leaving an order step. "Yes" goes home (the order stays where it is and can be
     * resumed from the ongoing list); "No" keeps the user on the step.
     */
    public void goBackConfirmationDialogue(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.core_leave_step_title))
                .setMessage(activity.getString(R.string.core_leave_step_message))
                .setPositiveButton(activity.getString(R.string.core_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        gotoDashboard();
                    }
                })
                .setNegativeButton(activity.getString(R.string.core_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns to the home screen (MainActivity), clearing the finished steps above it from the
     * back stack.
     */
    public void gotoDashboard() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Applies the language and relaunches this screen, as Helper.setLocale does.
     */
    public void setLocale(String languageCode) {
        Helper.setLocale(this, languageCode, getClass());
    }

    /**
     * Opens the app's store page: the Play Store app when present, otherwise its web page.
     */
    public void rateAction() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URL + getPackageName())));
        }
    }

    /**
     * Help dialog with the admin contacts that the settings call provides.
     */
    public void showDialogAbout() {
        String email = AppGlobalConstant.ADMIN_EMAIL != null ? AppGlobalConstant.ADMIN_EMAIL : getString(R.string.text_not_available);
        String phone = AppGlobalConstant.ADMIN_PHONE != null ? AppGlobalConstant.ADMIN_PHONE : getString(R.string.text_not_available);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.core_help_title))
                .setMessage(getString(R.string.core_help_message, email, phone))
                .setPositiveButton(getString(R.string.core_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shares the app's name and store link through the system chooser.
     */
    public static void shareApp(Activity activity) {
        String appName = activity.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.core_share_text, appName, PLAY_STORE_URL + activity.getPackageName()));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.core_share_title)));
    }
}

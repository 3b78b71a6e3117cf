package com.calberen.captain.activities.auth.forgot_password;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.R;
import com.calberen.captain.activities.auth.login.LoginActivity;
import com.calberen.captain.utils.Tools;

/**
 * Tells the user a password reset link went to their e-mail. Its button and Back both lead to login.
 */
public class ResetLinkSentActivity extends AppCompatActivity {
    MaterialRippleLayout gotoLoginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_reset_link_sent);
        gotoLoginBtn = (MaterialRippleLayout) findViewById(R.id.btn_login_reset_link_sent);
        gotoLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLogin();
            }
        });
    }

    @Override
    public void onBackPressed() {
        gotoLogin();
    }

    /**
     * Clearing the task drops the password screens, so back from login cannot return to them.
     */
    void gotoLogin() {
        Intent i = new Intent(ResetLinkSentActivity.this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }
}

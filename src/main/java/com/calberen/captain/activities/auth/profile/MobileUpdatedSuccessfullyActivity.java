/*
 * Confirmation screen for a changed mobile number. The finish button, the back button and the
 * system back key all go to gotoDashboard, which is inherited from CustomActivity. The overridden
 * onBackPressed makes sure nothing returns to the previous screen.
 */
package com.calberen.captain.activities.auth.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.R;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.utils.Tools;

public class MobileUpdatedSuccessfullyActivity extends CustomActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_mobile_updated_successfully);
        ((MaterialRippleLayout) findViewById(R.id.finish_btn_mobile_updated_successfully)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoDashboard();
                    }
                }
        );
        ((ImageButton) findViewById(R.id.backbtn_mobile_updated_successfully)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes through the override below, so it does the same as the finish
                        // button.
                        onBackPressed();
                    }
                }
        );
    }
    @Override
    public void onBackPressed() {
        // Leaving this screen in any way sends the user to the dashboard instead of popping the
        // stack.
        gotoDashboard();
    }
}

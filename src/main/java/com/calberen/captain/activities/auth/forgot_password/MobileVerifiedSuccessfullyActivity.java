/*
 * Shows the verified-mobile screen. Its next button forwards the rider_id extra it received to
 * NewPasswordActivity and finishes, so back from there skips this screen; its back button just
 * goes back.
 */
package com.calberen.captain.activities.auth.forgot_password;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.R;
import com.calberen.captain.utils.Tools;

public class MobileVerifiedSuccessfullyActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_mobile_verified_successfully);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backbtn_mobile_verified);

        MaterialRippleLayout nextBtn = (MaterialRippleLayout) findViewById(R.id.next_btn_mobile_veriied);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MobileVerifiedSuccessfullyActivity.this, NewPasswordActivity.class);
                // getStringExtra gives null when no rider_id was sent, and that null is forwarded
                // unchanged.
                intent.putExtra("rider_id", getIntent().getStringExtra("rider_id"));
                startActivity(intent);
                finish();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobileVerifiedSuccessfullyActivity.super.onBackPressed();
            }
        });
    }
}

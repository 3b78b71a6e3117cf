/*
 * Shows the confirmation screen reached after the code is verified. Its only button opens
 * LoginActivity in a new task and clears the old one, so Back cannot return to the registration
 * screens.
 */
package com.calberen.captain.activities.auth.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.R;
import com.calberen.captain.activities.auth.login.LoginActivity;
import com.calberen.captain.utils.Tools;

public class SubmittedActivity extends AppCompatActivity {
    MaterialRippleLayout finishBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_submitted);
        finishBtn = (MaterialRippleLayout) findViewById(R.id.finishBtn);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent i = new Intent(SubmittedActivity.this, LoginActivity.class);
                    // CLEAR_TASK with NEW_TASK removes every activity in the task before
                    // LoginActivity starts.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
            }
        });
    }
}

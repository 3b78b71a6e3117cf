/*
 * Final screen after the door photo upload. Both its button and system Back call the inherited
 * gotoDashboard, so they lead to the same place.
 */
package com.calberen.captain.activities.order.process_order;

import android.os.Bundle;
import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.R;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.utils.Tools;

public class DeliveredSuccessfullyActivity extends CustomActivity {

    MaterialRippleLayout gotoDashboardBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_delivered_successfully);

        gotoDashboardBtn = (MaterialRippleLayout) findViewById(R.id.btn_goto_dashboard);

        gotoDashboardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoDashboard();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back, which would finish this screen and return to
        // CustomerDoorActivity, still on the back stack beneath it.
        this.gotoDashboard();
    }
}

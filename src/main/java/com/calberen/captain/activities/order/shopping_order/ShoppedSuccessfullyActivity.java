/*
 * Confirmation screen shown after an order has been shopped: it puts the "rider_id" extra into the
 * description and sends the user to the dashboard from its button or from the back key.
 */
package com.calberen.captain.activities.order.shopping_order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.R;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.utils.Tools;

public class ShoppedSuccessfullyActivity extends CustomActivity {

    TextView description;
    MaterialRippleLayout gotoDashboardBtn;

    String rider_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_shopped_successfully);

        rider_id = getIntent().getStringExtra("rider_id");

        description = findViewById(R.id.description_shopped_successfully);

        // Without a rider id, the description keeps the text set in the layout.
        if (rider_id != null) {
            description.setText(getResources().getString(R.string.text_order_is_shopped_and_handed_over_to) + " "+ rider_id + " "+ getResources().getString(R.string.text_successfully));
        }

        gotoDashboardBtn = findViewById(R.id.btn_goto_dashboard);
        gotoDashboardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoDashboard();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back runs gotoDashboard, the same as the button, instead of the default back behaviour.
        gotoDashboard();
    }

}

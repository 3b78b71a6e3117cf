/*
 * Shows the order-cancelled screen, whose exit is the dashboard. Both its button and the back key
 * call the inherited gotoDashboard, so back leads there rather than to the previous screen.
 */
package com.calberen.captain.activities.order.process_order;

import android.os.Bundle;
import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.R;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.utils.Tools;

public class OrderCanceledActivity extends CustomActivity {
    
	MaterialRippleLayout gotoDashboardBtn;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
    super.onCreate(savedInstanceState);
	Tools.setDirections(this);
	setContentView(R.layout.activity_order_canceled);
	
	gotoDashboardBtn= (MaterialRippleLayout) findViewById(R.id.btn_goto_dashboard);
    
    gotoDashboardBtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		gotoDashboard();
		}
	});
    
    }
    @Override
	public void onBackPressed() {
    gotoDashboard();
	}
	
}

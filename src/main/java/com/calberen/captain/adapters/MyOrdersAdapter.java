/*
 * Binds OrderModel items into order rows and wires two taps on each row. A tap on the row button
 * opens an order screen picked from the global current user's role and passes the order id. A tap
 * on the delivery address opens map navigation with the shipping coordinates and customer details.
 * Text fields are filled inside try blocks, so a failing getter or helper leaves the remaining
 * fields as they were while the row is still returned.
 */
package com.calberen.captain.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.R;
import com.calberen.captain.activities.order.ViewOrderActivity;
import com.calberen.captain.activities.order.process_order.PickupOrderActivity;
import com.calberen.captain.activities.util.MapNavigationActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.models.OrderModel;
import com.calberen.captain.utils.Helper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyOrdersAdapter extends ArrayAdapter<OrderModel> {

    Context context;

    public MyOrdersAdapter(Context context, ArrayList<OrderModel> data) {
        super(context, 0, data);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_order, parent, false);
        }

        // orderModel is captured by both click listeners below, so each reused row acts on the
        // item of its latest bind.
        OrderModel orderModel = getItem(position);

        TextView order_no_tv = (TextView) convertView.findViewById(R.id.order_no);
        TextView order_items_tv = (TextView) convertView.findViewById(R.id.total_items);
        TextView order_total_tv = (TextView) convertView.findViewById(R.id.total);
        TextView order_store_name = (TextView) convertView.findViewById(R.id.store_name);
        TextView order_delivery_location = (TextView) convertView.findViewById(R.id.delivery_location);
        TextView order_delivery_time = (TextView) convertView.findViewById(R.id.delivery_time);
        TextView claimOrderTV = (TextView) convertView.findViewById(R.id.claim_order_text_view);

        try {
            order_items_tv.setText(String.valueOf(orderModel.getOrder_product_count()));
        } catch (Exception e) {

        }


        // The label is set on every bind, so a reused row carries this list's text.
        claimOrderTV.setText(context.getResources().getString(R.string.text_tap_to_view_order));
        MaterialRippleLayout orderBtn = (MaterialRippleLayout) convertView.findViewById(R.id.order_btn);
        orderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderModel != null) {
                    Intent intent;
                    // Riders go to PickupOrderActivity; shoppers and every other role go to
                    // ViewOrderActivity. The role is read at tap time, not when the row is bound.
                    if (AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_RIDER) {
                        intent = new Intent(context, PickupOrderActivity.class);
                    } else if (AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_SHOPPER) {
                        intent = new Intent(context, ViewOrderActivity.class);
                    } else {
                        intent = new Intent(context, ViewOrderActivity.class);
                    }

                    // The order id travels as a String extra under "order_id", so the receiving
                    // screen has to read it as a string.
                    intent.putExtra("order_id", String.valueOf(orderModel.getOrder_id()));
                    context.startActivity(intent);
                }
            }
        });

        final DecimalFormat decimalFormat = new DecimalFormat();
        // Caps the total at two decimals with the default locale's pattern, followed by a space
        // and the currency code. For example, 1234.567 becomes "1,234.57" in an English locale.
        decimalFormat.setMaximumFractionDigits(2);

        try {
            if (orderModel != null) {
                order_no_tv.setText(context.getResources().getString(R.string.text_order_no) + " " + String.valueOf(orderModel.getOrder_id()));
                order_total_tv.setText(decimalFormat.format(orderModel.getTotal()) + " " + orderModel.getCurrency_code());
                order_store_name.setText(orderModel.getSeller_name());

                // When there is no address, the field is cleared.
                if (orderModel.getShipping_address_1() != null) {
                    order_delivery_location.setText(orderModel.getShipping_address_1());
                } else {
                    order_delivery_location.setText("");
                }

                // Helper.getDeliveryTime builds the shown text from the order's delivery start and
                // end times.
                order_delivery_time.setText(Helper.getDeliveryTime(orderModel.getOrder_delivery_start_time(), orderModel.getOrder_delivery_end_time()));
            }
        } catch (Exception e) {

        }


        // The listener is attached even when there is no address. The checks inside make the tap
        // do nothing unless the address and both coordinates are non-null.
        order_delivery_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (orderModel != null) {

                    if (orderModel.getShipping_address_1() != null) {
                        if (orderModel.getOrder_shipping_latitude() != null && orderModel.getOrder_shipping_longitude() != null) {
                            // Coordinates arrive as strings and are parsed to doubles, so "24.71"
                            // becomes 24.71. They are then passed as the double extras "lat" and
                            // "lng".
                            double lat = Double.parseDouble(orderModel.getOrder_shipping_latitude());
                            double lng = Double.parseDouble(orderModel.getOrder_shipping_longitude());

                            Intent intent = new Intent(context, MapNavigationActivity.class);
                            intent.putExtra("lat", lat);
                            intent.putExtra("lng", lng);
                            intent.putExtra("name", (orderModel.getOrder_customer_first_name() + " " + orderModel.getOrder_customer_last_name()));
                            intent.putExtra("phone", orderModel.getOrder_customer_phone());

                            context.startActivity(intent);
                        }
                    }
                }
            }
        });

        return convertView;
    }

}

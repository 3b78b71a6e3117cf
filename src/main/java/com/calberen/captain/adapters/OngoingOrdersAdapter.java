/*
 * Binds each ongoing order into an item_order row and turns taps on the row into navigation.
 * getView reuses or inflates the row, fills order number, item count, total, store, address and
 * delivery window from the OrderModel, then attaches two click handlers. The row button picks a
 * screen from the order's status and the role of AppGlobalConstant.CURRENT_USER. The address text
 * opens a map screen with the customer's coordinates and contact. Both handlers capture the item
 * for this position, so a recycled row acts on the order it was last bound to.
 */
package com.calberen.captain.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.R;
import com.calberen.captain.activities.order.process_order.MarkDeliveredActivity;
import com.calberen.captain.activities.order.process_order.StartDeliveryActivity;
import com.calberen.captain.activities.order.shopping_order.HandoverOrderActivity;
import com.calberen.captain.activities.order.shopping_order.OrderDetailActivity;
import com.calberen.captain.activities.order.shopping_order.ShoppingCompleteActivity;
import com.calberen.captain.activities.util.MapNavigationActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.models.OrderModel;
import com.calberen.captain.utils.Helper;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Built with resource id 0, so rows come only from the getView override below.
 */
public class OngoingOrdersAdapter extends ArrayAdapter<OrderModel> {
    /**
     * Used to read string resources and to start activities from the click handlers.
     */
    Context context;
    ArrayList objects;

    public OngoingOrdersAdapter(Context context, ArrayList<OrderModel> objects) {
        super(context, 0, objects);
        this.context = context;
        this.objects = objects;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Inflates only when the list has no recycled row to hand back; otherwise the fields below
        // are written over the old row's content.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_order, parent, false);

        // May be null; each use below either checks for null or sits inside a try block.
        final OrderModel finalItem = getItem(position);

        TextView orderNoTextView = convertView.findViewById(R.id.order_no);
        TextView totalItemsTextView = convertView.findViewById(R.id.total_items);
        TextView totalTextView = convertView.findViewById(R.id.total);
        TextView storeNameTextView = convertView.findViewById(R.id.store_name);
        TextView deliveryLocationTextView = convertView.findViewById(R.id.delivery_location);
        TextView deliveryTimeTextView = convertView.findViewById(R.id.delivery_time);
        TextView claimOrderTextView = convertView.findViewById(R.id.claim_order_text_view);


        // This sits before the null check further down, so a null item throws here and the catch
        // leaves the count text as it was.
        try {
            totalItemsTextView.setText(String.valueOf(finalItem.getOrder_product_count()));
        } catch (Exception e) {
        }
        // Same label on every row, taken from a string resource.
        claimOrderTextView.setText(context.getResources().getString(R.string.text_tap_to_continue_order));

        MaterialRippleLayout mbtn = convertView.findViewById(R.id.order_btn);

        // Open the screen that matches the order status and the user's role
        mbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status checks are separate ifs rather than an else-if chain, so each is
                // tested in turn, and a status and role pair that matches none of them makes the
                // tap do nothing. For a claimed-by-rider order two blocks apply, but they cover
                // different roles: rider-shopper or shopper in the first, rider in the second.
                if (finalItem != null) {
                    if (finalItem.getOrder_status_id() == AppGlobalConstant.STATUS_CODE_ORDER_SHOPPING_STARTED) {
                        if (AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_RIDER_SHOPPER || AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_SHOPPER) {
                            // Only this branch passes the whole OrderModel under "order"; every
                            // other branch passes just the id as a string under "order_id", so an
                            // id of 1234 becomes "1234".
                            Intent i = new Intent(context, OrderDetailActivity.class);
                            i.putExtra("order", finalItem);
                            context.startActivity(i);
                        }
                    }

                    if (finalItem.getOrder_status_id() == AppGlobalConstant.STATUS_CODE_ORDER_RECEIPT_UPLOADED) {
                        if (AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_RIDER_SHOPPER || AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_SHOPPER) {
                            Intent i = new Intent(context, ShoppingCompleteActivity.class);
                            i.putExtra("order_id", String.valueOf(finalItem.getOrder_id()));
                            context.startActivity(i);
                        }
                    }

                    // Shopping complete and claimed-by-rider share this routing: a rider-shopper
                    // goes on to start delivery, a plain shopper to the handover screen.
                    if (finalItem.getOrder_status_id() == AppGlobalConstant.STATUS_CODE_ORDER_SHOPPING_COMPLETE || finalItem.getOrder_status_id() == AppGlobalConstant.STATUS_CODE_ORDER_CLAIMED_BY_RIDER) {
                        if (AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_RIDER_SHOPPER) {
                            Intent i = new Intent(context, StartDeliveryActivity.class);
                            i.putExtra("order_id", String.valueOf(finalItem.getOrder_id()));
                            context.startActivity(i);
                        } else if (AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_SHOPPER) {
                            Intent i = new Intent(context, HandoverOrderActivity.class);
                            i.putExtra("order_id", String.valueOf(finalItem.getOrder_id()));
                            context.startActivity(i);
                        }
                    }

                    if (finalItem.getOrder_status_id() == AppGlobalConstant.STATUS_CODE_ORDER_CLAIMED_BY_RIDER) {
                        if (AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_RIDER) {
                            Intent i = new Intent(context, StartDeliveryActivity.class);
                            i.putExtra("order_id", String.valueOf(finalItem.getOrder_id()));
                            context.startActivity(i);
                        }
                    }

                    // Once handed over, riders and rider-shoppers continue to start delivery,
                    // while a shopper still lands on the handover screen.
                    if (finalItem.getOrder_status_id() == AppGlobalConstant.STATUS_CODE_ORDER_HANDED_OVER) {
                        if (AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_RIDER || AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_RIDER_SHOPPER) {
                            Intent i = new Intent(context, StartDeliveryActivity.class);
                            i.putExtra("order_id", String.valueOf(finalItem.getOrder_id()));
                            context.startActivity(i);
                        } else if (AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_SHOPPER) {
                            Intent i = new Intent(context, HandoverOrderActivity.class);
                            i.putExtra("order_id", String.valueOf(finalItem.getOrder_id()));
                            context.startActivity(i);
                        }
                    }

                    // On the way, the delivering roles go to the mark-delivered screen, and a
                    // shopper again sees the handover screen.
                    if (finalItem.getOrder_status_id() == AppGlobalConstant.STATUS_CODE_ORDER_ON_THE_WAY) {
                        if (AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_RIDER || AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_RIDER_SHOPPER) {
                            Intent i = new Intent(context, MarkDeliveredActivity.class);
                            i.putExtra("order_id", String.valueOf(finalItem.getOrder_id()));
                            context.startActivity(i);
                        } else if (AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_SHOPPER) {
                            Intent i = new Intent(context, HandoverOrderActivity.class);
                            i.putExtra("order_id", String.valueOf(finalItem.getOrder_id()));
                            context.startActivity(i);
                        }
                    }
                }
            }
        });

        // Caps the fraction at two digits and drops trailing zeros, so a total of 12.5 shows
        // "12.5" and 7.0 shows "7"; grouping follows the default locale, giving "1,234.5" in an
        // English one.
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);


        if (finalItem != null) {

            // An exception from any step ends the rest of this block, so the later fields keep the
            // text the recycled row last had.
            try {
                orderNoTextView.setText(context.getResources().getString(R.string.text_order_no) + " " + String.valueOf(finalItem.getOrder_id()));

                // Formatted total, a space, then the order's currency code.
                totalTextView.setText(decimalFormat.format(finalItem.getTotal()) + " " + finalItem.getCurrency_code());

                storeNameTextView.setText(finalItem.getSeller_name());

                // A null first address line clears the recycled row's previous address.
                if (finalItem.getShipping_address_1() != null) {
                    deliveryLocationTextView.setText(finalItem.getShipping_address_1());
                } else {
                    deliveryLocationTextView.setText("");
                }

                // Helper builds the shown delivery window from the start and end times.
                deliveryTimeTextView.setText(Helper.getDeliveryTime(finalItem.getOrder_delivery_start_time(), finalItem.getOrder_delivery_end_time()));
            } catch (Exception e) {

            }

        }

        // A tap opens navigation only when both coordinates are present; otherwise it is ignored.
        deliveryLocationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalItem != null) {
                    if (finalItem.getOrder_shipping_latitude() != null && finalItem.getOrder_shipping_longitude() != null) {

                        Intent i = new Intent(context, MapNavigationActivity.class);
                        // Coordinates arrive as strings and go to the map screen as doubles under
                        // "lat" and "lng", with first and last name joined by a space under "name"
                        // and the phone under "phone".
                        i.putExtra("lat", Double.parseDouble(finalItem.getOrder_shipping_latitude()));
                        i.putExtra("lng", Double.parseDouble(finalItem.getOrder_shipping_longitude()));
                        i.putExtra("name", finalItem.getOrder_customer_first_name() + " " + finalItem.getOrder_customer_last_name());
                        i.putExtra("phone", finalItem.getOrder_customer_phone());
                        context.startActivity(i);
                    }
                }
            }
        });

        return convertView;

    }
}

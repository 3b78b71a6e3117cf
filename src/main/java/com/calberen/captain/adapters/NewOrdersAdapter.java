/*
 * Binds the list of orders open for claiming and lets the user claim one. A long press on a row
 * opens a confirm dialog whose text depends on the current user's role, and confirming posts a
 * claim request with Volley. On a success message the order is removed from the list this adapter
 * shares with ArrayAdapter. The global my-orders count and its badge on NewOrdersActivity then go
 * up by one, and MyOrdersActivity opens. Server errors are shown one message at a time, and both
 * handlers close the progress dialog at their end.
 */
package com.calberen.captain.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.R;
import com.calberen.captain.activities.order.MyOrdersActivity;
import com.calberen.captain.activities.order.NewOrdersActivity;
import com.calberen.captain.activities.util.MapNavigationActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.models.OrderModel;
import com.calberen.captain.utils.Helper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOrdersAdapter extends ArrayAdapter<OrderModel> {

    Context context;
    /**
     * Holds the same list passed to super, which ArrayAdapter keeps as its backing data, so
     * removing from it here removes the row once notifyDataSetChanged runs.
     */
    ArrayList objects;

    public NewOrdersAdapter(Context context, ArrayList<OrderModel> data) {
        super(context, 0, data);
        this.context = context;
        this.objects = data;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_order, parent, false);
        }

        OrderModel orderModel = getItem(position);

        TextView order_no_tv = (TextView) convertView.findViewById(R.id.order_no);
        TextView order_items_tv = (TextView) convertView.findViewById(R.id.total_items);
        TextView order_total_tv = (TextView) convertView.findViewById(R.id.total);
        TextView order_store_name = (TextView) convertView.findViewById(R.id.store_name);
        TextView order_delivery_location = (TextView) convertView.findViewById(R.id.delivery_location);
        TextView order_delivery_time = (TextView) convertView.findViewById(R.id.delivery_time);

        MaterialRippleLayout orderBtn = (MaterialRippleLayout) convertView.findViewById(R.id.order_btn);
        // Claiming starts from a long press, not a tap. Returning false reports the long press to
        // the view framework as not consumed.
        orderBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The order id is passed as text for the request, and the model itself is passed
                // so the success handler can remove that entry from the list.
                showClaimDialogue(context, String.valueOf(orderModel.getOrder_id()), orderModel);
                return false;
            }
        });

        final DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);

        // The fill matches the my-orders rows, but the address is set without a null check, and
        // TextView shows a null text as empty.
        try {
            if (orderModel != null) {
                order_no_tv.setText(context.getResources().getString(R.string.text_order_no) + " " + String.valueOf(orderModel.getOrder_id()));
                order_items_tv.setText(String.valueOf(orderModel.getOrder_product_count()));
                order_total_tv.setText(decimalFormat.format(orderModel.getTotal()) + " " + orderModel.getCurrency_code());
                order_store_name.setText(orderModel.getSeller_name());
                order_delivery_location.setText(orderModel.getShipping_address_1());
                order_delivery_time.setText(Helper.getDeliveryTime(orderModel.getOrder_delivery_start_time(), orderModel.getOrder_delivery_end_time()));
            }
        } catch (Exception e) {

        }

        // Tapping the address opens map navigation only when the address and both coordinate
        // strings are non-null. The strings are parsed to doubles and sent as "lat" and "lng"
        // together with the customer's full name and phone.
        order_delivery_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (orderModel != null) {

                    if (orderModel.getShipping_address_1() != null) {
                        if (orderModel.getOrder_shipping_latitude() != null && orderModel.getOrder_shipping_longitude() != null) {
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

    /**
     * Builds and shows the claim confirmation. Touching outside does not close it. No closes it
     * without a request, and Yes starts the claim and closes it at once.
     */
    public void showClaimDialogue(final Context context, final String orderId, final OrderModel orderModel) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_claim_order);
        dialog.setCanceledOnTouchOutside(false);

        // Replaces the window's default background with a transparent one, so only the layout's
        // content is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current window attributes and changes only width and height to wrap content;
        // they are written back after show().
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView descriptionTV = (TextView) dialog.findViewById(R.id.description);
        // The description depends on the role: rider, shopper, or rider-shopper. Any other role
        // keeps the layout's own text.
        if (AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_RIDER) {
            descriptionTV.setText(context.getResources().getString(R.string.text_ask_to_deliver_order_on_time));
        } else if (AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_SHOPPER) {
            descriptionTV.setText(context.getResources().getString(R.string.text_ask_to_shop_order_on_time));
        } else if (AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_RIDER_SHOPPER) {
            descriptionTV.setText(context.getResources().getString(R.string.text_ask_to_claim_order));
        }

        View noBtn = dialog.findViewById(R.id.btn_no);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rider id is the current user's id whatever the role. The request is
                // asynchronous, so the dialog closes before any reply arrives.
                ClaimOrder(orderId, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), orderModel);
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Posts the claim only when Helper.isNetworkAvailable reports a connection; otherwise it shows
     * the connection error and sends nothing. The order date is taken once, when this method runs.
     * The request therefore carries the time of the confirm tap even if Volley builds the body
     * later or retries.
     */
    private void ClaimOrder(final String orderId, final String riderId, final OrderModel orderModel) {
        if (Helper.isNetworkAvailable(context, true)) {

            final ProgressDialog progressDialog = new ProgressDialog(context, R.style.progress_bar_style);
            // The progress dialog cannot be cancelled; only the response or error handler closes
            // it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // English locale keeps the digits ASCII. "HH" is a 24-hour clock, so 14:05:09 is sent
            // as "14:05:09".
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            final Date date = Calendar.getInstance().getTime();

            // Request a string response from the provided URL.
            StringRequest jsonObjectRequest = new StringRequest(
                    Request.Method.POST,
                    AppGlobalConstant.CLAIM_ORDER_API_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {

                            System.out.println("claimorderresponse: " + result);

                            try {
                                JSONObject response = new JSONObject(result);

                                JSONObject dataObj = response.getJSONObject("data");
                                // optString yields an empty string when "message" is absent, and
                                // the check below treats that as no claim.
                                String message = dataObj.optString("message");

                                // The claim counts as done only when data.message is non-empty. A
                                // missing "data" object throws JSONException and only the progress
                                // dialog is closed.
                                if (!message.isEmpty()) {
                                    Helper.successMessageDisplay(context, message);

                                    // Removing the claimed order from the shared list and
                                    // notifying drops it from the visible list right away.
                                    objects.remove(orderModel);
                                    notifyDataSetChanged();

                                    // MY_ORDERS_COUNT is app-wide state. For example, a count of 3
                                    // becomes 4, and the static cartCount view on
                                    // NewOrdersActivity then shows "4".
                                    AppGlobalConstant.MY_ORDERS_COUNT = AppGlobalConstant.MY_ORDERS_COUNT + 1;
                                    NewOrdersActivity.cartCount.setText(String.valueOf(AppGlobalConstant.MY_ORDERS_COUNT));

                                    context.startActivity(new Intent(context, MyOrdersActivity.class));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            //hide progress bar
                            progressDialog.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Only errors that carry a response body are parsed. Timeouts or
                            // connection failures without one just close the progress dialog.
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse != null && networkResponse.data != null) {
                                String serverError = new String(networkResponse.data);
                                System.out.println("claimordererror: " + serverError);

                                try {
                                    JSONObject response = new JSONObject(serverError);

                                    // Expects an "error" array of objects, and each object's
                                    // "message" is shown in turn, so two entries give two
                                    // messages.
                                    JSONArray errorArray = response.getJSONArray("error");

                                    for (int i = 0; i < errorArray.length(); i++) {
                                        JSONObject item = errorArray.optJSONObject(i);
                                        String message = item.optString("message");
                                        Helper.errorMessageDisplay(context, message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            //hide progress bar
                            progressDialog.dismiss();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    params.put("order_id", orderId);
                    params.put("rider_id", riderId);
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    params.put("role", String.valueOf(AppGlobalConstant.CURRENT_USER.getRole()));
                    params.put("order_date", sdf.format(date));

                    System.out.println("claimData: " + params);

                    return params;
                }
            };

            // Turns off Volley's response cache for this request, so no stored claim reply is
            // reused.
            jsonObjectRequest.setShouldCache(false);
            // Queues the request on the app-wide request queue from MyApplication. The handlers
            // above run when the reply or the error comes back.
            MyApplication.getInstance(context).getRequestQueue().add(jsonObjectRequest);
        } else {
            Helper.messageDisplay(context, context.getResources().getString(R.string.error_internet_connection));
        }
    }

}

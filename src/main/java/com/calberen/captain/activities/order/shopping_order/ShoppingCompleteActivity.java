/*
 * Shows a claimed shopping order fetched by id and lets the rider mark its shopping as finished.
 * onCreate reads the "order_id" extra, binds the views, wires a long press to CompleteShopping and
 * then calls loadOrderDetail, which fetches the order, stores it in orderModel and fills the text
 * views. The map link works only after that response has filled orderModel with shipping
 * coordinates. Completing posts the order and rider ids; on a non-empty success message it opens
 * either StartDeliveryActivity or HandoverOrderActivity, depending on the current user's role.
 */
package com.calberen.captain.activities.order.shopping_order;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.R;
import com.calberen.captain.activities.order.process_order.StartDeliveryActivity;
import com.calberen.captain.activities.util.MapNavigationActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.models.OrderModel;
import com.calberen.captain.utils.Converter;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCompleteActivity extends CustomActivity {

    ProgressBar progressBar;
    ImageButton backBtn;
    TextView title, order, orderStatus, paymentMethod, paymentStatus, itemsTotal, customer, storeName, deliveryLocation, deliveryTime;
    MaterialRippleLayout markAsCompletedBtn;
    /**
     * Read once in onCreate and reused by both the detail request and the completion request.
     */
    String orderId;
    /**
     * Stays null until the detail response parses, so the map click handler must check it before
     * use.
     */
    OrderModel orderModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_shopping_complete);

        orderId = getIntent().getStringExtra("order_id");

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        title = (TextView) findViewById(R.id.title);
        order = (TextView) findViewById(R.id.order);
        orderStatus = (TextView) findViewById(R.id.order_status);
        paymentMethod = (TextView) findViewById(R.id.payment_method);
        paymentStatus = (TextView) findViewById(R.id.payment_status);
        itemsTotal = (TextView) findViewById(R.id.total_items);
        customer = (TextView) findViewById(R.id.customer);
        storeName = (TextView) findViewById(R.id.store_name);
        deliveryLocation = (TextView) findViewById(R.id.delivery_location);
        deliveryTime = (TextView) findViewById(R.id.delivery_time);

        markAsCompletedBtn = (MaterialRippleLayout) findViewById(R.id.mark_completed_btn);
        // Completion needs a long press rather than a tap. Returning false reports the long press
        // as not consumed.
        markAsCompletedBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // With no current user, nothing is sent and no message is shown.
                if(AppGlobalConstant.CURRENT_USER!=null){
                    CompleteShopping(orderId, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()));
                }

                return false;
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        deliveryLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be present before navigating. The coordinates arrive as
                // strings and are parsed to doubles for the map screen.
                if (orderModel != null && orderModel.getShipping_address_1() != null && orderModel.getOrder_shipping_latitude() != null && orderModel.getOrder_shipping_longitude() != null) {
                    double lat = Double.parseDouble(orderModel.getOrder_shipping_latitude());
                    double lng = Double.parseDouble(orderModel.getOrder_shipping_longitude());

                    Intent intent = new Intent(ShoppingCompleteActivity.this, MapNavigationActivity.class);
                    intent.putExtra("lat", lat);
                    intent.putExtra("lng", lng);
                    intent.putExtra("name", orderModel.getOrder_customer_first_name()+" "+orderModel.getOrder_customer_last_name());
                    intent.putExtra("phone", orderModel.getOrder_customer_phone());
                    startActivity(intent);
                }
            }
        });

        loadOrderDetail(orderId);
    }

    /**
     * Fetches the order with a GET request. Caching is turned off, so each call asks the server
     * again. The progress bar is shown before the request and hidden on both success and error.
     */
    private void loadOrderDetail(String id) {
        if (Helper.isNetworkAvailable(getApplication(), true)) {
            Application application = getApplication();

            progressBar.setVisibility(View.VISIBLE);
            // The id is appended directly to the base URL, followed by the shared extra query
            // parameters.
            String url = AppGlobalConstant.GET_CLAIMED_ORDER_IN_DETAIL_API_URL + id + Helper.getAdditionalParameters();

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The reply must wrap the order in a "data" object. If it is missing, the
                        // catch below leaves the views with their layout text.
                        JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                        orderModel = Converter.jsonObjectToModelClass(jsonObject, OrderModel.class);

                        // Only the fields checked for null below are guarded; the order id,
                        // payment status and product count are set without checks.
                        order.setText(String.valueOf(orderModel.getOrder_id()));

                        if (orderModel.getOrder_status_name() != null) {
                            orderStatus.setText(orderModel.getOrder_status_name());
                        }

                        if (orderModel.getPayment_method() != null) {
                            paymentMethod.setText(orderModel.getPayment_method());
                        }

                        // Set payment status
                        if (orderModel.getPayment_status() == 0) {
                            // Codes 0, 1 and 2 map to not paid, received and not received. Any
                            // other code leaves the view's existing text.
                            paymentStatus.setText(getResources().getString(R.string.text_not_paid));

                        } else if (orderModel.getPayment_status() == 1) {
                            paymentStatus.setText(getResources().getString(R.string.text_received));

                        } else if (orderModel.getPayment_status() == 2) {
                            paymentStatus.setText(getResources().getString(R.string.text_not_received));
                        }

                        itemsTotal.setText(String.valueOf(orderModel.getOrder_product_count()));

                        // Set customer name
                        if (orderModel.getOrder_customer_first_name() != null) {
                            customer.setText(orderModel.getOrder_customer_first_name());
                        }
                        if (orderModel.getOrder_customer_last_name() != null) {
                            // Appends to whatever the view already holds. For example, first "Sam"
                            // and last "Lee" give "Sam Lee". If the first name is null, the last
                            // name is added after the layout's default text.
                            customer.setText(customer.getText().toString() + " " + orderModel.getOrder_customer_last_name());
                        }
                        // Set Store Name
                        if (orderModel.getSeller_name() != null) {
                            storeName.setText(orderModel.getSeller_name());
                        }

                        // Shows only a link label; the click handler reads the coordinates from
                        // orderModel.
                        deliveryLocation.setText(getResources().getString(R.string.text_view_map));

                        // Set delivery time
                        if (orderModel.getOrder_delivery_end_time() != null && orderModel.getOrder_delivery_start_time() != null) {
                            // Both ends of the window are required, and Helper.getDeliveryTime
                            // formats them into one string.
                            deliveryTime.setText(Helper.getDeliveryTime(orderModel.getOrder_delivery_start_time(), orderModel.getOrder_delivery_end_time()));
                        }

                    } catch (Exception ex) {
                        // Catching Exception also covers runtime failures while filling views, so
                        // a bad payload never stops the progress bar from being hidden below.
                        ex.printStackTrace();
                    }

                    progressBar.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed load shows no message; the screen keeps its layout defaults.
                    progressBar.setVisibility(View.GONE);
                }
            });

            // Adding request to request queue
            stringRequest.setShouldCache(false);
            MyApplication.getInstance(application).getRequestQueue().add(stringRequest);

        } else {
            // When offline, no request is queued and the progress bar is never shown.
            Toast.makeText(this, getResources().getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the completion as a form request. A blocking dialog stays up until either listener
     * dismisses it. On success it opens the next step of the order flow; on failure it shows each
     * server error message.
     */
    private void CompleteShopping(final String orderId, final String riderId) {


        if (Helper.isNetworkAvailable(ShoppingCompleteActivity.this, true)) {

            final ProgressDialog progressDialog = new ProgressDialog(ShoppingCompleteActivity.this, R.style.progress_bar_style);
            // Not cancelable, so the user cannot leave the dialog while the request is pending.
            progressDialog.setCancelable(false);
            progressDialog.show();

            String url = AppGlobalConstant.COMPLETE_SHOPPING_API_URL;

            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try{
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                String message = dataObject.optString("message");

                                // optString gives an empty string when "message" is absent, so a
                                // reply without a message neither shows a notice nor navigates.
                                if(!message.isEmpty()){
                                    Helper.successMessageDisplay(ShoppingCompleteActivity.this, message);

                                    // Rider-shoppers go on to start the delivery,
                                    // everyone else hands the order over
                                    Intent intent;

                                    // The role is read again when the response arrives, not when
                                    // the long press happened.
                                    if(AppGlobalConstant.CURRENT_USER.getRole() == AppGlobalConstant.ACC_TYPE_RIDER_SHOPPER){
                                        intent = new Intent(ShoppingCompleteActivity.this, StartDeliveryActivity.class);

                                    } else {
                                        intent = new Intent(ShoppingCompleteActivity.this, HandoverOrderActivity.class);
                                    }
                                    intent.putExtra("order_id", String.valueOf(orderId));
                                    // This activity is not finished, so going back from the next
                                    // screen returns here.
                                    startActivity(intent);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Placed after the try so the dialog is dismissed even when the reply
                            // fails to parse.
                            progressDialog.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Volley leaves networkResponse null when no HTTP reply was received,
                            // as with timeouts. In that case only the dialog is dismissed.
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse != null && networkResponse.data != null) {
                                String errorString = new String(networkResponse.data);
                                try {
                                    JSONObject jsonObject = new JSONObject(errorString);
                                    // Expects a body like {"error":[{"message":"..."}]}; each
                                    // entry's message is shown in turn.
                                    JSONArray errorArray = jsonObject.getJSONArray("error");

                                    for (int i = 0; i < errorArray.length(); i++) {
                                        JSONObject objectInArray = errorArray.optJSONObject(i);
                                        String message = objectInArray.optString("message");

                                        Helper.errorMessageDisplay(ShoppingCompleteActivity.this, message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs whether or not the error body could be parsed.
                            progressDialog.dismiss();
                        }
                    }
            )
            {
                @Override
                protected HashMap<String, String> getParams()
                {
                    HashMap<String, String>  params = new HashMap<>();
                    params.put("order_id", orderId);
                    params.put("rider_id", riderId);
                    params.put("language_id", Helper.getLanguageId());

                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    // CURRENT_USER was checked for null before CompleteShopping was called from
                    // the long-press handler.
                    params.put("role", String.valueOf(AppGlobalConstant.CURRENT_USER.getRole()));

                    return params;
                }
            };
            MyApplication.getInstance(ShoppingCompleteActivity.this).getRequestQueue().add(postRequest);

        } else {
            // When offline, uses Helper's message display rather than a toast, and no dialog is
            // shown.
            Helper.messageDisplay(ShoppingCompleteActivity.this, getResources().getString(R.string.error_internet_connection));
        }
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the on-screen back button route here, so leaving always
        // goes through the confirmation dialogue.
        goBackConfirmationDialogue(this);
    }
}

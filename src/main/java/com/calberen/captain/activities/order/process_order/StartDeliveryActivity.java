/*
 * Shows a claimed order's details to a rider and lets the rider start its delivery. onCreate binds
 * the views and wires the listeners, then loadOrderDetail fetches the order. That fetch fills the
 * screen and stores orderModel and the contact text, which the map, call and message actions read
 * later. A long press on the start button posts the start request with the current user's id. A
 * non-empty success message then opens MarkDeliveredActivity for the same order id. Back presses
 * go through a confirmation step instead of closing directly.
 */
package com.calberen.captain.activities.order.process_order;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.R;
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

public class StartDeliveryActivity extends CustomActivity {
    ImageButton backBtn;
    MaterialRippleLayout startDeliveryBtn;
    ImageButton callBtn;
    ImageButton messageBtn;

    TextView order;
    TextView orderStatus;
    TextView paymentMethod;
    TextView paymentStatus;
    TextView itemsTotal;
    TextView total;
    TextView customer;
    TextView storeName;
    TextView deliveryLocation;
    TextView deliveryTime;
    TextView orderNotes;
    TextView contact;

    /**
     * Read once from the "order_id" extra and reused for both the detail fetch and the
     * start-delivery request, so both always refer to the same order.
     */
    String orderId;
    /**
     * Stays null until a detail response parses, so the map click checks it before reading any
     * shipping fields.
     */
    OrderModel orderModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tools.setDirections(this);
        setContentView(R.layout.activity_start_delivery);

        //get extras
        orderId = getIntent().getStringExtra("order_id");

        backBtn = (ImageButton) findViewById(R.id.back_btn_start_delivery);
        order = (TextView) findViewById(R.id.order_start_delivery);
        orderStatus = (TextView) findViewById(R.id.order_status_start_delivery);
        paymentMethod = (TextView) findViewById(R.id.payment_method_start_delivery);
        paymentStatus = (TextView) findViewById(R.id.payment_status_start_delivery);
        itemsTotal = (TextView) findViewById(R.id.total_items_start_delivery);
        total = (TextView) findViewById(R.id.total_start_delivery);
        customer = (TextView) findViewById(R.id.customer_start_delivery);
        storeName = (TextView) findViewById(R.id.store_name_start_delivery);
        deliveryLocation = (TextView) findViewById(R.id.delivery_location_start_delivery);
        deliveryTime = (TextView) findViewById(R.id.delivery_time_start_delivery);
        orderNotes = (TextView) findViewById(R.id.order_notes_start_delivery);
        contact = (TextView) findViewById(R.id.contact_start_delivery);
        callBtn = (ImageButton) findViewById(R.id.call_start_delivery);
        messageBtn = (ImageButton) findViewById(R.id.message_start_delivery);
        startDeliveryBtn = (MaterialRippleLayout) findViewById(R.id.start_delivery_btn);

        // Starting delivery needs a long press, not a tap. Nothing happens, with no message, when
        // no user is set. Returning false reports the long press as not consumed.
        startDeliveryBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (AppGlobalConstant.CURRENT_USER != null)
                    StartDelivery(orderId, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()));
                return false;
            }
        });

        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The contact field is filled with the customer phone by the detail response.
                // Until then, or if the phone is empty, the button does nothing.
                if (contact.getText().length() > 0)
                    callTo(contact.getText().toString());
            }
        });

        messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same contact-field guard as the call button, so messaging also waits
                // for the loaded phone number.
                if (contact.getText().length() > 0)
                    sendMessageTo(contact.getText().toString());
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the overridden onBackPressed so the on-screen back button gets the
                // same confirmation as the system back key.
                onBackPressed();
            }
        });

        deliveryLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap before the detail load finishes, or after it failed, is silently ignored.
                if (orderModel != null) {

                    // The address and both coordinates must be non-null, although only the
                    // coordinates and customer details are passed on. The coordinates arrive as
                    // strings and are parsed to doubles below.
                    if (orderModel.getShipping_address_1() != null && orderModel.getOrder_shipping_latitude()
                            != null && orderModel.getOrder_shipping_longitude() != null) {

                        double latitude = Double.parseDouble(orderModel.getOrder_shipping_latitude());
                        double longitude = Double.parseDouble(orderModel.getOrder_shipping_longitude());

                        Intent intent = new Intent(StartDeliveryActivity.this, MapNavigationActivity.class);
                        intent.putExtra("lat", latitude);
                        intent.putExtra("lng", longitude);
                        intent.putExtra("name", orderModel.getOrder_customer_first_name() + " " + orderModel.getOrder_customer_last_name());
                        intent.putExtra("phone", orderModel.getOrder_customer_phone());
                        startActivity(intent);
                    } else {
                        Helper.errorMessageDisplay(StartDeliveryActivity.this, getResources().getString(R.string.text_no_lat_long));
                    }
                }
            }
        });

        // Loading starts only after every listener is attached, so the buttons exist but stay
        // inert until the response arrives.
        loadOrderDetail(orderId);
    }

    /**
     * Fetches one claimed order with a GET request and copies its fields into the views. The
     * inherited progress dialog is shown while the request is in flight and hidden on both success
     * and error.
     */
    private void loadOrderDetail(String order_id) {

        if (Helper.isNetworkAvailable(getApplication(), true)) {

            Application app = getApplication();

            //show progressbar
            m_ProgressDialog.show();

            // The id and the extra parameters are concatenated directly onto the base URL with no
            // separator added. For id 57, the result is the base URL, then "57", then whatever
            // getAdditionalParameters returns.
            String url = AppGlobalConstant.GET_CLAIMED_ORDER_IN_DETAIL_API_URL + order_id + Helper.getAdditionalParameters();

            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Any failure, such as malformed JSON or a missing "data" object, lands in
                        // the catch below. Views set before the failure keep their new values, and
                        // the dialog is still hidden afterwards.
                        JSONObject jsonObject = new JSONObject(response);

                        JSONObject mainObj = jsonObject.getJSONObject("data");
                        // orderModel is assigned before any view is touched, so the map click can
                        // use it even if a later setter throws.
                        orderModel = Converter.jsonObjectToModelClass(mainObj, OrderModel.class);

                        order.setText(String.valueOf(orderModel.getOrder_id()));

                        if (orderModel.getOrder_status_name() != null)
                            orderStatus.setText(orderModel.getOrder_status_name());

                        if (orderModel.getPayment_method() != null)
                            paymentMethod.setText(orderModel.getPayment_method());

                        // Maps status 0 to not paid, 1 to received and 2 to not received. Any
                        // other value leaves the field's existing text unchanged.
                        if (orderModel.getPayment_status() == 0)
                            paymentStatus.setText(getResources().getString(R.string.text_not_paid));
                        else if (orderModel.getPayment_status() == 1)
                            paymentStatus.setText(getResources().getString(R.string.text_received));
                        else if (orderModel.getPayment_status() == 2)
                            paymentStatus.setText(getResources().getString(R.string.text_not_received));

                        itemsTotal.setText(String.valueOf(orderModel.getOrder_product_count()));
                        total.setText(String.valueOf(orderModel.getTotal()));

                        if (orderModel.getOrder_customer_first_name() != null)
                            customer.setText(orderModel.getOrder_customer_first_name());

                        // Appends to whatever the field already holds. If the first name was null,
                        // the last name follows the view's previous text and a space.
                        if (orderModel.getOrder_customer_last_name() != null)
                            customer.setText(customer.getText().toString() + " " + orderModel.getOrder_customer_last_name());

                        if (orderModel.getSeller_name() != null)
                            storeName.setText(orderModel.getSeller_name());

                        // The location field shows a fixed link label rather than the address
                        // itself. The address is reached through the map click.
                        deliveryLocation.setText(getResources().getString(R.string.text_view_map));


                        // Both the start and end times are required; if either is missing, the
                        // field keeps its layout text.
                        if (orderModel.getOrder_delivery_end_time() != null && orderModel.getOrder_delivery_start_time() != null)
                            deliveryTime.setText(Helper.getDeliveryTime(orderModel.getOrder_delivery_start_time(), orderModel.getOrder_delivery_end_time()));

                        orderNotes.setText(orderModel.getComment());
                        contact.setText(orderModel.getOrder_customer_phone());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //dismiss progressbar
                    m_ProgressDialog.hide();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //dismiss progressbar
                    m_ProgressDialog.hide();
                }
            });

            // Caching is turned off so each opening of the screen asks the server for the order's
            // current state.
            request.setShouldCache(false);

            // add it to the queue
            MyApplication.getInstance(app).getRequestQueue().add(request);

        } else {
            // Without a network, only a message is shown; no dialog is opened and no request is
            // queued.
            Helper.messageDisplay(this, this.getResources().getString(R.string.error_internet_connection));
        }

    }

    /**
     * This local dialog shadows the inherited m_ProgressDialog and cannot be cancelled, so it
     * stays up until one of the two listeners below dismisses it.
     */
    private void StartDelivery(final String orderId, final String riderId) {

        if (Helper.isNetworkAvailable(this, true)) {

            //show progressbar
            final ProgressDialog m_ProgressDialog;
            // The style resource and setCancelable(false) keep the rider from dismissing the
            // dialog while the start request is pending.
            m_ProgressDialog = new ProgressDialog(this, R.style.progress_bar_style);
            m_ProgressDialog.setCancelable(false);
            m_ProgressDialog.show();

            // This is a POST to a fixed URL; the order and rider ids travel in the body built by
            // getParams, not in the URL.
            String url = AppGlobalConstant.START_DELIVERY_API_URL;

            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject mainObj = jsonObject.getJSONObject("data");

                        //fetch message
                        String message = mainObj.optString("message");

                        // Only a non-empty "message" inside "data" counts as success. An empty one
                        // just dismisses the dialog and leaves the rider on this screen.
                        if (!message.isEmpty()) {

                            //show success message
                            Helper.successMessageDisplay(StartDeliveryActivity.this, message);

                            //launch next activity
                            Intent intent = new Intent(StartDeliveryActivity.this, MarkDeliveredActivity.class);
                            // This activity is not finished, so it stays in the back stack beneath
                            // MarkDeliveredActivity.
                            intent.putExtra("order_id", orderId);
                            startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //dismiss progressbar
                    m_ProgressDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // The server's error body is parsed only when a response body exists. Failures
                    // without one, such as a timeout, only dismiss the dialog.
                    if (error.networkResponse != null && error.networkResponse.data != null) {

                        NetworkResponse response = error.networkResponse;
                        String errorString = new String(response.data);
                        System.out.println("startdeliveryerror: " + errorString);

                        try {
                            JSONObject jsonObject = new JSONObject(errorString);
                            JSONArray jsonArray = jsonObject.getJSONArray("error");

                            // One error message is displayed per entry in the "error" array, so a
                            // three-entry array shows three messages in order.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject errorObj = jsonArray.optJSONObject(i);
                                // show error
                                Helper.errorMessageDisplay(StartDeliveryActivity.this, errorObj.optString("message"));
                            }
                        } catch (JSONException jsonE) {
                            jsonE.printStackTrace();
                        }
                    }

                    //dismiss progressbar
                    m_ProgressDialog.dismiss();
                }

            }) {

                // Supplies the form fields sent as the POST body. The city and country values are
                // read from the globals when Volley builds the body.
                @Override
                protected HashMap<String, String> getParams() {
                    //Creating parameters
                    HashMap<String, String> params = new HashMap<>();
                    params.put("order_id", orderId);
                    params.put("rider_id", riderId);
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));

                    return params;
                }

            };

            // Caching is disabled so a repeated start request is never answered from a stored
            // response.
            request.setShouldCache(false);

            // add it to the queue
            MyApplication.getInstance(this).getRequestQueue().add(request);

        } else {
            Helper.messageDisplay(this, this.getResources().getString(R.string.error_internet_connection));
        }

    }

    @Override
    public void onBackPressed() {
        // The system back key and the back button both end up here. The default finishing
        // behaviour is replaced by goBackConfirmationDialogue.
        goBackConfirmationDialogue(this);
    }
}

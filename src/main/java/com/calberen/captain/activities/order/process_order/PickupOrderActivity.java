/*
 * Shows a claimed order so the rider can confirm picking it up from the shop. On creation it reads
 * the order id from the launching intent, binds the views and sends a Volley GET for the order
 * details. The parsed OrderModel is kept in a field that the map click and the scan result later
 * read. The pickup button starts a ZXing QR scan, and onActivityResult compares the scanned text
 * with the order's QR code. On a match it POSTs the pickup and, once the server sends a success
 * message, opens StartDeliveryActivity with the same order id.
 */
package com.calberen.captain.activities.order.process_order;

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
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.calberen.captain.R;
import com.calberen.captain.activities.util.BarcodeScanActivity;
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

/**
 * PickupOrderActivity shows the details of claimed delivery in details to confirmed
 * the delivery order will be picking up from shopper(shop)
 */
public class PickupOrderActivity extends CustomActivity {
    /**
     * Receives the order id
     */
    String orderId;

    /**
     * Instantiates loader view
     */
    ProgressBar progressBar;

    /**
     * Instantiates order in details, location, price in details
     */
    OrderModel orderModel;

    /**
     * Instantiates back Button and text
     */
    ImageButton backBtn;
    TextView title;

    /**
     * Instantiates Text views
     */
    TextView order, orderStatus, paymentMethod, paymentStatus, itemsTotal;
    TextView customer, storeName, deliveryTime, deliveryLocation;
    /**
     * Holds the customer's shipping phone once details load; the call and message buttons act only
     * when it has text, so they do nothing before the response arrives.
     */
    TextView contact;

    /** * Instantiates Image buttons */
    ImageButton callBtn;
    ImageButton messageBtn;

    /**
     * Instantiates shopper identity
     */
    TextView shopperId;

    /**
     * Instantiates Material layout
     */
    MaterialRippleLayout pickupOrderBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** Sets direction with respect to locale language */
        Tools.setDirections(this);
        setContentView(R.layout.activity_pickup_order);


        /** Receives the order id */
        Intent intent = getIntent();
        // The caller must supply "order_id"; this one value feeds the title, the detail URL and
        // the pickup request, and is passed on to the next screen.
        orderId = intent.getStringExtra("order_id");

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        /** Sets up back Button and text */
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        title   = (TextView)    findViewById(R.id.title);
        // The title joins the order label and the id, e.g. "Order" and "42" give "Order #42".
        title.setText(getResources().getString(R.string.text_order)+" #"+orderId);

        /** Instantiates Text views */
        order           = (TextView) findViewById(R.id.order);
        orderStatus     = (TextView) findViewById(R.id.order_status);
        paymentMethod   = (TextView) findViewById(R.id.payment_method);
        paymentStatus   = (TextView) findViewById(R.id.payment_status);
        itemsTotal      = (TextView) findViewById(R.id.total_items);

        customer        = (TextView) findViewById(R.id.customer);
        storeName       = (TextView) findViewById(R.id.store_name);
        deliveryLocation    = (TextView) findViewById(R.id.delivery_location);
        deliveryTime    = (TextView) findViewById(R.id.delivery_time);

        // No code here writes this view except the load callback, which clears it to an empty
        // string.
        shopperId       = (TextView) findViewById(R.id.shopper_id);
        contact         = (TextView) findViewById(R.id.contact);

        callBtn         = (ImageButton) findViewById(R.id.call);
        messageBtn      = (ImageButton) findViewById(R.id.message);

        /** Sets up pickup button to scan the shopper's QR code */
        pickupOrderBtn = (MaterialRippleLayout) findViewById(R.id.pickup_order_btn);
        pickupOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IntentIntegrator starts BarcodeScanActivity for a result; the scanned text
                // returns through onActivityResult below.
                IntentIntegrator scanIntegrator = new IntentIntegrator(PickupOrderActivity.this);
                scanIntegrator.setCaptureActivity(BarcodeScanActivity.class);
                scanIntegrator.setPrompt(getResources().getString(R.string.text_scan_qr_from_shopper)+"\n\n\n\n");
                scanIntegrator.initiateScan();
            }
        });

        /** Instantiates Image buttons */
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contact is empty until the detail response sets it, so taps before then are
                // ignored.
                if(contact.getText().length()>0)
                    callTo(contact.getText().toString());
            }
        });
        messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(contact.getText().length()>0)
                    sendMessageTo(contact.getText().toString());
            }
        });


        /** Instantiates Back Button event */
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass's back handling directly rather than going through this
                // activity's own onBackPressed.
                PickupOrderActivity.super.onBackPressed();
            }
        });


        /** Opens map navigation to the delivery location */
        deliveryLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields must be present, including the address line even though it is
                // not passed on; the coordinates arrive as strings and are parsed below.
                if(orderModel!=null && orderModel.getShipping_address_1()!=null && orderModel.getOrder_shipping_latitude()!=null && orderModel.getOrder_shipping_longitude()!=null){

                    double shipping_latitude    = Double.parseDouble(orderModel.getOrder_shipping_latitude());
                    double shipping_longitude   = Double.parseDouble(orderModel.getOrder_shipping_longitude());

                    Intent intent = new Intent(PickupOrderActivity.this, MapNavigationActivity.class);
                    intent.putExtra("lat", shipping_latitude);
                    intent.putExtra("lng", shipping_longitude);
                    // The name is first and last name joined by a space, as stored in the model.
                    intent.putExtra("name", orderModel.getOrder_customer_first_name()+" "+orderModel.getOrder_customer_last_name());
                    intent.putExtra("phone", orderModel.getOrder_customer_phone());
                    startActivity(intent);
                }
            }
        });

        // The fetch is started last so every view is bound before the response callback writes to
        // them.
        loadOrderDetail(orderId);
    }


    /**
     * loadOrderDetail call server acquires the claimed order detail with respective shopper(shop)
     *
     * @param order_id received on page initiation
     */
    private void loadOrderDetail(final String order_id){
        if (Helper.isNetworkAvailable(getApplication(), true)) {
            progressBar.setVisibility(View.VISIBLE);
            final Application application = getApplication();

            // The URL is the base endpoint followed directly by the order id and then the shared
            // extra parameters, e.g. base + "42" + extras.
            String getOrderDetailUrl = AppGlobalConstant.GET_CLAIMED_ORDER_IN_DETAIL_API_URL + order_id + Helper.getAdditionalParameters();
            /** Request a string response from the provided URL. */
            StringRequest getOrderDetailRequest = new StringRequest(Request.Method.GET, getOrderDetailUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        /** Renders order in details */
                        JSONObject jsonObject               = new JSONObject(response);
                        // The reply is expected as {"data": {...}}; a missing "data" object
                        // throws, the catch below logs it, and orderModel keeps its previous
                        // value, which is null on the first load.
                        jsonObject                          = jsonObject.getJSONObject("data");
                        orderModel                          = Converter.jsonObjectToModelClass(jsonObject, OrderModel.class);
                        // getOrder_id is converted with String.valueOf, so the view shows its text
                        // form whatever type the model holds.
                        order.setText(String.valueOf(orderModel.getOrder_id()));
                        if(orderModel.getOrder_status_name()!=null)
                            orderStatus.setText(orderModel.getOrder_status_name());
                        if(orderModel.getPayment_method()!=null)
                            paymentMethod.setText(orderModel.getPayment_method());
                        // Payment status codes map 0 to not paid, 1 to received and 2 to not
                        // received; any other code leaves the view's layout text unchanged.
                        if(orderModel.getPayment_status()==0)
                            paymentStatus.setText(getResources().getString(R.string.text_not_paid));
                        else if(orderModel.getPayment_status()==1)
                            paymentStatus.setText(getResources().getString(R.string.text_received));
                        else if(orderModel.getPayment_status()==2)
                            paymentStatus.setText(getResources().getString(R.string.text_not_received));
                        itemsTotal.setText(String.valueOf(orderModel.getOrder_product_count()));

                        if(orderModel.getOrder_customer_first_name()!=null)
                            customer.setText(orderModel.getOrder_customer_first_name());
                        // The last name, when there is one, is appended after a space, even when
                        // the first name was missing.
                        if(orderModel.getOrder_customer_last_name()!=null)
                            customer.setText(customer.getText().toString()+" "+orderModel.getOrder_customer_last_name());
                        // Each optional field is set only when non-null, so a null leaves the text
                        // from the layout in place.
                        if(orderModel.getSeller_name()!=null)
                            storeName.setText(orderModel.getSeller_name());
                        // The location view shows a fixed "view map" label instead of the address;
                        // tapping it opens navigation using the coordinates checked above.
                        deliveryLocation.setText(getResources().getString(R.string.text_view_map));

                        // The delivery window is shown only when both start and end times exist.
                        if(orderModel.getOrder_delivery_end_time()!=null && orderModel.getOrder_delivery_start_time()!=null)
                            deliveryTime.setText(Helper.getDeliveryTime(orderModel.getOrder_delivery_start_time(), orderModel.getOrder_delivery_end_time()));

                        // The shipping phone becomes the number used by the call and message
                        // buttons.
                        contact.setText(orderModel.getShipping_phone());
                        shopperId.setText("");

                    }catch (final Exception e){
                        e.printStackTrace();
                    }
                    // Runs after the try/catch, so the loader hides even when parsing fails.
                    progressBar.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    // On a network or HTTP error only the loader is hidden; no message is shown
                    // and the views keep their layout text.
                    progressBar.setVisibility(View.GONE);

                }
            });

            // With caching off, each opening of the screen fetches the order's current state from
            // the server.
            getOrderDetailRequest.setShouldCache(false);
            /** Adds the request to the RequestQueue. */
            MyApplication.getInstance(application).getRequestQueue().add(getOrderDetailRequest);
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        /** Retrieves scan result from barcode scanner */
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // parseActivityResult gives null for results that did not come from the scanner, and those
        // fall through to the superclass.
        if (scanningResult != null) {
            /** Receives Scanned result */
            String scan_content = scanningResult.getContents();
            // ZXing returns null contents when the scan is cancelled, so a cancel does nothing.
            if(scan_content!=null){
                // Until the details have loaded there is no QR code to match.
                String qr_code   = orderModel != null ? orderModel.getQrcode() : null;
                // equals against a null qr_code is false, so a scan before the details load shows
                // the mismatch message rather than sending a pickup.
                if(scan_content.equals(qr_code)){
                    // The rider id sent is the id of the signed-in user, not anything read from
                    // the scanned code; without one nothing is sent.
                    if (AppGlobalConstant.CURRENT_USER != null)
                        PickupOrder(orderId, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()));
                } else{
                    /** Displays unmatched code message */
                    Helper.errorMessageDisplay(PickupOrderActivity.this, (getResources().getString(R.string.text_upc_not_matched)));

                }
            }


        }else{
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    /**
     * PickupOrder call server
     */
    private void PickupOrder(final String order_id, final String rider_id){
        if (Helper.isNetworkAvailable(this, true)) {
            // The dialog is not cancelable, so it blocks the screen until one of the listeners
            // below dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(this, R.style.progress_bar_style);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Unlike the detail request, the order id is not put in the URL; it travels in the
            // POST body built by getParams.
            String PICK_UP_API_URL = AppGlobalConstant.ORDER_PICK_UP_API_URL;

            StringRequest apiCallRequest = new StringRequest(Request.Method.POST, PICK_UP_API_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    try {
                        JSONObject jsonObject   = new JSONObject(response);
                        jsonObject              = jsonObject.getJSONObject("data");
                        // optString returns an empty string when "message" is absent, so only a
                        // non-empty message counts as success.
                        String message          = jsonObject.optString("message");
                        if(!message.isEmpty()){
                            Helper.successMessageDisplay(PickupOrderActivity.this, message);

                            /** On successful pickup pass the order to the next page */
                            Intent intent = new Intent(PickupOrderActivity.this, StartDeliveryActivity.class);
                            // The order id goes to StartDeliveryActivity; this activity is not
                            // finished, so it stays in the back stack behind the next screen.
                            intent.putExtra("order_id", String.valueOf(order_id));
                            startActivity(intent);
                        }

                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog is not cancelable, so every listener path has to dismiss it; here
                    // it runs after the try/catch so a JSONException still clears it.
                    progressDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    // networkResponse is set only when the server replied with an error status.
                    NetworkResponse response = error.networkResponse;

                    // networkResponse is null when no reply arrived at all, such as a timeout;
                    // then only the dialog is dismissed and no message is shown.
                    if (response != null && response.data != null) {
                        System.out.println("orderpickuperror: " + new String(response.data));
                        String jsonError = new String(response.data);
                        try {
                            // The error body is expected as {"error":[{"message":...}, ...]}; each
                            // entry is shown as its own error message, and a body in another shape
                            // is only logged.
                            JSONArray errorMessageArray = new JSONObject(jsonError).getJSONArray("error");
                            for (int i = 0; i < errorMessageArray.length(); i++) {
                                JSONObject errorObject = errorMessageArray.optJSONObject(i);
                                Helper.errorMessageDisplay(PickupOrderActivity.this, errorObject.optString("message"));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() {
                    HashMap<String, String> MyData = new HashMap<String, String>();
                    MyData.put("order_id",      order_id);
                    MyData.put("rider_id",      rider_id);
                    // Language, city and country code come from shared helpers and globals rather
                    // than from the order.
                    MyData.put("language_id",   Helper.getLanguageId());
                    MyData.put("city_id",       String.valueOf(AppGlobalConstant.CITY_ID));
                    MyData.put("country_code",  String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    MyData.put("role", String.valueOf(AppGlobalConstant.CURRENT_USER.getRole()));
                    return MyData;
                }
            };
            // The request goes on the application-wide queue from MyApplication, the same queue
            // used by the detail load.
            MyApplication.getInstance(this).getRequestQueue().add(apiCallRequest);
        }else {
            // Offline, the pickup is not attempted and no dialog is shown; the rider can scan
            // again once connected.
            Helper.messageDisplay(PickupOrderActivity.this, getResources().getString(R.string.error_internet_connection));
        }
    }

}

/*
 * Shows a claimed order for handover: it fetches the order named by the "order_id" extra, fills
 * the summary views and renders the order's qrcode string as a QR image. The call and message
 * buttons act on whatever phone number the load placed in the contact view, so they do nothing
 * until a non-empty number is shown. Back presses, including the on-screen back button, go to a
 * confirmation dialog. A nested OneSignal handler opens ShoppedSuccessfullyActivity when a
 * picked-up notification arrives.
 */
package com.calberen.captain.activities.order.shopping_order;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.calberen.captain.R;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.models.OrderModel;
import com.calberen.captain.utils.Converter;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONObject;

public class HandoverOrderActivity extends CustomActivity {

    ImageButton backBtn;
    TextView title;

    TextView order;
    TextView orderStatus;
    TextView paymentMethod;
    TextView paymentStatus;
    TextView itemsTotal;
    TextView total;

    TextView customer;
    TextView storeName;
    TextView contact;
    ImageButton callBtn;
    ImageButton messageBtn;
    ImageView qrCodeImageView;

    String orderId;
    ProgressBar progressBar;

    /**
     * Set only by a successful loadOrderDetail response; null before that.
     */
    OrderModel orderModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tools.setDirections(HandoverOrderActivity.this);
        setContentView(R.layout.activity_handover_order);
        orderId = getIntent().getStringExtra("order_id");

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        title = (TextView) findViewById(R.id.title);
        order = (TextView) findViewById(R.id.order);
        orderStatus = (TextView) findViewById(R.id.order_status);
        paymentMethod = (TextView) findViewById(R.id.payment_method);
        paymentStatus = (TextView) findViewById(R.id.payment_status);
        itemsTotal = (TextView) findViewById(R.id.total_items);
        total = (TextView) findViewById(R.id.total);
        customer = (TextView) findViewById(R.id.customer);
        storeName = (TextView) findViewById(R.id.store_name);
        contact = (TextView) findViewById(R.id.contact);
        callBtn = (ImageButton) findViewById(R.id.call);
        messageBtn = (ImageButton) findViewById(R.id.message);
        qrCodeImageView = (ImageView) findViewById(R.id.barcode_image);


        // Returning false leaves the long press unconsumed, so the view's default handling still
        // runs.
        qrCodeImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the number from the contact view, not from orderModel, so nothing happens
                // before the order has loaded a phone number.
                if (contact.getText().length() > 0) {
                    callTo(contact.getText().toString());
                }
            }
        });

        messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contact.getText().length() > 0) {
                    sendMessageTo(contact.getText().toString());
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through the overridden onBackPressed below, so the on-screen button also
                // asks for confirmation.
                HandoverOrderActivity.this.onBackPressed();
            }
        });

        loadOrderDetail(orderId);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behavior; leaving the screen depends on
        // goBackConfirmationDialogue.
        goBackConfirmationDialogue(HandoverOrderActivity.this);
    }


    /**
     * Fetches the claimed order's detail and writes it into the views. Fields that come back null
     * keep what the layout showed, except the phone number, which is set whatever its value.
     */
    private void loadOrderDetail(String orderId) {
        if (Helper.isNetworkAvailable(getApplication(), true)) {
            Application application = getApplication();
            progressBar.setVisibility(View.VISIBLE);

            // create and send order detail request
            String url = AppGlobalConstant.GET_CLAIMED_ORDER_IN_DETAIL_API_URL + orderId + Helper.getAdditionalParameters();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject dataJson = new JSONObject(response).getJSONObject("data");
                        orderModel = Converter
                                .jsonObjectToModelClass(dataJson, OrderModel.class);

                        order.setText(String.valueOf(orderModel.getOrder_id()));
                        if (orderModel.getQrcode() != null) {
                            // QRGen encodes the qrcode string into a bitmap; without a qrcode the
                            // image view keeps its layout content.
                            Bitmap bitmap = QRCode.from(orderModel.getQrcode()).bitmap();
                            qrCodeImageView.setImageBitmap(bitmap);
                        }
                        if (orderModel.getOrder_status_name() != null) {
                            orderStatus.setText(orderModel.getOrder_status_name());
                        }
                        if (orderModel.getPayment_method() != null) {
                            paymentMethod.setText(orderModel.getPayment_method());
                        }
                        // Payment status 0 means not paid, 1 received and 2 not received; any
                        // other value leaves the text unchanged.
                        if (orderModel.getPayment_status() == 0) {
                            paymentStatus.setText(getResources().getString(R.string.text_not_paid));
                        } else if (orderModel.getPayment_status() == 1) {
                            paymentStatus.setText(getResources().getString(R.string.text_received));
                        } else if (orderModel.getPayment_status() == 2) {
                            paymentStatus.setText(getResources().getString(R.string.text_not_received));
                        }

                        itemsTotal.setText(String.valueOf(orderModel.getOrder_product_count()));
                        total.setText(String.valueOf(orderModel.getTotal()));

                        if (orderModel.getOrder_customer_first_name() != null) {
                            customer.setText(orderModel.getOrder_customer_first_name());
                        }
                        // The last name, when there is one, is appended after a space, whether or
                        // not a first name was set.
                        if (orderModel.getOrder_customer_last_name() != null) {
                            customer.setText(customer.getText().toString() + " " + orderModel.getOrder_customer_last_name());
                        }

                        if (orderModel.getSeller_name() != null) {
                            storeName.setText(orderModel.getSeller_name());
                        }

                        contact.setText(orderModel.getOrder_customer_phone());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors only hide the spinner; no message is shown and the views stay as laid
                    // out.
                    progressBar.setVisibility(View.GONE);
                }
            });
            stringRequest.setShouldCache(false);
            final RequestQueue requestQueue = MyApplication.getInstance(application).getRequestQueue();
            requestQueue.add(stringRequest);
        } else {
            // Offline, only a toast shows and no request is made.
            Toast.makeText(HandoverOrderActivity.this, getResources().getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }



    // notification handling
    public static class MyNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
        /**
         * An Application context rather than an Activity, which is why the intent below needs
         * FLAG_ACTIVITY_NEW_TASK.
         */
        Application context;

        public MyNotificationReceivedHandler(Application context) {
            this.context = context;
        }

        @Override /* gets called when a app notification is received. */
        public void notificationReceived(OSNotification notification) {
            // additionalData holds the custom JSON sent with the notification and is null when
            // none was sent.
            JSONObject data = notification.payload.additionalData;
            if (data != null) {
                String customKey = data.optString("customkey", null);
                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);

                // picked up notification
                if (data.optInt("notification_id") == AppGlobalConstant.NOTIFICATION_ID_PICKED_UP) {
                    int rider_id = data.optInt("rider_id");

                    int order_id = data.optInt("order_id");
                    Intent intent = new Intent(context, ShoppedSuccessfullyActivity.class);
                    // The rider id travels as a string extra; a missing rider_id becomes "0"
                    // through optInt.
                    intent.putExtra("rider_id", String.valueOf(rider_id));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
    }
}

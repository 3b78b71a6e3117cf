/*
 * Shows the full detail of one claimed order and lets the rider start shopping for it, call or
 * message the customer, open the delivery map, or cancel it. onCreate binds every view and then
 * calls loadOrderDetail, whose GET response fills the orderModel field and the text views; later
 * actions read that field or the contact text. Start shopping and cancel each POST form parameters
 * built from the order id, the current user's id and global city, country and language values.
 * Their error listeners share one pattern: the body is parsed as a JSON "error" array and each
 * message is shown.
 */
package com.calberen.captain.activities.order;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.R;
import com.calberen.captain.activities.order.process_order.OrderCanceledActivity;
import com.calberen.captain.activities.order.shopping_order.OrderDetailActivity;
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
 * Every field is assigned in onCreate except orderModel, which stays null until a detail response
 * has been parsed.
 */
public class ViewOrderActivity extends CustomActivity {

    /**
     * Read once from the "order_id" intent extra; used in the title, the detail URL and both POST
     * bodies.
     */
    String orderId;
    /**
     * Assigned only in the detail success listener. The map click checks it for null, and start
     * shopping passes its value at the time of the response on to OrderDetailActivity.
     */
    OrderModel orderModel;
    ProgressBar progressBar;
    ImageButton backBtn;
    ImageButton callBtn;
    ImageButton messageBtn;
    /**
     * A text view used as a button that opens the cancellation dialog.
     */
    TextView cancelOrder;

    /**
     * Reacts only to a long press, so a plain tap on it does nothing.
     */
    MaterialRippleLayout startShoppingBtn;

    TextView title;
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
     * Directions are set before setContentView so the inflated layout picks up the chosen layout
     * direction; the detail request is started last, once every listener it feeds is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set the direction
        Tools.setDirections(this);

        setContentView(R.layout.activity_view_order);

        orderId = getIntent().getStringExtra("order_id");

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        backBtn = (ImageButton) findViewById(R.id.back_btn_view_order);

        title = (TextView) findViewById(R.id.title_view_order);
        // Shows the order id before any network data arrives, for example "Order #1024" when the
        // extra is "1024".
        title.setText(getResources().getString(R.string.text_order) + " #" + orderId);

        order = (TextView) findViewById(R.id.order_view_order);

        orderStatus = (TextView) findViewById(R.id.order_status_view_order);

        paymentMethod = (TextView) findViewById(R.id.payment_method_view_order);

        paymentStatus = (TextView) findViewById(R.id.payment_status_view_order);

        itemsTotal = (TextView) findViewById(R.id.total_items_view_order);

        total = (TextView) findViewById(R.id.total_view_order);

        customer = (TextView) findViewById(R.id.customer_view_order);

        storeName = (TextView) findViewById(R.id.store_name_view_order);

        deliveryLocation = (TextView) findViewById(R.id.delivery_location_view_order);

        deliveryTime = (TextView) findViewById(R.id.delivery_time_view_order);

        orderNotes = (TextView) findViewById(R.id.order_notes_view_order);

        contact = (TextView) findViewById(R.id.contact_view_order);

        callBtn = (ImageButton) findViewById(R.id.call_view_order);

        messageBtn = (ImageButton) findViewById(R.id.message_view_order);

        startShoppingBtn = (MaterialRippleLayout) findViewById(R.id.start_shopping_btb_view_order);

        cancelOrder = (TextView) findViewById(R.id.cancel_order_textview);
        cancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrderConfirmationDialogue(ViewOrderActivity.this);
            }
        });

        // Returning false leaves the long press unconsumed. Without a logged-in user nothing is
        // sent.
        startShoppingBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                    if (AppGlobalConstant.CURRENT_USER != null) {
                        StartShopping(orderId, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()));
                    }
                return false;
            }
        });

        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact view holds the customer phone only after a successful detail load,
                // so before that both buttons do nothing.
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
                // Calls the superclass back handling directly, skipping any onBackPressed override
                // in this class or CustomActivity.
                ViewOrderActivity.super.onBackPressed();
            }
        });

        deliveryLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four values must be present; the coordinate strings must also parse as
                // doubles, because only null is checked here.
                if (orderModel != null && orderModel.getShipping_address_1() != null &&
                        orderModel.getOrder_shipping_latitude() != null && orderModel.getOrder_shipping_longitude() != null) {
                    double lat = Double.parseDouble(orderModel.getOrder_shipping_latitude());
                    double lng = Double.parseDouble(orderModel.getOrder_shipping_longitude());

                    Intent i = new Intent(ViewOrderActivity.this, MapNavigationActivity.class);
                    i.putExtra("lat", lat);
                    i.putExtra("lng", lng);
                    // With a null first or last name the concatenation puts the text "null" in the
                    // passed name.
                    i.putExtra("name", orderModel.getOrder_customer_first_name() + " " + orderModel.getOrder_customer_last_name());
                    i.putExtra("phone", orderModel.getOrder_customer_phone());
                    startActivity(i);
                }
            }
        });


        // Runs once per creation of the activity; nothing reloads the order after a cancel or
        // start.
        loadOrderDetail(orderId);
    }

    /**
     * GET request for one claimed order. Passing true to isNetworkAvailable is the same flag as in
     * the other requests; when it reports no network, a short toast is shown and nothing is
     * fetched.
     */
    private void loadOrderDetail(String orderId) {
        //check if the internet is available
        if (Helper.isNetworkAvailable(getApplication(), true)) {
            // The application context is passed to MyApplication.getInstance, while the listeners
            // still write to this activity's views.
            Application context = getApplication();

            // Shown here and hidden in both listeners, so it disappears whether the request
            // succeeds, fails or its body cannot be parsed.
            progressBar.setVisibility(View.VISIBLE);

            // url linking
            String url = AppGlobalConstant.GET_CLAIMED_ORDER_IN_DETAIL_API_URL + orderId + Helper.getAdditionalParameters();

            // set the request
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Any exception, including a missing "data" key or a failed
                            // conversion, is only logged; the views keep their layout text and the
                            // spinner is still hidden below.
                            try {
                                // create json object of response
                                JSONObject jsonObject = new JSONObject(response);
                                jsonObject = jsonObject.getJSONObject("data");

                                // The "data" object is mapped onto OrderModel by Converter, and
                                // the result is stored in the field for the map and start shopping
                                // actions.
                                orderModel = Converter.jsonObjectToModelClass(jsonObject, OrderModel.class);

                                order.setText(String.valueOf(orderModel.getOrder_id()));

                                if (orderModel.getOrder_status_name() != null) {
                                    orderStatus.setText(orderModel.getOrder_status_name());
                                }

                                if (orderModel.getPayment_method() != null) {
                                    paymentMethod.setText(orderModel.getPayment_method());
                                }

                                // Only the codes 0, 1 and 2 map to a label; any other value leaves
                                // the view unchanged.
                                if (orderModel.getPayment_status() == 0) {
                                    paymentStatus.setText(getResources().getString(R.string.text_not_paid));
                                } else if (orderModel.getPayment_status() == 1) {
                                    paymentStatus.setText(getResources().getString(R.string.text_received));
                                } else if (orderModel.getPayment_status() == 2) {
                                    paymentStatus.setText(getResources().getString(R.string.text_not_received));
                                }
                                itemsTotal.setText(String.valueOf(orderModel.getOrder_product_count()));

                                total.setText(String.valueOf(orderModel.getTotal()));

                                // The last name is appended to whatever the view already holds, so
                                // "Ann" and "Lee" give "Ann Lee", while a null first name leaves
                                // the layout text in front.
                                if (orderModel.getOrder_customer_first_name() != null) {
                                    customer.setText(orderModel.getOrder_customer_first_name());
                                }
                                if (orderModel.getOrder_customer_last_name() != null) {
                                    customer.setText(customer.getText().toString() + " " + orderModel.getOrder_customer_last_name());
                                }

                                if (orderModel.getSeller_name() != null) {
                                    storeName.setText(orderModel.getSeller_name());
                                }

                                // Always set on success; a tap on this text opens the map only
                                // when coordinates are present.
                                deliveryLocation.setText(getResources().getString(R.string.text_view_map));

                                // Both times are needed; Helper.getDeliveryTime formats the pair
                                // into one string.
                                if (orderModel.getOrder_delivery_end_time() != null && orderModel.getOrder_delivery_start_time() != null) {
                                    deliveryTime.setText(Helper.getDeliveryTime(orderModel.getOrder_delivery_start_time(), orderModel.getOrder_delivery_end_time()));
                                }


                                // Unlike the fields above, these two are set without a null check.
                                orderNotes.setText(orderModel.getComment());

                                contact.setText(orderModel.getOrder_customer_phone());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            progressBar.setVisibility(View.GONE);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            // Caching is turned off so each opening of the screen fetches fresh order data.
            stringRequest.setShouldCache(false);
            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);
        } else {
            Toast.makeText(ViewOrderActivity.this, getResources().getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * POST that marks the order as being shopped by the given rider. On success with a non-empty
     * message it shows the message, decrements the global MY_ORDERS_COUNT and opens
     * OrderDetailActivity with the loaded model.
     */
    private void StartShopping(final String orderId, final String riderId) {
        //check if the internet is available
        if (Helper.isNetworkAvailable(ViewOrderActivity.this, true)) {

            // Not cancelable, so the screen stays blocked until either the success or the error
            // listener dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(ViewOrderActivity.this, R.style.progress_bar_style);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // url linking
            String url =  AppGlobalConstant.START_SHOPPING_API_URL;

            // set the request
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // create json object of responseString
                                JSONObject jsonObject = new JSONObject(response);
                                // A missing "data" object throws JSONException, which is caught
                                // below, so the dialog is still dismissed.
                                jsonObject = jsonObject.getJSONObject("data");

                                String message = jsonObject.optString("message");

                                // An empty or absent message is not treated as success: no counter
                                // change and no navigation, only the dialog is closed.
                                if (!message.isEmpty()) {
                                    Helper.successMessageDisplay(ViewOrderActivity.this, message);

                                    // Shared global counter, lowered once for each successful
                                    // response.
                                    AppGlobalConstant.MY_ORDERS_COUNT--;

                                    Intent intent = new Intent(ViewOrderActivity.this, OrderDetailActivity.class);
                                    // The model comes from the detail request; if that request has
                                    // not finished, the field is still null at this point.
                                    intent.putExtra("order", orderModel);

                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Reached after both a success and a parse failure, so the
                            // non-cancelable dialog always closes once a response arrives.
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error body is read as {"error":[{"message":...}]}, and each message is
                    // shown separately. Without a response body, such as on a timeout, only the
                    // dialog is dismissed.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        // Decoded with the platform default charset.
                        String errorMessage = new String(networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(errorMessage);
                            JSONArray errorJsonArray = jsonObject.getJSONArray("error");
                            // For an array of two entries, two separate error messages are shown
                            // one after the other.
                            for (int i = 0; i < errorJsonArray.length(); i++) {
                                JSONObject errorJsonObject = errorJsonArray.optJSONObject(i);
                                Helper.errorMessageDisplay(ViewOrderActivity.this, errorJsonObject.optString("message"));
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }

                    progressDialog.dismiss();
                }
            }) {
                // Volley sends these pairs as a form-encoded POST body. The values are read when
                // the request is built for sending, so the global city, country and language are
                // taken at that moment.
                @Override
                protected HashMap<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("order_id", orderId);
                    params.put("rider_id", riderId);
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    return params;
                }
            };
            MyApplication.getInstance(ViewOrderActivity.this).getRequestQueue().add(stringRequest);
        } else {
            Helper.messageDisplay(ViewOrderActivity.this, getResources().getString(R.string.error_internet_connection));
        }
    }


    /**
     * Builds and shows a dialog that asks for a reason and an optional comment. Only the confirm
     * button sends the cancellation, and only when a user is logged in.
     */
    public void cancelOrderConfirmationDialogue(final Context context) {
        final Dialog dialog = new Dialog(context);
        // The title feature must be removed before setContentView, or the window keeps a title
        // bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Arabic and Urdu use right-to-left layout; every other language value gets left-to-right.
        if (AppGlobalConstant.LANGUAGE.compareTo("ar") == 0 || AppGlobalConstant.LANGUAGE.compareTo("ur") == 0) {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        dialog.setContentView(R.layout.dialog_cancel_order);
        // Touches outside do not close the dialog, so it ends only through its confirm or cancel
        // buttons or the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A copy of the current window attributes with only the size changed to wrap the content;
        // it is applied after show below.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // A one-element array lets the anonymous listener write a value that the confirm handler
        // later reads. If no radio button is chosen, the reason stays CHANGED_MY_MIND.
        final int reasonStatusId[] = {AppGlobalConstant.CHANGED_MY_MIND};

        // comments
        final TextView comment = (TextView) dialog.findViewById(R.id.comments_dialog_cancel_order);

        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_dialog_cancel_order);
        // Each id is checked on its own; an id matching none of the three keeps the previous
        // reason.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.radio_changed_mind) {
                    reasonStatusId[0] = AppGlobalConstant.CHANGED_MY_MIND;
                }
                if (id == R.id.radio_emergency_situation) {
                    reasonStatusId[0] = AppGlobalConstant.I_HAVE_AN_EMERGENCY_SITUATION;
                }
                if (id == R.id.radio_items_not_available) {
                    reasonStatusId[0] = AppGlobalConstant.ORDER_ITEMS_ARE_NOT_AVAILABLE;
                }
            }
        });

        // confirm button
        dialog.findViewById(R.id.btn_confirm_dialog_cancel_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty comment box sends an empty string rather than leaving the parameter
                // out.
                String commentsText = "";
                if (comment.getText().length() > 0)
                    commentsText = comment.getText().toString();
                // As with the long press, nothing is sent without a current user.
                if (AppGlobalConstant.CURRENT_USER != null)
                    CancelOrderApi(orderId, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), String.valueOf(reasonStatusId[0]), commentsText);
                // The dialog closes at once; the progress bar and the result messages come from
                // CancelOrderApi.
                dialog.dismiss();
            }
        });

        // cancel button
        dialog.findViewById(R.id.btn_cancel_dialog_cancel_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows a toast; no request is made and the order is left as it was.
                Toast.makeText(context, getResources().getString(R.string.text_canceled), Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });


        dialog.show();

        // Applying the size after show lets it take effect on the window that is now displayed.
        dialog.getWindow().setAttributes(wmlp);
    }

    /**
     * POST that cancels the order for the rider with a reason id and comments. A non-empty
     * response message leads to OrderCanceledActivity. Without a network, the method does nothing
     * further after the isNetworkAvailable call.
     */
    private void CancelOrderApi(final String orderId, final String riderId, final String reasonStatusId, final String comments) {
        //check if the internet is available
        if (Helper.isNetworkAvailable(getApplication(), true)) {
            // Used for the request queue, the error messages and the intent; the activity itself
            // is still needed to start the next screen.
            final Context context = getApplication();

            // The same spinner as the detail load, hidden by both listeners below.
            progressBar.setVisibility(View.VISIBLE);

            // url linking
            String url = AppGlobalConstant.CANCEL_ORDER_API_URL;

            // set the request
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // create json object of responseString
                                JSONObject jsonObject = new JSONObject(response);
                                jsonObject = jsonObject.getJSONObject("data");

                                String message = jsonObject.optString("message");

                                // As in start shopping, only a non-empty message counts as
                                // success; otherwise the rider stays on this screen.
                                if (!message.isEmpty()) {
                                    Helper.successMessageDisplay(ViewOrderActivity.this, message);

                                    Intent intent = new Intent(context, OrderCanceledActivity.class);

                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            progressBar.setVisibility(View.GONE);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // The error body has the same {"error":[{"message":...}]} shape as in start
                    // shopping; without a body, only the spinner is hidden.
                    if (networkResponse != null && networkResponse.data != null) {
                        String errorMessage = new String(networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(errorMessage);
                            JSONArray errorJsonArray = jsonObject.getJSONArray("error");
                            for (int i = 0; i < errorJsonArray.length(); i++) {
                                JSONObject errorJsonObject = errorJsonArray.optJSONObject(i);
                                Helper.errorMessageDisplay(context, errorJsonObject.optString("message"));
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }

                    progressBar.setVisibility(View.GONE);
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("order_id", orderId);
                    params.put("rider_id", riderId);
                    // The reason is sent as the decimal string of the selected constant, for
                    // example String.valueOf(reasonStatusId[0]) from the dialog.
                    params.put("reason_status_id", reasonStatusId);
                    params.put("comments", comments);
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    return params;
                }
            };
            // Caching is turned off for this request as well.
            stringRequest.setShouldCache(false);
            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);
        }
    }
}

/*
 * Reads the order id and date extras, sets the title and date straight away, then makes a single
 * GET for the order and fills the remaining text views from the parsed OrderModel. The progress
 * dialog is shown before the request and hidden by whichever listener runs. Errors from the server
 * come back as a list of messages, and each one is shown. Nothing reloads after that one request.
 */
package com.calberen.captain.activities.order_history;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.calberen.captain.R;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.models.OrderModel;
import com.calberen.captain.utils.Converter;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one past order, from the "order_id" (int) and "date" (yyyy-MM-dd) extras of the history
 * list. The order itself is read from the claimed-order detail endpoint, which answers for any
 * order the user has held.
 */
public class OrderHistoryDetailActivity extends CustomActivity {
    int orderId;
    ImageButton backBtn;
    /**
     * Only title and date are set in onCreate; the others keep their layout text until the reply
     * is parsed.
     */
    TextView title, orderNo, date, status, storeName, customer, address, totalItems, total, paymentMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_order_history_detail);

        // Defaults to 0 when the extra is absent; the title then reads "#0" and the request asks
        // for order 0.
        orderId = getIntent().getIntExtra("order_id", 0);

        backBtn = findViewById(R.id.back_btn_order_history_detail);
        title = findViewById(R.id.title_order_history_detail);
        orderNo = findViewById(R.id.order_no_order_history_detail);
        date = findViewById(R.id.date_order_history_detail);
        status = findViewById(R.id.status_order_history_detail);
        storeName = findViewById(R.id.store_name_order_history_detail);
        customer = findViewById(R.id.customer_order_history_detail);
        address = findViewById(R.id.address_order_history_detail);
        totalItems = findViewById(R.id.total_items_order_history_detail);
        total = findViewById(R.id.total_order_history_detail);
        paymentMethod = findViewById(R.id.payment_method_order_history_detail);

        // Built from the id alone so it shows before the network reply, e.g. id 52 gives the
        // text_order string followed by " #52".
        title.setText(getString(R.string.text_order) + " #" + orderId);
        // The date extra is passed to the format string as received, with no parsing or
        // reformatting.
        date.setText(getString(R.string.order_history_detail_date, getIntent().getStringExtra("date")));

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderHistoryDetailActivity.super.onBackPressed();
            }
        });

        // Called after the back listener is set, so the user can leave while the request is
        // pending.
        loadOrderDetail();
    }

    /**
     * Fetches the order and fills the fields; error messages from the server are shown.
     */
    private void loadOrderDetail() {
        // Offline, no request is made and the fields keep their layout text.
        if (Helper.isNetworkAvailable(OrderHistoryDetailActivity.this, true)) {
            final Context context = OrderHistoryDetailActivity.this;
            m_ProgressDialog.show();

            // A GET has no body, so everything travels in the URL: base address, then the id (52
            // gives "…52"), then Helper's extra parameters.
            String url = AppGlobalConstant.GET_CLAIMED_ORDER_IN_DETAIL_API_URL + orderId + Helper.getAdditionalParameters();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The "data" object of the reply is mapped onto OrderModel by
                                // Converter.
                                OrderModel order = Converter.jsonObjectToModelClass(new JSONObject(response).getJSONObject("data"), OrderModel.class);
                                orderNo.setText(getString(R.string.text_order_no) + " " + order.getOrder_id());
                                status.setText(getString(R.string.order_history_detail_status, order.getOrder_status_name()));
                                storeName.setText(getString(R.string.order_history_detail_store, order.getSeller_name()));
                                // First and last name are joined with a single space.
                                customer.setText(getString(R.string.order_history_detail_customer,
                                        order.getOrder_customer_first_name() + " " + order.getOrder_customer_last_name()));
                                address.setText(getString(R.string.order_history_detail_address, order.getShipping_address_1()));
                                totalItems.setText(getString(R.string.order_history_detail_items, String.valueOf(order.getOrder_product_count())));
                                // Amount and currency code are joined with a space, e.g. a total
                                // of 12.5 is shown as "12.5" followed by a space and the code.
                                total.setText(getString(R.string.order_history_detail_total, order.getTotal() + " " + order.getCurrency_code()));
                                paymentMethod.setText(getString(R.string.order_history_detail_payment_method, order.getPayment_method()));
                            } catch (JSONException e) {
                                // A parse failure leaves the fields set before it as they are and
                                // the rest at their layout text.
                                e.printStackTrace();
                            }
                            // Reached whether parsing succeeded or not, so the dialog never stays
                            // up after a reply.
                            m_ProgressDialog.hide();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Without a body, such as on a timeout, no message is shown and only the
                    // dialog is hidden.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            JSONArray errorArray = new JSONObject(new String(error.networkResponse.data)).getJSONArray("error");
                            for (int i = 0; i < errorArray.length(); i++) {
                                Helper.errorMessageDisplay(context, errorArray.optJSONObject(i).optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    m_ProgressDialog.hide();
                }
            });
            // No caching, so reopening the screen always fetches the current state of the order.
            stringRequest.setShouldCache(false);
            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);
        }
    }
}

/*
 * Last step of receipt entry: the rider types the receipt total, which must equal the order total
 * before the receipt number, the total and the image file are uploaded as a multipart POST. The
 * order, receipt path and receipt number arrive as extras from ReceiptNumberActivity. Any
 * non-empty text enables the next button, and the amount check runs on click. A passing check plus
 * a logged-in user leads to UploadReceipt. When the server sends a success message, the local
 * order status is changed and ShoppingCompleteActivity opens with the order id. m_ProgressDialog
 * is shown for the request and hidden in both callbacks.
 */
package com.calberen.captain.activities.order.shopping_order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.R;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.models.OrderModel;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptTotalActivity extends CustomActivity {

    TextView currency, totaPriceField;
    ImageButton backBtn;
    MaterialRippleLayout nextBtn;

    OrderModel order;
    String receiptUri;
    String receiptNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_receipt_total);

        order = (OrderModel) getIntent().getSerializableExtra("order");
        receiptUri = getIntent().getStringExtra("receipt_uri");
        receiptNumber = getIntent().getStringExtra("receipt_number");

        backBtn = findViewById(R.id.back_btn_receipt_total);
        totaPriceField = findViewById(R.id.total_price_receipt_total);
        currency = findViewById(R.id.currency_receipt_total);
        nextBtn = (MaterialRippleLayout) findViewById(R.id.btn_next_receipt_total);

        nextBtn.setEnabled(false);

        // Labels the amount with the order's currency, or with the app default when the order has
        // none.
        if (order.getCurrency_code() != null) {
            currency.setText(order.getCurrency_code());
        } else {
            currency.setText(AppGlobalConstant.DEFAULT_CURRENCY);
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent when the amount does not match or CURRENT_USER is null; in the
                // second case no message is shown either.
                if (isEnterAmountEqualToCustomerPaid(totaPriceField.getText().toString())) {
                    if (AppGlobalConstant.CURRENT_USER != null) {
                        UploadReceipt(
                                String.valueOf(order.getOrder_id()),
                                String.valueOf(AppGlobalConstant.CURRENT_USER.getId()),
                                receiptNumber,
                                totaPriceField.getText().toString(),
                                receiptUri
                        );
                    }
                }


            }
        });

        //        Listener for text change in total price field
        totaPriceField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only emptiness is checked here; whether the text is a number equal to the order
                // total is decided on click.
                if (charSequence.length() > 0) {
                    nextBtn.setEnabled(true);
                    nextBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    nextBtn.setEnabled(false);
                    nextBtn.setBackgroundColor(getResources().getColor(R.color.grey_30));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

//    Upload receipt file to server
    private void UploadReceipt(
            final String orderId,
            final String riderId,
            final String receiptNumber,
            final String total,
            final String receiptPath) {

        // Without a connection, only an error message is shown and no request is made.
        if (Helper.isNetworkAvailable(this, true)) {

            m_ProgressDialog.show();

            final Context context = this;
            String url = AppGlobalConstant.UPLOAD_ORDER_RECEIPT_API_URL;
            SimpleMultiPartRequest request = new SimpleMultiPartRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // A reply without a "data" object throws JSONException, which is printed,
                        // and the dialog is still hidden below.
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        String message = jsonData.optString("message");

                        // An empty or missing message leaves the rider on this screen with the
                        // dialog hidden.
                        if (!message.isEmpty()) {
                            Helper.successMessageDisplay(context, message);

                            // The updated order replaces the field, but only its id is passed on
                            // to ShoppingCompleteActivity.
                            order = Helper.changeOrderStatus(order, AppGlobalConstant.STATUS_CODE_ORDER_RECEIPT_UPLOADED);
                            Intent intent = new Intent(ReceiptTotalActivity.this, ShoppingCompleteActivity.class);
                            intent.putExtra("order_id", String.valueOf(order.getOrder_id()));
                            startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    m_ProgressDialog.hide();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse response = error.networkResponse;
                    // Errors with no body, such as a timeout, only hide the dialog.
                    if (response != null && response.data != null) {
                        String errorString = new String(response.data);
                        try {
                            JSONObject jsonObject = new JSONObject(errorString);
                            JSONArray jsonError = jsonObject.getJSONArray("error");
                            // Each entry of the server's "error" array is shown twice: once
                            // through Helper.errorMessageDisplay and once as a toast.
                            for (int i = 0; i < jsonError.length(); i++) {
                                JSONObject jsonObj = jsonError.optJSONObject(i);
                                Helper.errorMessageDisplay(context, jsonObj.optString("message"));
                                Toast.makeText(context, jsonObj.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                    m_ProgressDialog.hide();
                }
            });

            // These names are the form keys the server reads; city and country come from global
            // constants, not from the order.
            request.addStringParam("order_id", orderId);
            request.addStringParam("rider_id", riderId);
            request.addStringParam("receipt_number", receiptNumber);
            request.addStringParam("total", total);
            request.addStringParam("language_id", Helper.getLanguageId());
            request.addStringParam("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
            request.addStringParam("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
            // The image at receiptPath is attached as the "receipt" part.
            request.addFile("receipt", receiptPath);

            // Streaming mode, so the whole request isn't kept in memory
            request.setFixedStreamingMode(true);
            request.setShouldCache(false);
            // No retries, so a timeout doesn't send the request again
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));

            // Queued on the app-wide request queue; with the policy above, the single attempt
            // waits up to 60000 ms.
            MyApplication.getInstance(this).getRequestQueue().add(request);

        } else {
            Helper.messageDisplay(this, getResources().getString(R.string.error_internet_connection));
        }
    }

//    Validate entered amount for Rider
    private boolean isEnterAmountEqualToCustomerPaid(String amount) {

        DecimalFormat df = new DecimalFormat("0.#");
        double enteredAmount;
        try {
            enteredAmount = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            // A lone "." or a comma is no amount, so it cannot match either.
            Helper.errorMessageDisplay(this, getResources().getString(R.string.text_price_not_matched));
            return false;
        }
        df.format(enteredAmount);
        double customerTotalPaid = order.getTotal();
        df.format(customerTotalPaid);

        // Compares the parsed entry to order.getTotal() with exact double equality. For a total of
        // 12.5, "12.5" and "12.50" both parse to 12.5 and pass, while "12.49" shows the
        // price_not_matched message and returns false.
        if (enteredAmount == customerTotalPaid) {
            return true;
        }
        Helper.errorMessageDisplay(this, getResources().getString(R.string.text_price_not_matched));
        return false;

    }

}

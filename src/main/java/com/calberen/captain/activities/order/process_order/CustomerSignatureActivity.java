/*
 * Collects the customer's signature on a pad and sends it in a multipart POST that marks the order
 * as delivered. Confirm becomes enabled when the pad reports a signature and is disabled again
 * when the pad is cleared. On click, the signature bitmap is saved through PathUtil and the
 * resulting path is passed to MarkAsDelivered. A non-empty server message opens
 * CustomerDoorActivity with the same order, which makes this the step before the door photo. This
 * class extends AppCompatActivity and does not override Back.
 */
package com.calberen.captain.activities.order.process_order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.calberen.captain.R;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.models.OrderModel;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.PathUtil;
import com.calberen.captain.utils.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSignatureActivity extends AppCompatActivity {


    SignaturePad mSignaturePad;
    ImageButton backBtn;
    TextView clear;
    MaterialRippleLayout confrimBtn;
    /**
     * Read from the "order" extra and forwarded unchanged to CustomerDoorActivity after a
     * successful request.
     */
    OrderModel order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tools.setDirections(this);
        setContentView(R.layout.activity_customer_signature);


        //Get variables from intent---------------------------------
        order = (OrderModel) getIntent().getSerializableExtra("order");

        //Link the UI fields--------------------------------------
        backBtn = (ImageButton) findViewById(R.id.back_btn_customer_signature);
        confrimBtn = (MaterialRippleLayout) findViewById(R.id.btn_confirm_customer_signature);
        clear = (TextView) findViewById(R.id.clear_signature);


        //Set computable properties------
        confrimBtn.setEnabled(false);


        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {
                // Enables Confirm with the primary colour once a stroke is recorded.
                confrimBtn.setEnabled(true);
                confrimBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }

            @Override
            public void onClear() {
                // Returns Confirm to its disabled grey state whenever the pad reports it has been
                // cleared.
                confrimBtn.setEnabled(false);
                confrimBtn.setBackgroundColor(getResources().getColor(R.color.grey_30));
            }
        });


        //Button Listeners---------------------------------------
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignaturePad.clear();
            }
        });


        confrimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks the pad itself as well as the button state; an empty pad only shows a
                // toast and sends nothing.
                if (mSignaturePad.isEmpty()) {
                    Toast.makeText(CustomerSignatureActivity.this, getResources().getString(R.string.text_customer_signature_needed), Toast.LENGTH_SHORT).show();
                } else {
                    // The bitmap is written to a file first, because the request attaches the
                    // signature by file path.
                    String signPath = PathUtil.saveAndGetPath(CustomerSignatureActivity.this,mSignaturePad.getSignatureBitmap());
                    if (AppGlobalConstant.CURRENT_USER!=null){
                        // Payment received is sent as the literal "1" from this screen, and
                        // nothing is sent unless a user is logged in.
                        MarkAsDelivered(String.valueOf(order.getOrder_id()),String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), "1" , signPath);
                    }
                }
            }
        });

    }


    /**
     * Posts the order id, rider id, payment flag, the signature file and the language, city and
     * country code. The progress dialog is not cancelable and is dismissed by both listeners. When
     * offline, errorDisplay shows the internet message and no request is queued.
     */
    private void MarkAsDelivered(final String orderId , final String riderId , final String paymentReceived, String signature) {

        if (Helper.isNetworkAvailable(this,true)) {

            //Show Progress Dialog------------
            final ProgressDialog progressDialog = new ProgressDialog(this, R.style.progress_bar_style);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Send Order Details---------------------------------
            String uploadUrl = AppGlobalConstant.MARK_ORDER_AS_DELIVERED_API_URL;

            SimpleMultiPartRequest request = new SimpleMultiPartRequest(Request.Method.POST, uploadUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            System.out.println("signatureResponse" + response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                String message = jsonObject.getJSONObject("data").optString("message");

                                // An empty or absent message keeps the user on this screen. A
                                // reply with no "data" object throws JSONException, which the
                                // catch handles before the dialog is dismissed.
                                if (!message.isEmpty()) {

                                    Helper.successMessageDisplay(CustomerSignatureActivity.this, message);
                                    Intent intent = new Intent(CustomerSignatureActivity.this, CustomerDoorActivity.class);
                                    intent.putExtra("order", order);
                                    CustomerSignatureActivity.this.startActivity(intent);

                                }


                            } catch (JSONException e) {
                                // JSON error
                                e.printStackTrace();
                            }


                            // Runs after the try block, so the dialog closes whether or not the
                            // response parsed.
                            progressDialog.dismiss();
                        }
                    },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {


                    // To extract the message so that we can show it to the end user--

                    NetworkResponse response = error.networkResponse;

                    System.out.println("error" + response);

                    // A body-less error, such as a timeout, only closes the dialog. Every entry in
                    // "error" is shown separately.
                    if (response != null && response.data != null) {

                        String json = new String(response.data);

                                System.out.println("err" + json);

                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONArray jsonArray = jsonObject.getJSONArray("error");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                Helper.errorMessageDisplay(CustomerSignatureActivity.this, object.optString("message"));

                            }

                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                    }

                    progressDialog.dismiss();
                }
            });

            // Add string params
            request.addStringParam("order_id", orderId);
            request.addStringParam("rider_id", riderId);
            request.addStringParam("payement_received", paymentReceived);
            // The path from PathUtil is attached as a file part named signature_image.
            request.addFile("signature_image", signature);
            request.addStringParam("language_id", Helper.getLanguageId());
            request.addStringParam("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
            request.addStringParam("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));


            // forces multipart entity to not be chunked
            request.setFixedStreamingMode(true);
            // Disable caching for this request
            request.setShouldCache(false);

            // Adding request to request queue
            MyApplication.getInstance(this).getRequestQueue().add(request);

        } else {

            Helper.errorDisplay(this, getResources().getString(R.string.error_internet_connection));
        }


    }
}

/*
 * Photographs the customer's door for an order and uploads the photo with the customer and rider
 * ids as a multipart POST. onCreate reads the order from the "order" extra, wires the buttons and
 * builds the camera. The picture button starts the camera, and onActivityResult stores the saved
 * bitmap path in doorPath; only then is Next enabled. Next calls UploadCustomerDoor, and a
 * non-empty server message opens DeliveredSuccessfullyActivity with the order id. Both the header
 * back button and the system Back key go through goBackConfirmationDialogue instead of finishing
 * directly.
 */
package com.calberen.captain.activities.order.process_order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.mindorks.paracamera.Camera;
import com.calberen.captain.R;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.models.OrderModel;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDoorActivity extends CustomActivity  {

    MaterialRippleLayout nextBtn;
    ImageButton takePictureBtn;
    ImageButton backBtn;
    LinearLayout takePictureLayout;
    LinearLayout goodToGoLayout;
    /**
     * Order passed in by CustomerSignatureActivity under the "order" extra; its order id and
     * customer id feed the upload.
     */
    OrderModel order;
    /**
     * Built at the end of onCreate; the picture button reads it only when clicked, after onCreate
     * has finished.
     */
    Camera camera;
    /**
     * File path of the captured door photo, null until onActivityResult receives a bitmap; it is
     * sent as the door_image file part.
     */
    String doorPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_customer_door);


        //Get variables from intent---------------------------------
        order = (OrderModel) getIntent().getSerializableExtra("order");

        //Link the UI fields--------------------------------------------------
        takePictureBtn = (ImageButton) findViewById(R.id.btn_take_picture_customer_door);
        nextBtn = (MaterialRippleLayout)findViewById(R.id.btn_next_customer_door);
        backBtn = (ImageButton) findViewById(R.id.back_btn_customer_door);
        takePictureLayout = (LinearLayout) findViewById(R.id.take_pictur_layout_customer_door);
        goodToGoLayout = (LinearLayout) findViewById(R.id.layout_good_to_go_customer_door);


        // Only onActivityResult turns this on, and only after doorPath has been set, so Next
        // cannot start an upload before a photo exists.
        nextBtn.setEnabled(false);

        //Button Listeners---------------------------------------
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no logged-in user there is no rider id to send, so the click does nothing.
                if (AppGlobalConstant.CURRENT_USER!=null){
                    UploadCustomerDoor(String.valueOf(order.getOrder_id()),String.valueOf(order.getOrder_customer_id()),String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), doorPath );
                }

            }
        });

        takePictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from starting the camera is only printed, and the screen stays in
                // its photo-prompt state.
                try {
                    camera.takePicture();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });



        // Request code 1 is handed to the camera library for the photo intent. Images are stored
        // as JPEG in a directory named after the app plus "/receipt", with compression set to 70
        // and the height scaled toward 1000 px.
        camera = new Camera.Builder()
                .resetToCorrectOrientation(true)// it will rotate the camera bitmap to the correct orientation from meta data
                .setTakePhotoRequestCode(1)
                .setDirectory(getResources().getString(R.string.app_name) + "/receipt")
                .setImageFormat("jpeg")
                .setCompression(70)
                .setImageHeight(1000)// it will try to achieve this height as close as possible maintaining the aspect ratio;
                .build(this);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes are ignored; if the camera produced no bitmap, the
        // layouts and the disabled Next button stay unchanged.
        if (requestCode == Camera.REQUEST_TAKE_PHOTO) {

            if (camera.getCameraBitmap() != null) {

                doorPath = camera.getCameraBitmapPath();

                // Swaps the photo prompt for the confirmation layout, then enables Next and gives
                // it the primary colour in place of its disabled look.
                takePictureLayout.setVisibility(View.GONE);
                goodToGoLayout.setVisibility(View.VISIBLE);

                nextBtn.setEnabled(true);
                nextBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            }
        }

    }


    /**
     * Sends customer_id, rider_id, the door_image file and the language, city and country code.
     * orderId is not a request field; it is only forwarded to DeliveredSuccessfullyActivity on
     * success. When offline, only a message is shown and nothing is queued.
     */
    private void UploadCustomerDoor(final String orderId, final String customerId,  final String riderId, String doorImage) {

        if (Helper.isNetworkAvailable(this, true)) {

            //Show Progress Dialog------------
            final ProgressDialog progressDialog = new ProgressDialog(this, R.style.progress_bar_style);
            // Not cancelable, so Next cannot be pressed again while the upload runs. Both the
            // success and the error listener dismiss it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Send door image---------------------------------
            String uploadUrl = AppGlobalConstant.UPLOAD_CUSTOMER_DOOR_API_URL;

            SimpleMultiPartRequest request = new SimpleMultiPartRequest(Request.Method.POST, uploadUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                String message = jsonObject.getJSONObject("data").optString("message");

                                // A missing or empty message means no navigation. A response
                                // without a "data" object throws JSONException, which is caught,
                                // so the dialog is still dismissed.
                                if (!message.isEmpty()) {

                                    Helper.successMessageDisplay(CustomerDoorActivity.this, message);
                                    Intent intent = new Intent(CustomerDoorActivity.this, DeliveredSuccessfullyActivity.class);
                                    intent.putExtra("order_id", orderId);
                                    CustomerDoorActivity.this.startActivity(intent);

                                }


                            } catch (JSONException e) {
                                // JSON error
                                e.printStackTrace();
                            }


                            // Sits after the try block, so the dialog closes on success, on an
                            // empty message and on a parse failure alike.
                            progressDialog.dismiss();
                        }
                    },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {


                    // To extract the message so that we can show it to the end user--

                    NetworkResponse response = error.networkResponse;

                    // Errors without a body, such as timeouts, only close the dialog. Each entry
                    // of the "error" array is shown as its own message, so two entries give two
                    // messages.
                    if (response != null && response.data != null) {

                        // Decoded with the platform default charset.
                        String json = new String(response.data);

                        System.out.println("customerdoorerror: " + json);

                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONArray jsonArray = jsonObject.getJSONArray("error");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                Helper.errorMessageDisplay(CustomerDoorActivity.this, object.optString("message"));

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
            request.addStringParam("customer_id", customerId);
            request.addStringParam("rider_id", riderId);
            // The path recorded in onActivityResult is attached as a file part, not as a string
            // field.
            request.addFile("door_image", doorImage);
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

            // The offline branch never shows the progress dialog, so there is nothing to dismiss
            // here.
            Helper.messageDisplay(this, getResources().getString(R.string.error_internet_connection));
        }


    }

    @Override
    public void onBackPressed() {
        // Overrides system Back so that leaving this step goes through the inherited confirmation
        // dialog, the same path the header back button takes.
        goBackConfirmationDialogue(this);
    }
}

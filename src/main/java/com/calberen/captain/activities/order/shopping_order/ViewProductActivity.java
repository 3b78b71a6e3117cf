/*
 * Shows one order's products as swipeable detail pages and lets the rider confirm a product by
 * scanning its barcode and counting it. The pager opens at the "position" extra. The title reads
 * "Item N of M", where M is the size of whichever OrderDetailActivity list matches that activity's
 * selected tab (all, found or not found). A scan result that reaches onActivityResult is checked
 * against the SKU of the product at the static productPosition. A mismatch opens a warning dialog
 * that can rescan. A match opens a quantity dialog whose confirm button posts a mark-as-found
 * request through MarkAsFound, and on success the activity closes.
 */
package com.calberen.captain.activities.order.shopping_order;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.calberen.captain.R;
import com.calberen.captain.activities.util.BarcodeScanActivity;
import com.calberen.captain.adapters.ProductDetailViewPagerAdapter;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.models.ProductModel;
import com.calberen.captain.utils.Converter;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewProductActivity extends AppCompatActivity {

    /**
     * Static, so after each onCreate it points to the adapter of the newest instance of this
     * activity.
     */
    public static ProductDetailViewPagerAdapter detailProductsViewPagerAdapter;
    ImageButton backBtn;
    ImageButton arrowLeft;
    ImageButton arrowRight;
    /**
     * Static and reassigned in onCreate, so it refers to the title of the newest instance.
     */
    public static TextView titleViewProduct;
    ViewPager viewPager;
    /**
     * Index into the OrderDetailActivity list chosen by the selected tab; onActivityResult reads
     * it to pick the product whose SKU the scan must match.
     */
    public static int productPosition;
    /**
     * When true at onResume, the activity clears it and closes itself; clearing first makes the
     * close happen once per set.
     */
    public static boolean goBack = false;
    String UPC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(ViewProductActivity.this);
        setContentView(R.layout.activity_view_product);

        backBtn = (ImageButton) findViewById(R.id.back_btn_view_product);
        arrowLeft = (ImageButton) findViewById(R.id.arrow_left_view_product);
        arrowRight = (ImageButton) findViewById(R.id.arrow_right_view_product);
        titleViewProduct = (TextView) findViewById(R.id.title_view_product);
        viewPager = (ViewPager) findViewById(R.id.viewpager_view_product);

        Intent intent = getIntent();
        // Defaults to page 0 when the extra is absent.
        int position = intent.getIntExtra("position", 0);

        detailProductsViewPagerAdapter = new ProductDetailViewPagerAdapter(getSupportFragmentManager());
        // Both callbacks pass a 0-based page index, so the title is 1-based; page 0 shows "Item 1
        // of M". onPageScrolled also fires mid-swipe with the leftmost visible page, so the title
        // can change before a page settles.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
                refreshTitle(position + 1);
            }

            @Override
            public void onPageSelected(int position) {
                refreshTitle(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(detailProductsViewPagerAdapter);
        viewPager.setCurrentItem(position);

        Tools.setViewPagerDirection(viewPager);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls AppCompatActivity's back handling directly, which closes this screen.
                ViewProductActivity.super.onBackPressed();
            }
        });

        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page back; the ViewPager keeps the requested index within its page
                // range, so pressing at the first page does not move it.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so whatever sets goBack is acted on the next
        // time this screen resumes.
        if (goBack) {
            goBack = false;
            super.onBackPressed();
        }
    }

    /**
     * Takes a 1-based position. The list for the selected tab gives the total: tab 0 uses all
     * products, tab 1 uses found products and any other tab uses not-found products. Example:
     * position 3 on tab 1 with 5 found products gives the item and of strings around "3" and "5".
     * It needs OrderDetailActivity's static tabLayout and lists to be set up.
     */
    void refreshTitle(int position) {
        if (OrderDetailActivity.tabLayout.getSelectedTabPosition() == 0) {
            titleViewProduct.setText(getResources().getString(R.string.text_item) + " " + (position) +
                    " " + getResources().getString(R.string.text_of) + " " + OrderDetailActivity.allProductArrayList.size());
        } else if (OrderDetailActivity.tabLayout.getSelectedTabPosition() == 1) {
            titleViewProduct.setText(getResources().getString(R.string.text_item) + " " + (position) +
                    " " + getResources().getString(R.string.text_of) + " " + OrderDetailActivity.foundProductArrayList.size());
        } else {
            titleViewProduct.setText(getResources().getString(R.string.text_item) + " " + (position) +
                    " " + getResources().getString(R.string.text_of) + " " + OrderDetailActivity.notFoundProductArrayList.size());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null for request codes that are not from the ZXing scanner, and those are passed
        // to super below.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        // A non-null result with null contents means the user backed out of the scanner.
        if (scanResult != null) {
            //we have a result
            if (scanResult.getContents() == null)
                Toast.makeText(this, getResources().getString(R.string.text_canceled), Toast.LENGTH_LONG).show();
            else {
                ProductModel productModel;
                // Same tab-to-list mapping as refreshTitle; productPosition must be a valid index
                // in that list, or get throws IndexOutOfBoundsException.
                if (OrderDetailActivity.tabLayout.getSelectedTabPosition() == 0) {
                    productModel = (OrderDetailActivity.allProductArrayList.get(productPosition));
                } else if (OrderDetailActivity.tabLayout.getSelectedTabPosition() == 1) {
                    productModel = (OrderDetailActivity.foundProductArrayList.get(productPosition));
                } else {
                    productModel = (OrderDetailActivity.notFoundProductArrayList.get(productPosition));
                }
                String scanContent = scanResult.getContents();
                // Exact, case-sensitive match against the SKU; a product with no SKU always counts
                // as a mismatch.
                if (productModel.getProduct_sku() == null || scanContent.compareTo(productModel.getProduct_sku()) != 0) {
                    showUpcWarningDialogue(ViewProductActivity.this);
                } else {
                    showQuantityDialogue(this, productModel);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * The counter starts at 1, and confirm is enabled only while it equals the product's quantity.
     * Example: quantity 3, press plus twice to reach 3 and confirm enables; press plus again to
     * reach 4 and it disables. With quantity 1 it is enabled at once.
     */
    public void showQuantityDialogue(final Context context, final ProductModel product) {
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set layout direction
        if (AppGlobalConstant.LANGUAGE.compareTo("ar") == 0 || AppGlobalConstant.LANGUAGE.compareTo("ur") == 0) {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);  // in right to left
        } else {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);  // in left to right
        }
        dialog.setContentView(R.layout.dialog_quantity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // These wrap-content attributes are prepared now but applied only after show() at the end.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // A one-element array so the anonymous click listeners can change the count, since
        // captured locals must be effectively final.
        final int[] qty = {1};

        // With a null product the dialog still shows, but with default views and no listeners, so
        // nothing can be sent.
        if (product != null) {
            final TextView priceView, descriptionView, sizeView, quantity;
            final ImageView imageView;

            priceView = (TextView) dialog.findViewById(R.id.price_dialogue_quantity);
            descriptionView = (TextView) dialog.findViewById(R.id.description_dialogue_quantity);
            sizeView = (TextView) dialog.findViewById(R.id.size_dialogue_quantity);
            quantity = (TextView) dialog.findViewById(R.id.quantity_dialogue_quantity);
            imageView = (ImageView) dialog.findViewById(R.id.image_dialogue_quantity);

            // Keeps at most two decimals: a price of "3.456" shows as 3.46 and "12.5" stays 12.5.
            // Float.parseFloat throws NumberFormatException on a non-numeric price.
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);

            // The currency code, or the default currency, goes first; the formatted price is then
            // appended after a space.
            if (product.getCurrency_code() != null) {
                priceView.setText(product.getCurrency_code());
            } else {
                priceView.setText(AppGlobalConstant.DEFAULT_CURRENCY);
            }
            if (product.getProduct_price() != null) {
                priceView.setText(priceView.getText().toString() + " " + df.format(Float.parseFloat(product.getProduct_price())));
            }
            if (product.getProduct_name() != null) {
                // Prefixes the ordered quantity, e.g. quantity 2 gives "2x " before the name.
                descriptionView.setText(product.getProduct_quantity() + "x " + product.getProduct_name());
            }
            if (product.getProduct_weight() != null) {
                sizeView.setText(product.getProduct_weight());
            }
            if (product.getProduct_image() != null) {
                // The image path is appended directly to the product domain to form the URL.
                Picasso.get().load(AppGlobalConstant.PRODUCT_DOMAIN + product.getProduct_image()).into(imageView);
            }

            dialog.findViewById(R.id.bt_close_dialogue_quantity).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing shows the same canceled toast as backing out of the scanner.
                    Toast.makeText(context, ViewProductActivity.this.getResources().getString(R.string.text_canceled), Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            });

            final MaterialRippleLayout confirmBtn = (MaterialRippleLayout) dialog.findViewById(R.id.btn_confrim_dialogue_quantity);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is built and sent only while a user is signed in; the dialog is
                    // dismissed either way.
                    if (AppGlobalConstant.CURRENT_USER != null) {
                        ArrayList<ProductModel> productModels = new ArrayList<>();
                        // This changes the status on the shared product object itself, so the
                        // in-memory model reads as found before the server answers.
                        product.setProduct_status(AppGlobalConstant.STATUS_CODE_PRODUCT_FOUND);
                        productModels.add(product);
                        JSONArray productJson = Converter.getProcutsJson(productModels);
                        JSONObject body = new JSONObject();
                        // A JSONException is only printed, so a partly filled body is still sent.
                        try {
                            body.put("order_id", product.getProduct_order_id());
                            body.put("rider_id", AppGlobalConstant.CURRENT_USER.getId());
                            body.put("products", productJson);
                            body.put("city_id", AppGlobalConstant.CITY_ID);
                            body.put("language_id", Integer.parseInt(Helper.getLanguageId()));
                            body.put("country_code", AppGlobalConstant.COUNTRY_CODE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MarkAsFound(body, product);
                    }
                    dialog.dismiss();
                }
            });


            // The initial confirm state follows the same rule as the plus and minus handlers.
            quantity.setText(String.valueOf(qty[0]));
            if (qty[0] == product.getProduct_quantity()) {
                confirmBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                confirmBtn.setEnabled(true);
            } else {
                confirmBtn.setBackgroundColor(getResources().getColor(R.color.grey_30));
                confirmBtn.setEnabled(false);
            }

            dialog.findViewById(R.id.btn_add_dialogue_quantity).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qty[0]++;
                    quantity.setText(String.valueOf(qty[0]));
                    if (qty[0] == product.getProduct_quantity()) {
                        confirmBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        confirmBtn.setEnabled(true);
                    } else {
                        confirmBtn.setBackgroundColor(getResources().getColor(R.color.grey_30));
                        confirmBtn.setEnabled(false);
                    }
                }
            });
            dialog.findViewById(R.id.btn_minus_dialogue_quantity).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The counter never drops below 1, so a product quantity below 1 can never
                    // enable confirm.
                    if (qty[0] != 1) {
                        qty[0]--;
                    }
                    quantity.setText(String.valueOf(qty[0]));
                    if (qty[0] == product.getProduct_quantity()) {
                        confirmBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        confirmBtn.setEnabled(true);
                    } else {
                        confirmBtn.setBackgroundColor(getResources().getColor(R.color.grey_30));
                        confirmBtn.setEnabled(false);
                    }
                }
            });
        }

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * "Try again" starts a new ZXing scan with the app's own capture activity. Its result comes
     * back to onActivityResult, so a mismatch can loop through this dialog until the scan matches
     * or the user cancels.
     */
    public void showUpcWarningDialogue(final Context context) {
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_upc_warning);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.findViewById(R.id.btn_try_again_dialogue_upc_warning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //instantiate ZXing integration class
                IntentIntegrator scanIntegrator = new IntentIntegrator(ViewProductActivity.this);
                //start scanning
                scanIntegrator.setCaptureActivity(BarcodeScanActivity.class);
                scanIntegrator.setPrompt(ViewProductActivity.this.getResources().getString(R.string.text_barcode_description) + "\n\n\n\n");
                scanIntegrator.initiateScan();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel_dialogue_upc_warning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Sends the body only when Helper reports a network; otherwise it shows a connection message
     * and sends nothing. During the request a non-cancelable progress dialog blocks input, and
     * both callbacks dismiss it. Volley delivers the callbacks on the main thread, so they can
     * touch views.
     */
    private void MarkAsFound(JSONObject body, ProductModel product) {
        if (Helper.isNetworkAvailable(this, true)) {
            final ProgressDialog m_ProgressDialog = new ProgressDialog(this, R.style.progress_bar_style);

            m_ProgressDialog.setCancelable(false);
            m_ProgressDialog.show();
            final Context context = this;
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, AppGlobalConstant.MARK_AS_FOUND_API_URL, body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("response", response.toString());
                            // Success is judged only by a non-empty "message" field; optString
                            // gives "" when the field is absent, so a response without it leaves
                            // the screen open.
                            if (!response.optString("message").isEmpty()) {
                                Helper.successMessageDisplay(context, ViewProductActivity.this.getResources().getString(R.string.text_item_found));
                                // Status is updated through Helper and the screen closes; the
                                // progress dialog is dismissed afterwards in either case.
                                Helper.changeProductStatus(context, product, AppGlobalConstant.STATUS_CODE_PRODUCT_FOUND);
                                ViewProductActivity.super.onBackPressed();
                            }
                            m_ProgressDialog.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse networkResponse = error.networkResponse;
                            // Failures without a response body, such as timeouts or no connection,
                            // show no message. Only the progress dialog is closed.
                            if (networkResponse != null && networkResponse.data != null) {
                                // Decodes the error body with the platform default charset; it is
                                // read as an object whose "error" array holds objects, and each
                                // one's "message" is shown.
                                String result = new String(networkResponse.data);
                                JSONArray errors;
                                try {
                                    JSONObject response = new JSONObject(result);
                                    errors = response.getJSONArray("error");
                                    for (int i = 0; i < errors.length(); i++) {
                                        JSONObject jsonObject = errors.optJSONObject(i);
                                        Helper.errorMessageDisplay(context, jsonObject.optString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            m_ProgressDialog.dismiss();
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Only the content type is set; the request sends no other headers.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            // Queued on the application-wide Volley queue held by MyApplication.
            MyApplication.getInstance(this).getRequestQueue().add(request);
        } else {
            Helper.messageDisplay(this, getResources().getString(R.string.error_internet_connection));
        }
    }
}

/*
 * Lets a user find a catalog product by typed search or by barcode scan and add it, with a chosen
 * quantity, to the order whose id arrives in the "order_id" intent extra. A text search fills a
 * list through SearchedProductsAdapter, and tapping a row opens the quantity dialog. A scan goes
 * through the ZXing scanner and onActivityResult to a barcode lookup that opens the same dialog
 * directly. Confirming the dialog posts the product to the add-product endpoint; on success the
 * screen sets OrderDetailActivity.refreshItems and closes. Each network call shows the inherited
 * m_ProgressDialog and hides it in both its success and error callbacks.
 */
package com.calberen.captain.activities.order.shopping_order;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.calberen.captain.R;
import com.calberen.captain.activities.util.BarcodeScanActivity;
import com.calberen.captain.adapters.SearchedProductsAdapter;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.models.ProductModel;
import com.calberen.captain.utils.Converter;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddProductActivity extends CustomActivity {

    ImageButton scanBtn;
    ImageButton backBtn;
    TextView searchField;
    TextView searchBtn;
    ListView listView;
    TextView noResults;

    /**
     * The adapter wraps this same list instance, so each search clears and fills
     * searchedProductsArraylist in place and then calls notifyDataSetChanged instead of replacing
     * the list.
     */
    SearchedProductsAdapter searchedProductsAdapter;
    ArrayList<ProductModel> searchedProductsArraylist;

    /**
     * Id of the order being edited, read once in onCreate from the "order_id" extra and sent as
     * order_id when a product is added; it stays null if the extra is missing.
     */
    String orderId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tools.setDirections(AddProductActivity.this);
        setContentView(R.layout.activity_add_product);
        orderId = getIntent().getStringExtra("order_id");


        scanBtn = (ImageButton) findViewById(R.id.scan_btn_add_product);
        backBtn = (ImageButton) findViewById(R.id.back_btn_add_product);

        searchField = (TextView) findViewById(R.id.search_field_add_product);
        searchBtn = (TextView) findViewById(R.id.search_btn_add_product);
        listView = (ListView) findViewById(R.id.listview_add_product);
        noResults = (TextView) findViewById(R.id.no_results_add_product);


        searchedProductsArraylist = new ArrayList<>();
        searchedProductsAdapter = new SearchedProductsAdapter(AddProductActivity.this, searchedProductsArraylist);
        listView.setAdapter(searchedProductsAdapter);

        // The clicked position indexes the backing list directly, which matches the rows because
        // the adapter and the activity share the same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showQuantityDialogueSimple(AddProductActivity.this, searchedProductsArraylist.get(position));
            }
        });

        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the scan with the app's own BarcodeScanActivity as the capture screen;
                // the scanned value comes back through onActivityResult, not here. The trailing
                // newlines add blank space after the prompt text.
                IntentIntegrator integrator = new IntentIntegrator(AddProductActivity.this);
                integrator.setCaptureActivity(BarcodeScanActivity.class);
                integrator.setPrompt(AddProductActivity.this.getResources().getString(R.string.text_barcode_description)
                        + "\n\n\n\n");
                integrator.initiateScan();
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field sends no request, so the previous results stay on screen because
                // clearing happens only inside SearchProducts.
                if (searchField.getText().length() > 0) {
                    // Passes seller id "33", which SearchProducts both sends in the query and
                    // stamps on every returned product.
                    SearchProducts("50", "0", searchField.getText().toString(), "33");
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes straight to the superclass back handling to leave the screen without adding
                // anything.
                AddProductActivity.super.onBackPressed();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those fall through to super. A cancelled scan gives a non-null result with null contents
        // and is dropped silently.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            if (scanningResult.getContents() != null) {
                SearchWithUPC(scanningResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    /**
     * Clears the current results before checking connectivity, so an offline search still empties
     * the list and then only shows the connection error. The query carries the URI-encoded text,
     * the seller id, a fixed start=0&end=300 range, device_id 0 and the current language id.
     */
    public void SearchProducts(final String limit, final String start, final String search, final String seller_id) {
        searchedProductsArraylist.clear();
        searchedProductsAdapter.notifyDataSetChanged();
        if (Helper.isNetworkAvailable(getApplication(), true)) {
            Application application = getApplication();

            // Shown before the request is queued and hidden at the end of both callbacks below.
            m_ProgressDialog.show();

            // create and send search request
            String url = AppGlobalConstant.OPEN_CART_SEARCH_URL
                    + Uri.encode(search) + "&seller_id=" + seller_id + "&start=0&end=300&device_id=" + "0" + "&language_id=" + Helper.getLanguageId();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The response is an array of arrays, and only the first object of each
                        // inner array is read as a product, so [[{a}],[{b}]] adds two products.
                        JSONArray responseJson = new JSONArray(response);
                        for (int i = 0; i < responseJson.length(); i++) {
                            final JSONArray jsonArray = responseJson.getJSONArray(i);
                            final JSONObject jsonObject = jsonArray.getJSONObject(0);

                            ProductModel productModel = Converter
                                    .jsonObjectToModelClass(jsonObject, ProductModel.class);
                            // Stamps the queried seller id onto each product, because
                            // AddProductToOrder later sends it as seller_id.
                            productModel.setSeller_id(seller_id);
                            searchedProductsArraylist.add(productModel);

                            // Notifying inside the loop redraws the list after each added row.
                            searchedProductsAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        // A parse failure partway through stops the loop but keeps the products
                        // already added, and the empty-state and dialog handling below still runs.
                        e.printStackTrace();
                    }
                    if (searchedProductsArraylist.isEmpty()) {
                        noResults.setVisibility(View.VISIBLE);
                    } else {
                        noResults.setVisibility(View.GONE);
                    }
                    m_ProgressDialog.hide();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The list was cleared before the request, so a failed search normally ends
                    // with the no-results text visible.
                    if (searchedProductsArraylist.isEmpty()) {
                        noResults.setVisibility(View.VISIBLE);
                    } else {
                        noResults.setVisibility(View.GONE);
                    }
                    m_ProgressDialog.hide();
                }
            });
            // Turns off Volley's response cache so each search goes to the server.
            stringRequest.setShouldCache(false);
            final RequestQueue requestQueue = MyApplication.getInstance(application).getRequestQueue();
            requestQueue.add(stringRequest);

        } else {
            Helper.messageDisplay(AddProductActivity.this, getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * Looks up a scanned barcode and, if the server returns a product, opens the quantity dialog
     * at once without touching the search list. It appends Helper.getAdditionalParameters to the
     * URL and uses errorDisplay for the offline message.
     */
    private void SearchWithUPC(String barcode) {
        if (Helper.isNetworkAvailable(AddProductActivity.this, true)) {

            m_ProgressDialog.show();

            String url = AppGlobalConstant.BARCODE_SCAN_API_URL + barcode + Helper.getAdditionalParameters();
            final Context context = AddProductActivity.this;
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The product is read from the "data" object; a missing "data" key throws
                        // JSONException, and then no dialog appears.
                        JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                        ProductModel productModel = Converter
                                .jsonObjectToModelClass(jsonObject, ProductModel.class);
                        // A null model from the converter skips the dialog, leaving only the
                        // progress dialog to hide.
                        if (productModel != null) {
                            showQuantityDialogueSimple(context, productModel);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    m_ProgressDialog.hide();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Server errors are read as a JSON body with an "error" array, and each
                    // entry's message is shown separately, so two entries give two messages.
                    // Errors without a body, such as timeouts, only hide the progress dialog.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonError);
                            JSONArray jsonArray = jsonObject.getJSONArray("error");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonError1 = jsonArray.optJSONObject(i);
                                Helper.errorMessageDisplay(context, jsonError1.optString("message"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    m_ProgressDialog.hide();
                }
            });

            stringRequest.setShouldCache(false);
            final RequestQueue requestQueue = MyApplication.getInstance(AddProductActivity.this).getRequestQueue();
            requestQueue.add(stringRequest);

        } else {
            Helper.errorDisplay(AddProductActivity.this, getResources().getString(R.string.error_internet_connection));
        }
    }


    /**
     * Builds the quantity picker for one product. The count starts at 1; plus raises it with no
     * upper bound, minus lowers it but not below 1, and confirm sends the current count to
     * AddProductToOrder. For example plus, plus, minus leaves 2.
     */
    public void showQuantityDialogueSimple(final Context context, final ProductModel productModel) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Arabic and Urdu get right-to-left layout; every other language is set explicitly to
        // left-to-right on the decor view.
        if (AppGlobalConstant.LANGUAGE.compareTo("ar") == 0 || AppGlobalConstant.LANGUAGE.compareTo("ur") == 0) {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        dialog.setContentView(R.layout.dialog_quantity_simple);
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Attributes are copied here but applied only after show, so the dialog wraps its content
        // instead of keeping the default dialog size.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // A one-element array lets the button listeners change the count, since locals captured by
        // anonymous classes must be final.
        final int[] qty = {1};
        // With a null product the dialog still opens, but none of its buttons get listeners.
        if (productModel != null) {
            final TextView quantity;
            quantity = (TextView) dialog.findViewById(R.id.quantity_dialogue_quantity_simple);
            TextView confirmText = (TextView) dialog.findViewById(R.id.confirm_text_view_dialogue_quantity_simple);

            quantity.setText(String.valueOf(qty[0]));
            confirmText.setText(context.getResources().getString(R.string.text_add_item_to_order));

            dialog.findViewById(R.id.bt_close_dialogue_quantity_simple).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            MaterialRippleLayout confirmBtn = (MaterialRippleLayout) dialog.findViewById(R.id.btn_confrim_dialogue_quantity_simple);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a logged-in user nothing is sent, yet the dialog still closes.
                    if (AppGlobalConstant.CURRENT_USER != null) {
                        AddProductToOrder(productModel, orderId, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()),
                                String.valueOf(productModel.getProduct_id()), String.valueOf(qty[0]));
                    }
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.btn_add_dialogue_quantity_simple).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    qty[0]++;
                    quantity.setText(String.valueOf(qty[0]));
                }
            });

            dialog.findViewById(R.id.btn_minus_dialogue_quantity_simple).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps the count at 1 or more; pressing minus at 1 just redraws 1.
                    if (qty[0] != 1) {
                        qty[0]--;
                    }
                    quantity.setText(String.valueOf(qty[0]));
                }
            });
        }
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Posts the chosen product to the order as a form request; found_quantity and quantity both
     * carry the count picked in the dialog.
     */
    private void AddProductToOrder(final ProductModel productModel, final String order_id, final String rider_id, final String product_id, final String found_quantity) {
        if (Helper.isNetworkAvailable(AddProductActivity.this, true)) {
            m_ProgressDialog.show();

            String url = AppGlobalConstant.ADD_NEW_PRODUCT_API_URL;
            final Context context = AddProductActivity.this;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("addproductresponse: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                        String message = jsonObject.optString("message");
                        // Success is taken as a non-empty "data.message": the item-added message
                        // shows, the refresh flag is set and the screen closes. An empty message
                        // leaves the screen open with only the progress dialog hidden.
                        if (!message.isEmpty()) {
                            Helper.successMessageDisplay(context, AddProductActivity.this.getResources().getString(R.string.text_item_added));
                            OrderDetailActivity.refreshItems = true;
                            AddProductActivity.super.onBackPressed();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    m_ProgressDialog.hide();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.v("tag", "error response " + error.getStackTrace());
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        System.out.println("addproducterror " + String.valueOf(networkResponse.statusCode));
                    }
                    if (networkResponse != null && networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        System.out.println("addproducterror: " + networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonError);
                            JSONArray jsonArray = jsonObject.getJSONArray("error");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                System.out.println("addproducterrorjson: " + jsonArray.toString());
                                JSONObject jsonError1 = jsonArray.optJSONObject(i);
                                Helper.errorMessageDisplay(context, jsonError1.optString("message"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    m_ProgressDialog.hide();
                }
            }
            ) {

                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> parameters = new HashMap<>();

                    parameters.put("order_id", order_id);
                    parameters.put("rider_id", rider_id);
                    parameters.put("product_id", product_id);
                    parameters.put("found_quantity", found_quantity);

                    parameters.put("seller_id", productModel.getSeller_id()==null?"null":productModel.getSeller_id());
                    parameters.put("name",  productModel.getName()==null?"null":productModel.getName());
                    parameters.put("model", productModel.getProduct_model()==null?"null": productModel.getProduct_model());
                    parameters.put("quantity", found_quantity);
                    parameters.put("price", String.valueOf(productModel.getPrice())==null?"null": String.valueOf(productModel.getPrice()));
                    parameters.put("image", AppGlobalConstant.OPEN_CART_IMAGE_BASE_URL + productModel.getImage());
                    parameters.put("sku", productModel.getProduct_sku()==null? String.valueOf(productModel.getProduct_id()) :productModel.getProduct_sku());
                    parameters.put("weight", productModel.getProduct_weight()==null?"null":productModel.getProduct_weight());
                    parameters.put("description", productModel.getMeta_description() == null ? "null" : productModel.getMeta_description());
                    // Language, city and country come from app-wide settings, not from the
                    // product.
                    parameters.put("language_id", Helper.getLanguageId());
                    parameters.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    parameters.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));

                    Log.d("mm", parameters.toString());
                    System.out.println("addproductparameters: "+ parameters.toString());

                    return parameters;
                }
            };

            final RequestQueue requestQueue = MyApplication.getInstance(AddProductActivity.this).getRequestQueue();
            requestQueue.add(stringRequest);

        } else {
            Helper.messageDisplay(AddProductActivity.this, getResources().getString(R.string.error_internet_connection));
        }
    }
}

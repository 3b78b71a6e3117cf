/*
 * Lets the user pick a replacement product for an item in an existing order, by text search or by
 * barcode scan, and sends the substitution to the server. onCreate reads the order id, the
 * replaced product's id and a quantity from the launching intent, then wires the list, scan,
 * search and back controls. A text search fills the shared list and adapter through
 * SearchProducts, while a scan returns through onActivityResult to SearchWithUPC. Both paths end
 * in showQuantityDialogueSimple, whose confirm button passes the chosen count to
 * AddSubstituteProductToOrder. A successful substitution raises static flags on
 * OrderDetailActivity and ViewProductActivity and then closes this screen.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubstituteProductActivity extends CustomActivity {

    TextView noResults;
    ImageButton scanBtn;
    ImageButton backBtn;
    TextView searchField;
    TextView searchBtn;
    /**
     * Backing list for the adapter, shared by all search code. It is cleared at the start of each
     * search, appended to by the response handler and indexed by position on item click, so it
     * must stay this same instance.
     */
    ArrayList<ProductModel> searchedProductsArraylist;
    SearchedProductsAdapter searchedProductsAdapter;
    ListView listView;
    /**
     * Set only from the intent extras in onCreate and forwarded in the substitution request.
     * getStringExtra yields null when a key is absent.
     */
    String orderId;
    String oldProductId;
    /**
     * Quantity received from the launching intent, sent as the "quantity" parameter. It is
     * separate from the count the user picks in the dialog, which travels as "found_quantity".
     */
    String quantity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(SubstituteProductActivity.this);
        setContentView(R.layout.activity_substitute_product);
        orderId = getIntent().getStringExtra("orderId");
        oldProductId = getIntent().getStringExtra("oldProductId");
        quantity = getIntent().getStringExtra("quantity");
        scanBtn = (ImageButton) findViewById(R.id.scan_btn_substitute_product);
        backBtn = (ImageButton) findViewById(R.id.back_btn_substitute_product);
        searchField = (TextView) findViewById(R.id.search_field_substitute_product);
        searchBtn = (TextView) findViewById(R.id.search_btn_substitute_product);
        listView = (ListView) findViewById(R.id.listview_substitute_product);
        noResults = (TextView) findViewById(R.id.no_results_substitute_product);
        searchedProductsArraylist = new ArrayList<>();
        // The adapter wraps the same list object, so the in-place clear and add calls show up
        // after notifyDataSetChanged without building a new adapter.
        searchedProductsAdapter = new SearchedProductsAdapter(SubstituteProductActivity.this, searchedProductsArraylist);
        listView.setAdapter(searchedProductsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as a list index, which holds because the adapter
                // displays exactly this list in order.
                showQuantityDialogueSimple(SubstituteProductActivity.this, searchedProductsArraylist.get(position));
            }
        });
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IntentIntegrator starts the scan activity for a result; the scanned code comes
                // back through onActivityResult below.
                final IntentIntegrator integrator = new IntentIntegrator(SubstituteProductActivity.this);
                integrator.setCaptureActivity(BarcodeScanActivity.class);
                integrator.setPrompt(getResources().getString(R.string.text_barcode_description) + "\n\n\n\n");
                integrator.initiateScan();

            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field sends no request and leaves the current results as they are.
                if (searchField.getText().length() > 0) {
                    // Only the query and the seller id reach the request URL; the first two
                    // arguments are not placed in it.
                    SearchProducts("50", "0", searchField.getText().toString(), "33");
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qualified super call is needed to reach the superclass back handling from
                // inside the anonymous listener.
                SubstituteProductActivity.super.onBackPressed();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null when the request code is not the scanner's, so other
        // results go to super. A non-null result with null contents, as after a cancelled scan,
        // does nothing.
        final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() != null) {
                SearchWithUPC(scanResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Clears the old results before the network check, so an offline attempt still empties the
     * list. The request asks for the range start=0 to end=300 and tags every parsed product with
     * sellerID.
     */
    public void SearchProducts(String limit, String offset, String q, final String sellerID) {
        searchedProductsArraylist.clear();
        searchedProductsAdapter.notifyDataSetChanged();
        if (Helper.isNetworkAvailable(getApplication(), true)) {
            Application application = getApplication();
            m_ProgressDialog.show();
            // The query is URL-encoded, so for example "milk bread" is sent as "milk%20bread".
            String newUrl = AppGlobalConstant.OPEN_CART_SEARCH_URL + Uri.encode(q) + "&seller_id=" + sellerID + "&start=0&end=300&device_id=0&language_id=" + Helper.getLanguageId();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, newUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The body is expected to be an array of arrays, e.g. [[{...}],[{...}]]
                        // gives two products. A JSONException stops the loop but keeps the
                        // products already added.
                        JSONArray responArray = new JSONArray(response);
                        for (int i = 0; i < responArray.length(); i++) {
                            // each entry is an array whose first object holds the product
                            JSONObject jsonObject = responArray.getJSONArray(i).getJSONObject(0);
                            ProductModel productModel = Converter.jsonObjectToModelClass(jsonObject, ProductModel.class);
                            // Stamped here because the substitution request later sends this value
                            // as seller_id.
                            productModel.setSeller_id(sellerID);
                            searchedProductsArraylist.add(productModel);
                            searchedProductsAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after parsing whether or not it failed, so the empty-state text always
                    // matches the final list.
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
                    // The list was cleared when the search began, so on an error this normally
                    // shows the no-results text.
                    if (searchedProductsArraylist.isEmpty()) {
                        noResults.setVisibility(View.VISIBLE);
                    } else {
                        noResults.setVisibility(View.GONE);
                    }
                    m_ProgressDialog.hide();
                }
            });
            // With caching off, Volley sends every search to the server instead of replaying a
            // stored response.
            stringRequest.setShouldCache(false);
            MyApplication.getInstance(application).getRequestQueue().add(stringRequest);
        } else {
            Helper.messageDisplay(SubstituteProductActivity.this, getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * Looks up a single product by scanned code and opens the quantity dialog straight away. The
     * code is appended to the URL without encoding, followed by the helper's extra parameters. A
     * success body is read as {"data":{...}}, and the seller id is whatever the converter filled
     * in, since this path sets none.
     */
    private void SearchWithUPC(String UPC) {
        if (Helper.isNetworkAvailable(SubstituteProductActivity.this, true)) {
            final Context context = SubstituteProductActivity.this;
            m_ProgressDialog.show();
            String localUrl = AppGlobalConstant.BARCODE_SCAN_API_URL + UPC + Helper.getAdditionalParameters();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, localUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        ProductModel productModel = Converter.jsonObjectToModelClass(dataJsonObject, ProductModel.class);
                        // Only a product that converted successfully opens the dialog; otherwise
                        // just the progress dialog is hidden.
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
                    // An error body is read as {"error":[{"message":...}]}, and each message is
                    // shown in turn. With no response body, such as after a timeout, only the
                    // progress dialog is hidden.
                    NetworkResponse response = error.networkResponse;
                    if (response != null && response.data != null) {
                        String json = new String(response.data);
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(json);
                            JSONArray jsonArray = obj.getJSONArray("error");
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(k);
                                Helper.errorMessageDisplay(context, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    m_ProgressDialog.hide();
                }
            });
            stringRequest.setShouldCache(false);
            MyApplication.getInstance(SubstituteProductActivity.this).getRequestQueue().add(stringRequest);
        } else {
            Helper.messageDisplay(SubstituteProductActivity.this, getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * Builds and shows a dialog that counts from 1 and, on confirm, submits the substitution. The
     * count lives in a one-element array because the anonymous listeners need to change it, and
     * captured locals must be effectively final.
     */
    public void showQuantityDialogueSimple(final Context context, final ProductModel productModel) {
        final Dialog dialog = new Dialog(context);
        // FEATURE_NO_TITLE must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_quantity_simple);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The copied window attributes, set to wrap content, are applied only after show(), once
        // the window exists.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        final int[] qty = {1};

        // With a null product the dialog still appears, but no control gets a listener, so it can
        // only be cancelled.
        if (productModel != null) {
            final TextView quantity = (TextView) dialog.findViewById(R.id.quantity_dialogue_quantity_simple);
            TextView confirm_text_view = (TextView) dialog.findViewById(R.id.confirm_text_view_dialogue_quantity_simple);
            quantity.setText(String.valueOf(qty[0]));
            confirm_text_view.setText(context.getResources().getString(R.string.text_add_item_to_order));

            dialog.findViewById(R.id.bt_close_dialogue_quantity_simple).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            MaterialRippleLayout btnConfrimOrder = (MaterialRippleLayout) dialog.findViewById(R.id.btn_confrim_dialogue_quantity_simple);

            btnConfrimOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a current user, confirm only closes the dialog and sends nothing.
                    if (AppGlobalConstant.CURRENT_USER != null) {
                        // The rider id is the current user's id, and the found quantity is the
                        // count chosen in this dialog.
                        AddSubstituteProductToOrder(productModel,

                                orderId, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), String.valueOf(productModel.getProduct_id()), String.valueOf(qty[0]), oldProductId);
                    }
                    dialog.dismiss();
                }
            });
            View btnAddQuantity = dialog.findViewById(R.id.btn_add_dialogue_quantity_simple);
            btnAddQuantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no upper bound on the count.
                    qty[0]++;
                    quantity.setText(String.valueOf(qty[0]));
                }
            });
            View btnLessQuantity = dialog.findViewById(R.id.btn_minus_dialogue_quantity_simple);
            btnLessQuantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the count at least 1, e.g. minus at 3 gives 2, while minus at 1 leaves
                    // 1.
                    if (qty[0] != 1) {
                        qty[0]--;
                    }
                    quantity.setText(String.valueOf(qty[0]));
                }
            });
        }
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Posts the substitution as form parameters. Success requires a non-empty data.message, after
     * which it shows a success message, raises static refresh flags read by the order and product
     * screens, and closes this activity.
     */
    private void AddSubstituteProductToOrder(final ProductModel productModel, final String orderid, final String riderId, final String productId, final String found_quantity, final String old_product_id) {
        if (Helper.isNetworkAvailable(SubstituteProductActivity.this, true)) {
            final Context context = SubstituteProductActivity.this;
            m_ProgressDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppGlobalConstant.SUBSTITUTE_PRODUCT_API_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        String message = dataJsonObject.optString("message");
                        // A success response without a message shows nothing and leaves the user
                        // on this screen.
                        if (!message.isEmpty()) {
                            Helper.successMessageDisplay(context, getResources().getString(R.string.text_substituted_successfully));
                            OrderDetailActivity.refreshItems = true;
                            ViewProductActivity.goBack = true;
                            // Closing the screen here happens before the progress dialog is hidden
                            // below.
                            SubstituteProductActivity.super.onBackPressed();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    m_ProgressDialog.hide();
                }
            }, new Response.ErrorListener() {
                // Uses the same error-body handling as the barcode lookup, showing each message
                // from the "error" array.
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse response = error.networkResponse;
                    if (response != null && response.data != null) {
                        String json = new String(response.data);
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(json);
                            JSONArray jsonArray = obj.getJSONArray("error");
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(k);
                                Helper.errorMessageDisplay(context, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    m_ProgressDialog.hide();
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("order_id", orderid);
                    params.put("rider_id", riderId);

                    params.put("product_id", productId);
                    params.put("found_quantity", found_quantity);
                    params.put("old_product_id", old_product_id);

                    // Missing text fields are sent as the literal string "null" rather than left
                    // out.
                    params.put("seller_id", productModel.getSeller_id() == null ? "null" : productModel.getSeller_id());
                    params.put("name", productModel.getName() == null ? "null" : productModel.getName());
                    params.put("model", productModel.getProduct_model() == null ? "null" : productModel.getProduct_model());
                    // Reads the activity's intent quantity field, not the dialog count.
                    params.put("quantity", (quantity == null ? "null" : quantity));
                    params.put("price", (String.valueOf(productModel.getPrice()) == null) ? "null" : (String.valueOf(productModel.getPrice())));
                    // The image value is the base URL followed by the model's image path, with no
                    // null check.
                    params.put("image", AppGlobalConstant.OPEN_CART_IMAGE_BASE_URL + productModel.getImage());
                    // When the model has no SKU, the product id is sent in its place.
                    params.put("sku", productModel.getProduct_sku() == null ? String.valueOf(productModel.getProduct_id()) : productModel.getProduct_sku());
                    params.put("weight", productModel.getProduct_weight() == null ? "null" : productModel.getProduct_weight());
                    params.put("description", (productModel.getMeta_description() != null ? productModel.getMeta_description() : "null"));
                    params.put("language_id", Helper.getLanguageId());
                    // City and country come from global constants rather than from the product.
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    Log.d("mm", params.toString());
                    System.out.println("addproductparameters: " + params.toString());
                    return params;
                }
            };
            MyApplication.getInstance(SubstituteProductActivity.this).getRequestQueue().add(stringRequest);
        } else {
            Helper.messageDisplay(SubstituteProductActivity.this, getResources().getString(R.string.error_internet_connection));
        }

    }
}

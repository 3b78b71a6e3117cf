/*
 * Shows one order item on a pager page and lets the rider act on it: scan it as found, mark it not
 * found, ask for a substitute, or report a new price. onCreateView reads the position from the
 * arguments and picks the item from one of three static lists on OrderDetailActivity, chosen by
 * the tab selected there. It then fills the labels and sets the button states from the item's
 * status. The found path hands scanning to the hosting activity and leaves the position in
 * ViewProductActivity.productPosition. The not-found and price paths each confirm in a dialog,
 * then post a form through the app's Volley queue; on a non-empty reply they update the item
 * locally and call onBackPressed on the hosting activity.
 */
package com.calberen.captain.fragments.product;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.calberen.captain.R;
import com.calberen.captain.activities.order.shopping_order.OrderDetailActivity;
import com.calberen.captain.activities.order.shopping_order.SubstituteProductActivity;
import com.calberen.captain.activities.order.shopping_order.ViewProductActivity;
import com.calberen.captain.activities.util.BarcodeScanActivity;
import com.calberen.captain.activities.util.SinglePhotoPreviewActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.models.ProductModel;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state beyond the position and the item resolved from it. The item lists and the
 * selected tab are statics on OrderDetailActivity, so they must be filled and the tab chosen
 * before this fragment builds its view, or the lookup in onCreateView fails.
 */
public class ViewProductFragment extends Fragment {

    /**
     * Index into whichever list the selected tab points at. It is read back from the arguments in
     * onCreateView, so it holds its real value only after that call.
     */
    int position;
    /**
     * Resolved once in onCreateView. Every click handler and dialog below reads this same
     * reference, so they act on the item as it was when the view was built, and any local status
     * or price change goes through this object.
     */
    ProductModel productModel;

    public ViewProductFragment() {
    }

    /**
     * Position indexes the list of the tab that is currently selected. It is kept in the arguments,
     * which the system gives back when it recreates the fragment through the empty constructor.
     */
    public ViewProductFragment(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        // The constructor fills only the arguments, not the field; onCreateView copies the value
        // out, which keeps the same path for both freshly made and recreated fragments.
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_view_product, container, false);
        // Bundle.getInt gives 0 when the key is absent, so a fragment created without arguments
        // for position would show the first entry of the chosen list.
        position = getArguments().getInt("position");
        Tools.setViewPagerDirection(rootView);
        // pick the product from the list matching the selected tab
        if (OrderDetailActivity.tabLayout.getSelectedTabPosition() == 0) {
            productModel = OrderDetailActivity.allProductArrayList.get(position);
        } else if (OrderDetailActivity.tabLayout.getSelectedTabPosition() == 1) {
            productModel = OrderDetailActivity.foundProductArrayList.get(position);
        } else {
            productModel = OrderDetailActivity.notFoundProductArrayList.get(position);
        }

        ImageView productImageView = (ImageView) rootView.findViewById(R.id.image_view_product);
        TextView priceTextView = (TextView) rootView.findViewById(R.id.price_view_product);
        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.description_view_product);
        TextView productBrand = (TextView) rootView.findViewById(R.id.brand_view_product);
        TextView productSize = (TextView) rootView.findViewById(R.id.size_view_product);
        TextView productQTY = (TextView) rootView.findViewById(R.id.qty_view_product);
        TextView productUPC = (TextView) rootView.findViewById(R.id.upc_view_product);
        TextView categoryView = (TextView) rootView.findViewById(R.id.category_view_product);
        MaterialRippleLayout btnFoundItem = (MaterialRippleLayout) rootView.findViewById(R.id.btn_found_item_view_product);
        TextView btnSubstituteItem = (TextView) rootView.findViewById(R.id.substitute_item_view_product);
        TextView btnNotFoundItem = (TextView) rootView.findViewById(R.id.mark_not_found_view_product);
        ImageButton foundIco = (ImageButton) rootView.findViewById(R.id.found_ico_view_product);
        ImageButton btnChangePrice = (ImageButton) rootView.findViewById(R.id.change_price_view_product);

        // Keeps at most two decimals and drops trailing zeros, using the default locale: "3.456"
        // shows as 3.46, "4.00" as 4 and "12.5" as 12.5. The same formatter style is used again in
        // the price dialog so both views match.
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        if (productModel != null) {
            // The price label is built in two steps: the currency goes in first and the formatted
            // amount is appended after a space. If the price is null, the label shows only the
            // currency.
            if (productModel.getCurrency_code() != null) {
                priceTextView.setText(productModel.getCurrency_code());
            } else {
                priceTextView.setText(AppGlobalConstant.DEFAULT_CURRENCY);
            }
            if (productModel.getProduct_price() != null) {
                // Float.parseFloat throws NumberFormatException on text that is not a number, so
                // the price field must hold numeric text whenever it is non-null.
                priceTextView.setText(priceTextView.getText().toString() + " " + decimalFormat.format(Float.parseFloat(productModel.getProduct_price())));
            }
            if (productModel.getProduct_name() != null) {
                // Prefixes the quantity, so a quantity of 2 and the name Milk give "2x Milk".
                descriptionTextView.setText(String.valueOf(productModel.getProduct_quantity()) + "x" + " " + productModel.getProduct_name());
            }
            if (productModel.getProduct_model() != null) {
                productBrand.setText(productModel.getProduct_model());
            }
            // Written without a null check, unlike the text fields around it.
            productQTY.setText(String.valueOf(productModel.getProduct_quantity()));
            if (productModel.getProduct_sku() != null) {
                productUPC.setText(productModel.getProduct_sku());
            }
            if (productModel.getProduct_weight() != null) {
                productSize.setText(productModel.getProduct_weight());
            }
            // The stored image value is a path appended to PRODUCT_DOMAIN. The placeholder shows
            // while Picasso loads and stays if the load fails; with a null image the view keeps
            // its layout default.
            if (productModel.getProduct_image() != null) {
                Picasso.get()
                        .load(AppGlobalConstant.PRODUCT_DOMAIN + productModel.getProduct_image())
                        .placeholder(R.drawable.photo_icon)
                        .into(productImageView);
            }
        }

        btnFoundItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the position in a static field of ViewProductActivity before the scan
                // starts. The scan result goes to the hosting activity, because the integrator is
                // built from getActivity(), so that field is where code outside this fragment can
                // find which item was scanned.
                if (productModel != null) {
                    ViewProductActivity.productPosition = position;
                }
                // IntentIntegrator launches BarcodeScanActivity in place of its default scanner
                // screen; initiateScan starts it for a result.
                IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
                intentIntegrator.setCaptureActivity(BarcodeScanActivity.class);
                intentIntegrator.setPrompt(getResources().getString(R.string.text_barcode_description) + "\n\n\n\n");
                intentIntegrator.initiateScan();
            }
        });
        btnSubstituteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order and product ids are turned into strings here, while the quantity
                // passed on is read later, only when the dialog is confirmed.
                showSubstituteProductConfirmationDialogue(getActivity(), String.valueOf(productModel.getProduct_order_id()), String.valueOf(productModel.getProduct_id()));
            }
        });

        btnNotFoundItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the confirmation dialog; nothing is sent to the server until its
                // confirm button is pressed.
                showNoFoundConfirmationDialogue(getActivity());
            }
        });

        btnChangePrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current item so the dialog can show its existing price next to the
                // input.
                showChangeInPriceDialogue(getActivity(), productModel);
            }
        });

        productImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the full image URL the same way as the thumbnail load above and hands it
                // to the preview screen with the type extra set to product.
                if (productModel != null) {
                    String imageUrl = AppGlobalConstant.PRODUCT_DOMAIN + productModel.getProduct_image();
                    Intent intent = new Intent(getActivity(), SinglePhotoPreviewActivity.class);
                    intent.putExtra("type", "product");
                    intent.putExtra("url", imageUrl);
                    startActivity(intent);
                }
            }
        });

        if (productModel != null) {
            // Status decides the icon and the button states. Default hides the icon and enables
            // both buttons. Found shows the found icon and disables the found button, greying it.
            // Not found shows the not-found icon, disables the not-found button and re-enables
            // found. Any other status leaves the layout defaults, and the substitute button is
            // never changed.
            switch (productModel.getProduct_status()) {
                case AppGlobalConstant.STATUS_CODE_PRODUCT_DEFAULT:
                    foundIco.setVisibility(View.GONE);
                    btnNotFoundItem.setEnabled(true);
                    btnFoundItem.setEnabled(true);
                    btnFoundItem.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    break;
                case AppGlobalConstant.STATUS_CODE_PRODUCT_FOUND:
                    foundIco.setImageResource(R.drawable.ic_found_item_ico);
                    foundIco.setVisibility(View.VISIBLE);
                    btnFoundItem.setEnabled(false);
                    btnFoundItem.setBackgroundColor(getResources().getColor(R.color.grey_30));
                    btnNotFoundItem.setEnabled(true);
                    break;
                case AppGlobalConstant.STATUS_CODE_PRODUCT_NOT_FOUND:
                    foundIco.setImageResource(R.drawable.ic_not_found_item_ico);
                    foundIco.setVisibility(View.VISIBLE);
                    btnNotFoundItem.setEnabled(false);
                    btnFoundItem.setEnabled(true);
                    btnFoundItem.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                    break;
            }
        }


        return rootView;
    }

    /**
     * Only calls super; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Confirming calls MarkAsNotFound only when a user is logged in; otherwise the dialog just
     * closes with no message. Cancelling shows a toast. Both buttons dismiss the dialog.
     */
    public void showNoFoundConfirmationDialogue(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_not_found);
        // A tap outside no longer closes the dialog, but the back key still cancels it because
        // setCancelable is left at its default.
        dialog.setCanceledOnTouchOutside(false);
        // The transparent window background lets the layout's own background shape show without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the window's current attributes so that only width and height change; the copy is
        // applied after show() at the end of the method.
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.findViewById(R.id.btn_confirm_dialogue_not_found).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppGlobalConstant.CURRENT_USER != null) {
                    // Sends the item's current found quantity as recorded in the model, along with
                    // the order, rider and product ids as strings.
                    MarkAsNotFound(productModel, String.valueOf(productModel.getProduct_order_id()), String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), String.valueOf(productModel.getProduct_id()), String.valueOf(productModel.getProduct_found_quantity()));
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel_dialogue_not_found).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.text_canceled), Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Runs only when Helper reports a network; otherwise it shows the no-internet message and
     * sends nothing. The progress dialog cannot be cancelled and is hidden on both the success and
     * the error path. The context is captured once from getActivity() for use in the callbacks.
     */
    private void MarkAsNotFound(final ProductModel productModel, String order_id, String rider_id, String product_id, String item_found_quantity) {
        final Context context = getActivity();
        // CHECK IF NETWORK OR INTERNET IS AVAILABLE ON USER DEVICE
        if (Helper.isNetworkAvailable(context, true)) {
            // DECLARE PROGRESS DIALOG TO SHOW PROGRESS OF REQUEST
            final ProgressDialog m_ProgressDialog = new ProgressDialog(context, R.style.progress_bar_style);
            m_ProgressDialog.setCancelable(false);
            // SHOW PROGRESS DIALOG
            m_ProgressDialog.show();
            String url = AppGlobalConstant.MARK_AS_NOT_FOUND_API_URL;
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // RESPONSE OF API CALL
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getJSONObject throws when "data" is missing, which lands in the
                                // catch. optString returns an empty string when "message" is
                                // missing, in which case nothing changes and the rider stays on
                                // this page.
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                String _message = dataObject.optString("message");
                                if (!_message.isEmpty()) {
                                    // The server's message is shown through errorMessageDisplay,
                                    // and only then is the status changed and the page left.
                                    Helper.errorMessageDisplay(getActivity(), _message);
                                    // The status is changed to 35 locally only after the server
                                    // returns a non-empty message. 35 is the status the switch
                                    // above shows with the not-found icon and a disabled not-found
                                    // button.
                                    Helper.changeProductStatus(context, productModel, AppGlobalConstant.STATUS_CODE_PRODUCT_NOT_FOUND);
                                    // Leaves the product page after the local status change, so
                                    // the next screen reads the updated item.
                                    getActivity().onBackPressed();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after both a normal reply and a parse failure, since the catch
                            // does not return.
                            m_ProgressDialog.hide();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // networkResponse is null when no reply arrived, for example on a timeout;
                    // then no message is shown and only the progress dialog is hidden.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        // The body is decoded with the platform default charset and expected as an
                        // object with an "error" array of objects that each carry a "message";
                        // every message is displayed in turn.
                        String errorString = new String(networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(errorString);
                            JSONArray errorJsonArray = jsonObject.getJSONArray("error");
                            for (int i = 0; i < errorJsonArray.length(); i++) {
                                JSONObject object = errorJsonArray.optJSONObject(i);
                                String _message = object.optString("message");
                                // DISPLAY ALL ERROR MESSAGE
                                Helper.errorMessageDisplay(context, _message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    m_ProgressDialog.hide();
                }
            }) {
                // Volley sends this map as a form-encoded body. The ids come from the method
                // arguments, while the language, city and country values are read from the globals
                // when the request is sent.
                @Override
                protected HashMap<String, String> getParams() {
                    // DECLARE REQUEST PARAMETERS
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("order_id", order_id);
                    map.put("rider_id", rider_id);
                    map.put("product_id", product_id);
                    map.put("found_quantity", item_found_quantity);
                    map.put("language_id", Helper.getLanguageId());
                    map.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    map.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    return map;
                }
            };
            // TAKE US TO AVOID CACHE OF REQUEST
            postRequest.setShouldCache(false);
            // INITIALIZE REQUEST TO ADD THIS REQUEST IN QUEUE
            MyApplication.getInstance(context).getRequestQueue().add(postRequest);
        } else {
            // NOT INTERNET MESSAGE HERE
            Helper.messageDisplay(context, context.getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * Confirming starts SubstituteProductActivity with the order id, the old product id and a
     * quantity, all as strings, then closes the dialog; cancelling shows a toast. The quantity
     * comes from getQuantity, a different getter from getProduct_quantity used in the on-screen
     * description.
     */
    public void showSubstituteProductConfirmationDialogue(final Context context, final String orderID, final String oldProductID) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_substitute_item);
        // As in the not-found dialog, the outside tap is ignored and the size is applied after
        // show() from the copied attributes.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.findViewById(R.id.btn_confirm_dialogue_substitute_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SubstituteProductActivity.class);
                i.putExtra("orderId", orderID);
                i.putExtra("oldProductId", oldProductID);
                i.putExtra("quantity", String.valueOf(productModel.getQuantity()));
                startActivity(i);

                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel_dialogue_substitute_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.text_canceled), Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Builds the change-in-price dialog for the given item. Filling the fields and wiring the
     * buttons all sit inside the null check on the item, while the dialog is shown either way.
     */
    public void showChangeInPriceDialogue(final Context context, final ProductModel product) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // compareTo returning 0 means the language string equals "ar" or "ur"; those get
        // right-to-left layout and every other value gets left-to-right. The direction is set on
        // the decor view before setContentView.
        if (AppGlobalConstant.LANGUAGE.compareTo("ar") == 0 || AppGlobalConstant.LANGUAGE.compareTo("ur") == 0) {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        dialog.setContentView(R.layout.dialog_notice_change_in_price);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        if (product != null) {
            TextView priceTextView = (TextView) dialog.findViewById(R.id.price_dialogue_notice_change);
            TextView descriptionTextView = (TextView) dialog.findViewById(R.id.description_dialogue_notice_change);
            TextView productSize = (TextView) dialog.findViewById(R.id.size_dialogue_notice_change);
            ImageView productImage = (ImageView) dialog.findViewById(R.id.image_dailogue_notice_change);
            TextView currentPriceTextView = (TextView) dialog.findViewById(R.id.current_price_dailogue_notice_change);
            TextView productCurrencyTextView = (TextView) dialog.findViewById(R.id.currency_dailogue_notice_change);
            final EditText newPrice = (EditText) dialog.findViewById(R.id.new_price_dailogue_notice_change);

            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMaximumFractionDigits(2);
            // All three labels start with the currency. The next block appends the amount to only
            // the first two, so the third shows the currency alone beside the input box.
            if (product.getCurrency_code() != null) {
                priceTextView.setText(product.getCurrency_code());
                currentPriceTextView.setText(product.getCurrency_code());
                productCurrencyTextView.setText(product.getCurrency_code());
            } else {
                priceTextView.setText(AppGlobalConstant.DEFAULT_CURRENCY);
                currentPriceTextView.setText(AppGlobalConstant.DEFAULT_CURRENCY);
                productCurrencyTextView.setText(AppGlobalConstant.DEFAULT_CURRENCY);
            }
            if (product.getProduct_price() != null) {
                priceTextView.setText(priceTextView.getText().toString() + " " + decimalFormat.format(Float.parseFloat(product.getProduct_price())));
                currentPriceTextView.setText(currentPriceTextView.getText().toString() + " " + decimalFormat.format(Float.parseFloat(product.getProduct_price())));
                // The hint shows the current price in the same two-decimal form, for example 12.5,
                // so the rider sees what is being replaced.
                newPrice.setHint(String.valueOf(decimalFormat.format(Float.parseFloat(product.getProduct_price()))));
            }
            if (product.getProduct_name() != null) {
                descriptionTextView.setText(String.valueOf(product.getProduct_quantity()) + "x" + " " + product.getProduct_name());
            }
            if (product.getProduct_weight() != null) {
                productSize.setText(product.getProduct_weight());
            }
            if (product.getProduct_image() != null) {
                Picasso.get()
                        .load(AppGlobalConstant.PRODUCT_DOMAIN + product.getProduct_image())
                        .into(productImage);
            }

            dialog.findViewById(R.id.bt_close_dialogue_notice_change).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, getResources().getString(R.string.text_canceled), Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            });
            // Submitting sends the input text exactly as typed, not reformatted, and only when a
            // user is logged in; the dialog is dismissed in either case.
            final MaterialRippleLayout confirmBtn = (MaterialRippleLayout) dialog.findViewById(R.id.btn_submit_dailogue_notice_change);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppGlobalConstant.CURRENT_USER != null) {
                        ChangePrice(product, String.valueOf(product.getProduct_order_id()), String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), String.valueOf(product.getProduct_id()), newPrice.getText().toString());
                    }
                    dialog.dismiss();
                }
            });
            // submit stays disabled until a new price is entered
            confirmBtn.setBackgroundColor(getResources().getColor(R.color.grey_30));
            confirmBtn.setEnabled(false);
            newPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Runs on every edit, so clearing the field greys out and disables submit
                    // again. Any non-empty text enables it; the content is not checked to be a
                    // number here.
                    if (s.length() > 0) {
                        confirmBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        confirmBtn.setEnabled(true);
                    } else {
                        confirmBtn.setBackgroundColor(getResources().getColor(R.color.grey_30));
                        confirmBtn.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Follows the same network check, progress dialog, error parsing and form posting as
     * MarkAsNotFound, but posts new_price to the change-in-price URL. On a non-empty reply it
     * shows a fixed success string rather than the server's message, then updates the local price
     * with the typed text and leaves the page.
     */
    private void ChangePrice(final ProductModel product, String order_id, String rider_id, String product_id, String new_price) {
        final Context context = getActivity();
        // CHECK IF NETWORK OR INTERNET IS AVAILABLE ON USER DEVICE
        if (Helper.isNetworkAvailable(context, true)) {
            // DECLARE PROGRESS DIALOG TO SHOW PROGRESS OF REQUEST
            final ProgressDialog m_ProgressDialog = new ProgressDialog(context, R.style.progress_bar_style);
            m_ProgressDialog.setCancelable(false);
            // SHOW PROGRESS DIALOG
            m_ProgressDialog.show();
            String url = AppGlobalConstant.CHANGE_IN_PRICE_API_URL;
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // RESPONSE OF API CALL
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                // As in MarkAsNotFound, a missing "data" object goes to the catch
                                // and an empty or missing message leaves everything unchanged,
                                // with the progress dialog still hidden afterwards.
                                String _message = dataObject.optString("message");
                                if (!_message.isEmpty()) {
                                    Helper.successMessageDisplay(context, getResources().getString(R.string.text_submitted_successfully));
                                    // Stores the text the rider typed, so the local item holds the
                                    // submitted value rather than a figure echoed back by the
                                    // server.
                                    Helper.changeProductPrice(product, new_price);
                                    getActivity().onBackPressed();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            m_ProgressDialog.hide();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // With no response body, for example on a timeout, no message is shown;
                    // otherwise each entry of the "error" array has its message displayed.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        String errorString = new String(networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(errorString);
                            JSONArray errorJsonArray = jsonObject.getJSONArray("error");
                            for (int i = 0; i < errorJsonArray.length(); i++) {
                                JSONObject object = errorJsonArray.optJSONObject(i);
                                String _message = object.optString("message");
                                // DISPLAY ALL ERROR MESSAGE
                                Helper.errorMessageDisplay(context, _message);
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
                    // DECLARE REQUEST PARAMETERS
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("order_id", order_id);
                    map.put("rider_id", rider_id);
                    map.put("product_id", product_id);
                    // The new price is sent as the raw input string, so typing 13 sends "13"
                    // rather than a formatted amount.
                    map.put("new_price", new_price);
                    map.put("language_id", Helper.getLanguageId());
                    map.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    map.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    return map;
                }
            };
            // TAKE US TO AVOID CACHE OF REQUEST
            postRequest.setShouldCache(false);
            // INITIALIZE REQUEST TO ADD THIS REQUEST IN QUEUE
            MyApplication.getInstance(context).getRequestQueue().add(postRequest);
        } else {
            // NOT INTERNET MESSAGE HERE
            Helper.messageDisplay(context, context.getResources().getString(R.string.error_internet_connection));
        }
    }

}

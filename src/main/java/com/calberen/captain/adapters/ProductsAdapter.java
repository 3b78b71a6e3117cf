/*
 * Binds shopping-list products into item_product rows where the shopper records what was found.
 * Plus and minus buttons change the model's found quantity in place, and the checkbox reports
 * found or not-found through Helper.changeProductStatus. The view button opens ViewProductActivity
 * with the row position. The checkbox first gets a new listener, then is set to match the
 * product's status with that listener detached, so only a user tap reports a status change.
 */
package com.calberen.captain.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calberen.captain.R;
import com.calberen.captain.activities.order.shopping_order.ViewProductActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.models.ProductModel;
import com.calberen.captain.utils.Helper;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProductsAdapter extends ArrayAdapter<ProductModel> {
    Context context;
    /**
     * Overwritten on every getView call, so it holds the listener of the row bound most recently.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public ProductsAdapter(Context context, ArrayList<ProductModel> productArrayList) {
        super(context, 0, productArrayList);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_product, parent, false);

        final ProductModel product = getItem(position);

        ImageView productImageView = convertView.findViewById(R.id.image_item_product);
        TextView priceTextView = convertView.findViewById(R.id.price_item_product);
        TextView descriptionTextView = convertView.findViewById(R.id.description_item_product);
        TextView sizeTextView = convertView.findViewById(R.id.size_item_product);
        ImageButton viewProductImageButton = convertView.findViewById(R.id.btn_view_item_product);
        CheckBox checkBox = convertView.findViewById(R.id.checkbox);
        final ImageButton quantityUpButton = convertView.findViewById(R.id.price_up);
        final ImageButton quantityDownButton = convertView.findViewById(R.id.price_down);
        final TextView foundQtyTextView = convertView.findViewById(R.id.found_qty);

        quantityUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The found count can rise only up to the ordered quantity: with 3 ordered and 3
                // found, a tap does nothing.
                if (product.getProduct_found_quantity() < product.getProduct_quantity()) {

                    product.setProduct_found_quantity(product.getProduct_found_quantity() + 1);

                    foundQtyTextView.setText(String.valueOf(product.getProduct_found_quantity()));
                }
            }
        });

        quantityDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button stops at 1: at 2 a tap gives 1, and at 1 a tap does nothing.
                if (product.getProduct_found_quantity() > 1) {
                    product.setProduct_found_quantity(product.getProduct_found_quantity() - 1);

                    foundQtyTextView.setText(String.valueOf(product.getProduct_found_quantity()));
                }
            }
        });

        // Product status codes: 34 found, 35 not found
        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking sends the found status and unchecking sends the not-found status, so a
                // box unchecked by a tap means not found rather than untouched.
                if (product != null) {
                    if (isChecked) {
                        Helper.changeProductStatus(context, product, AppGlobalConstant.STATUS_CODE_PRODUCT_FOUND);
                    } else {
                        Helper.changeProductStatus(context, product, AppGlobalConstant.STATUS_CODE_PRODUCT_NOT_FOUND);
                    }
                }
            }
        };

        // Attached before the status sync below, which is why each case detaches it first.
        checkBox.setOnCheckedChangeListener(checkedChangeListener);

        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);

        if (product != null) {
            // Detach the listener while syncing the checkbox so no status change is sent
            switch (product.getProduct_status()) {
                // Default and not-found both show unchecked. A status outside these three cases
                // leaves the recycled checkbox state as it was, with the listener attached.
                case AppGlobalConstant.STATUS_CODE_PRODUCT_DEFAULT:
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(false);
                    checkBox.setOnCheckedChangeListener(checkedChangeListener);
                    break;
                case AppGlobalConstant.STATUS_CODE_PRODUCT_FOUND:
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(true);
                    checkBox.setOnCheckedChangeListener(checkedChangeListener);
                    break;
                case AppGlobalConstant.STATUS_CODE_PRODUCT_NOT_FOUND:
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(false);
                    checkBox.setOnCheckedChangeListener(checkedChangeListener);
                    break;
            }
        }


        if (product != null) {

            // Starts the price text with the currency code, or with the default currency when the
            // product has none.
            if (product.getCurrency_code() != null) {
                priceTextView.setText(product.getCurrency_code());
            } else {
                priceTextView.setText(AppGlobalConstant.DEFAULT_CURRENCY);
            }

            if (product.getProduct_price() != null) {
                // The price string is parsed as a float and formatted to at most two decimals, so
                // "4.50" shows as "4.5" after the currency and a space.
                priceTextView.setText(priceTextView.getText().toString() + " " + decimalFormat.format(Float.parseFloat(product.getProduct_price())));
            }

            if (product.getProduct_name() != null) {
                // Shows the ordered quantity before the name, as in "2x " followed by the name; a
                // null name leaves the recycled row's text.
                descriptionTextView.setText(String.valueOf(product.getProduct_quantity()) + "x " + product.getProduct_name());
            }

            if (product.getProduct_image() != null) {
                // Image paths get PRODUCT_DOMAIN prepended, and the photo icon shows while
                // loading. A null path loads the icon directly, so a recycled row drops its old
                // image.
                Picasso.get().load(AppGlobalConstant.PRODUCT_DOMAIN + product.getProduct_image()).placeholder(R.drawable.photo_icon).into(productImageView);
            } else {
                Picasso.get().load(R.drawable.photo_icon).into(productImageView);
            }

            // A null weight leaves the size text from whichever product the row showed last.
            if (product.getProduct_weight() != null) {
                sizeTextView.setText(product.getProduct_weight());
            }

            // Every bind shows the model's found quantity, as the plus and minus buttons left it.
            foundQtyTextView.setText(String.valueOf(product.getProduct_found_quantity()));

        }

        viewProductImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewProductActivity.class);
                // Passes only the adapter position under "position", not the product itself.
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });

        return convertView;
    }
}

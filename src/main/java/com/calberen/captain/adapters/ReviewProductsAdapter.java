/*
 * Shows products read-only in the same item_product layout the editable list uses. getView hides
 * the view button, the checkbox and price_layout, then shows a found or not-found icon from the
 * product status. It fills price, name, image and size the same way the editable adapter does.
 */
package com.calberen.captain.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calberen.captain.R;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.models.ProductModel;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ReviewProductsAdapter extends ArrayAdapter<ProductModel> {
    Context context;

    public ReviewProductsAdapter(Context context, ArrayList<ProductModel> productArrayList) {
        super(context, 0, productArrayList);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_product, parent, false);

        // May be null; both blocks below check for it before touching the product.
        final ProductModel product = getItem(position);

        ImageView productImageView = convertView.findViewById(R.id.image_item_product);
        TextView priceTextView = convertView.findViewById(R.id.price_item_product);
        TextView descriptionTextView = convertView.findViewById(R.id.description_item_product);
        TextView sizeTextView = convertView.findViewById(R.id.size_item_product);
        ImageButton statusImageButton = convertView.findViewById(R.id.image_found_not_found);
        CheckBox checkBox = convertView.findViewById(R.id.checkbox);
        LinearLayout linearLayout = convertView.findViewById(R.id.price_layout);
        ImageButton imageButton = convertView.findViewById(R.id.btn_view_item_product);
        // Hidden on every bind, so no row offers the view button or checkbox, and the price_layout
        // group stays out of sight.
        imageButton.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);
        linearLayout.setVisibility(View.GONE);

        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);

        if (product != null) {
            // Product status codes: 34 found, 35 not found
            switch (product.getProduct_status()) {
                // The default status hides the icon, and found and not-found each show their own
                // icon. A status outside these cases leaves the icon as the recycled row had it.
                case AppGlobalConstant.STATUS_CODE_PRODUCT_DEFAULT:
                    statusImageButton.setVisibility(View.GONE);
                    break;
                case AppGlobalConstant.STATUS_CODE_PRODUCT_FOUND:
                    statusImageButton.setVisibility(View.VISIBLE);
                    statusImageButton.setImageResource(R.drawable.ic_found_item_ico);
                    break;
                case AppGlobalConstant.STATUS_CODE_PRODUCT_NOT_FOUND:
                    statusImageButton.setVisibility(View.VISIBLE);
                    statusImageButton.setImageResource(R.drawable.ic_not_found_item_ico);
                    break;
            }
        }


        if (product != null) {

            // Currency code, or the default currency, then a space and the price parsed from its
            // string and capped at two decimals, so "4.50" shows as "4.5".
            if (product.getCurrency_code() != null) {
                priceTextView.setText(product.getCurrency_code());
            } else {
                priceTextView.setText(AppGlobalConstant.DEFAULT_CURRENCY);
            }

            if (product.getProduct_price() != null) {
                priceTextView.setText(priceTextView.getText().toString() + " " + decimalFormat.format(Float.parseFloat(product.getProduct_price())));
            }

            // Quantity, then "x ", then the name; a null name or weight keeps the previous row's
            // text.
            if (product.getProduct_name() != null) {
                descriptionTextView.setText(String.valueOf(product.getProduct_quantity()) + "x " + product.getProduct_name());
            }

            // With no image path no load is made, so the image view keeps whatever drawable it
            // already held.
            if (product.getProduct_image() != null) {
                Picasso.get().load(AppGlobalConstant.PRODUCT_DOMAIN + product.getProduct_image()).placeholder(R.drawable.photo_icon).into(productImageView);
            }

            if (product.getProduct_weight() != null) {
                sizeTextView.setText(product.getProduct_weight());
            }

        }

        return convertView;
    }
}

/*
 * Fills one list row per product, reusing a recycled row when the list supplies one and inflating
 * the search-result layout otherwise. The price text is built as the currency code, a space and
 * then the numeric price. The picture is loaded through Picasso from a base URL joined with the
 * product's image path. The size view is hidden on every bound row. A null item leaves the row's
 * views as they were.
 */
package com.calberen.captain.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberen.captain.R;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.models.ProductModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchedProductsAdapter extends ArrayAdapter<ProductModel> {

    Context context;

    public SearchedProductsAdapter(Context context, ArrayList<ProductModel> productModelArrayList)
    {
        // Passing 0 as the layout resource works only because getView is overridden and inflates
        // its own row.
        super(context,0,productModelArrayList);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_searched_product, parent, false);
        }

        ProductModel productModel = getItem(position);

        ImageView productImage = convertView.findViewById(R.id.image_item_searched_product);
        TextView productPrice= convertView.findViewById(R.id.price_item_searched_product);
        TextView productDescription= convertView.findViewById(R.id.description_item_searched_product);
        TextView productSize= convertView.findViewById(R.id.size_item_searched_product);

        if(productModel != null){

            String priceText = "";

            // With no currency code on the product, the app-wide default currency is used in its
            // place.
            if(productModel.getCurrency_code() != null) {
                priceText = productModel.getCurrency_code();
                productPrice.setText(priceText);
            }
            else {
                priceText = AppGlobalConstant.DEFAULT_CURRENCY;
                productPrice.setText(priceText);
            }

            // The currency is read back from the view and the price is appended to it. For
            // example, a code "C" and a price of 12.5 give "C 12.5". The digits shown follow
            // String.valueOf of whatever getPrice returns.
            priceText = productPrice.getText().toString() + " " + String.valueOf(productModel.getPrice());

            productPrice.setText(priceText);

            if(productModel.getName() != null){
                productDescription.setText(productModel.getName());
            } else {
                productDescription.setText("");
            }

            // The placeholder icon shows while the remote image loads. With no image path the icon
            // itself is loaded, so a recycled row does not keep an earlier product's picture.
            if(productModel.getImage() !=null){
                Picasso.get().load(AppGlobalConstant.OPEN_CART_IMAGE_BASE_URL+productModel.getImage())
                        .placeholder(R.drawable.photo_icon)
                        .into(productImage);
            } else {
                Picasso.get().load(R.drawable.photo_icon).into(productImage);
            }

            // Size is hidden for every search result, whatever the product holds.
            productSize.setVisibility(View.GONE);
        }

        return convertView;
    }
}

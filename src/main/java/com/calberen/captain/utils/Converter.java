package com.calberen.captain.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calberen.captain.models.ProductModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns reply objects into models (JSON keys are the models' field names) and order items into
 * the "products" array of the JSON requests.
 */
public class Converter {

    /**
     * Maps the object onto a new instance of modelClass with Gson; null when the JSON does not fit.
     */
    public static <T> T jsonObjectToModelClass(JSONObject jsonObject, Class<T> modelClass) {
        try {
            return new Gson().fromJson(jsonObject.toString(), modelClass);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One entry per item with its ids, status, counted and ordered quantities and price, as
     * changeProductStatus and markProductAsFound expect them.
     */
    public static JSONArray getProcutsJson(ArrayList<ProductModel> productModels) {
        JSONArray productsJson = new JSONArray();
        for (ProductModel productModel : productModels) {
            JSONObject productJson = new JSONObject();
            try {
                productJson.put("product_id", productModel.getProduct_id());
                productJson.put("product_order_id", productModel.getProduct_order_id());
                productJson.put("product_status", productModel.getProduct_status());
                productJson.put("product_found_quantity", productModel.getProduct_found_quantity());
                productJson.put("product_quantity", productModel.getProduct_quantity());
                productJson.put("product_price", productModel.getProduct_price());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            productsJson.put(productJson);
        }
        return productsJson;
    }
}

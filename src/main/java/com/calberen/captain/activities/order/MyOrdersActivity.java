/*
 * Shows the current user's claimed orders in a list, fetched once in onCreate through a GET
 * request queued on the application's Volley queue. The success callback parses the response's
 * "data" array into OrderModel objects, appends them to the list the adapter was built on, then
 * hides the progress bar. The error callback shows each "message" from the response's "error"
 * array. No request is made when no user is set or the network check fails.
 */
package com.calberen.captain.activities.order;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.calberen.captain.R;
import com.calberen.captain.adapters.MyOrdersAdapter;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.models.OrderModel;
import com.calberen.captain.utils.Converter;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrdersActivity extends CustomActivity {
    ImageButton backBtn;
    ListView listView;
    ProgressBar progressBar;
    ProgressBar offSetProgressBar;
    /**
     * The adapter is built on this same list, so rows appear by appending here and then calling
     * notifyDataSetChanged.
     */
    ArrayList<OrderModel> myOrdersArraylist;
    MyOrdersAdapter myOrdersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Tools.setDirections(this);


        setContentView(R.layout.activity_my_orders);
        backBtn = (ImageButton) findViewById(R.id.back_btn_my_orders);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOrdersActivity.super.onBackPressed();
            }
        });
        offSetProgressBar = findViewById(R.id.offSetProgressMyOrders);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        listView = (ListView) findViewById(R.id.listview_my_orders);
        myOrdersArraylist = new ArrayList<>();
        myOrdersAdapter =new MyOrdersAdapter(this, myOrdersArraylist);
        listView.setAdapter(myOrdersAdapter);

        // Without a current user the list stays empty and no progress bar is shown.
        if (AppGlobalConstant.CURRENT_USER!=null) {
            // load my orders
            loadMyOrders(String.valueOf(AppGlobalConstant.CURRENT_USER.getId()) );

        }

    }


    /**
     * Relies on CURRENT_USER being non-null, since its role is read below; onCreate checks this
     * before calling.
     */
    private void loadMyOrders(String userId){

        //check internet connection
        if(Helper.isNetworkAvailable(getApplication(), true)){

            final Application context = getApplication();



            // Shown only once the network check passes; both callbacks hide it again.
            progressBar.setVisibility(View.VISIBLE);


            // claimed orders api call
            String url;
            // The path segment before userId depends on the role: ACC_TYPE_RIDER uses "31/" and
            // every other role uses "18/". Helper.getAdditionalParameters() is appended after
            // userId.
            if(AppGlobalConstant.CURRENT_USER.getRole()==AppGlobalConstant.ACC_TYPE_RIDER) {
                url = AppGlobalConstant.GET_CLAIMED_ORDERS_API_URL+  "31/" +userId + Helper.getAdditionalParameters();
            }else {
                url = AppGlobalConstant.GET_CLAIMED_ORDERS_API_URL+  "18/" +userId + Helper.getAdditionalParameters();

            }
            System.out.println("==> MyOrders URL: "+url);
            StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                // getting one order
                                JSONArray jsonArray = (new JSONObject(response)).getJSONArray("data");
                                for (int i = 0;i<jsonArray.length();i++) {
                                    OrderModel orderModel = Converter.jsonObjectToModelClass(jsonArray.getJSONObject(i), OrderModel.class);
                                    myOrdersArraylist.add(orderModel);
                                    // Called after each added order; the adapter sees the list
                                    // growing one row at a time.
                                    myOrdersAdapter.notifyDataSetChanged();

                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Hidden whether or not parsing succeeded.
                            progressBar.setVisibility(View.GONE);
                        }
                    },
                    new Response.ErrorListener() {
                        // error
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            NetworkResponse response = error.networkResponse;
                            // Failures without a response body, such as a timeout, show no message
                            // and only hide the progress bar.
                            if (response != null && response.data != null) {
                                String responseData = "";
                                // Only a default branch exists, so every status code is handled
                                // the same way.
                                switch (response.statusCode) {

                                    default:
                                        responseData = new String(response.data);
                                        try {
                                            // Each entry in "error" produces its own message. An
                                            // entry without "message" gives an empty string from
                                            // optString.
                                            JSONArray errorArray = new JSONObject(responseData).getJSONArray("error");
                                            for (int i = 0;i<errorArray.length();i++){
                                                JSONObject jsonObject =errorArray.optJSONObject(i);

                                                //display error message
                                                Helper.errorMessageDisplay(MyOrdersActivity.this,jsonObject.optString("message") );

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    break;
                                }

                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    });

            //set shouldCache
            strRequest.setShouldCache(false);
            //add to singleton VollyRequestQueue
            MyApplication.getInstance(context).getRequestQueue().add(strRequest);
        }
        else{
            // Offline, only this message appears; the progress bar is never shown.
            Helper.messageDisplay(this, getResources().getString(R.string.error_internet_connection));
        }

    }

}

/*
 * Shows the current user's ongoing orders in a list, fetched once in onCreate with a single GET
 * request and no paging. The success callback appends each entry of the response's "data" array,
 * as an OrderModel, to the list the adapter was built on. The error callback shows each "message"
 * in the response's "error" array. Both callbacks hide the progress bar that is shown when the
 * request starts.
 */
package com.calberen.captain.activities.order;

import android.content.Context;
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
import com.calberen.captain.adapters.OngoingOrdersAdapter;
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

public class OnGoingOrdersActivity extends CustomActivity {
    ImageButton backBtn;
    ListView listView;
    ProgressBar progressBar;
    /**
     * The adapter is built on this same list, so rows appear by appending here and then calling
     * notifyDataSetChanged.
     */
    ArrayList<OrderModel> onGoingOrdersArraylist;
    OngoingOrdersAdapter onGoingOrdersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Tools.setDirections(this);


        setContentView(R.layout.activity_on_going_orders);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        backBtn= (ImageButton) findViewById(R.id.back_btn_ongoing_orders);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnGoingOrdersActivity.super.onBackPressed();
            }
        });
        listView = (ListView) findViewById(R.id.listview_ongoing_orders);
        onGoingOrdersArraylist = new ArrayList<>();
        onGoingOrdersAdapter = new OngoingOrdersAdapter(this, onGoingOrdersArraylist);
        listView.setAdapter(onGoingOrdersAdapter);

        // load ongoing orders
        loadOngoingOrders(String.valueOf(AppGlobalConstant.CURRENT_USER.getId()));

    }

    /**
     * The list is never cleared, so a second call would add its results to those already shown.
     */
    private void loadOngoingOrders(String userId){

        //check internet connection
        if(Helper.isNetworkAvailable(getApplication(), true)){

            // The application context is used both to reach the request queue and to display error
            // messages.
            final Context context = getApplication();


            // Shown only after the network check passes; offline, only a message appears.
            progressBar.setVisibility(View.VISIBLE);


            // ongoing orders api call
            String url = AppGlobalConstant.GET_ONGOIN_ORDERS_API_URL+ "50" + "/" + "0" + "/" + userId + Helper.getAdditionalParameters();
            // The URL built above has the fixed path segments "50" and "0" before userId, followed
            // by Helper.getAdditionalParameters().
            StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                // A body that is not JSON, or has no "data" array, throws
                                // JSONException, which is caught below. Orders added before a
                                // failing entry remain in the list.
                                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    // getting one order
                                    OrderModel orderModel = Converter.jsonObjectToModelClass(
                                            jsonArray.getJSONObject(i), OrderModel.class);

                                    onGoingOrdersArraylist.add(orderModel);
                                    onGoingOrdersAdapter.notifyDataSetChanged();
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
                            // Without a response body, as on a timeout, no message is shown and
                            // only the progress bar is hidden.
                            if (response != null && response.data != null) {
                                String responseData = "";
                                // Only a default branch exists, so every status code is treated
                                // the same way.
                                switch (response.statusCode) {

                                    default:
                                        responseData = new String(response.data);
                                        try {
                                            JSONArray errorArray = new JSONObject(responseData).getJSONArray("error");
                                            for (int i = 0;i<errorArray.length();i++){
                                                // Each entry produces its own message. optString
                                                // yields an empty string when "message" is missing.
                                                JSONObject jsonObject =errorArray.optJSONObject(i);

                                                //display error message
                                                Helper.errorMessageDisplay(context,jsonObject.optString("message") );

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
            // Offline, nothing is requested and the progress bar is never shown.
            Helper.messageDisplay(this, getResources().getString(R.string.error_internet_connection));
        }

    }
}

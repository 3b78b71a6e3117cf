/*
 * Lists new orders for the current user in pages of 20. The first page is loaded at offset 0 in
 * onCreate when the user is online. Each later page is requested by the scroll listener once the
 * last row is visible, using the current list size as the offset. flag_loading blocks a second
 * request while one is in flight, and loading_completed stops paging after an empty page or an
 * error body. The cart button opens MyOrdersActivity, and the bottom navigation goes back or opens
 * DashboardActivity.
 */
package com.calberen.captain.activities.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calberen.captain.R;
import com.calberen.captain.activities.dashboard.DashboardActivity;
import com.calberen.captain.adapters.NewOrdersAdapter;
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

public class NewOrdersActivity extends CustomActivity {
    ImageButton backBtn;
    ListView listView;
    ProgressBar progressBar;
    ProgressBar offSetProgressBar;
    ArrayList<OrderModel> newOrdersArraylist;
    NewOrdersAdapter newOrdersAdapter;
    FloatingActionButton cartBtn;
    /**
     * Static so it can be set from outside this activity. Each onCreate points it at the newest
     * instance's view.
     */
    public static TextView cartCount;
    BottomNavigationView bottomNavigationView;
    /**
     * True from just before a request is queued until either callback runs. The scroll listener
     * starts no request while it is set.
     */
    boolean flag_loading = false;
    /**
     * Set once the server returns an empty page or an error body with entries. Nothing in this
     * class clears it, so paging stays stopped for the rest of this activity's life.
     */
    boolean loading_completed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Tools.setDirections(this);


        setContentView(R.layout.activity_new_orders);
        cartBtn = findViewById(R.id.cartBtn);
        cartCount = findViewById(R.id.cart_count);
        backBtn= (ImageButton) findViewById(R.id.back_btn_new_orders);
        cartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewOrdersActivity.this,MyOrdersActivity.class));
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewOrdersActivity.super.onBackPressed();
            }
        });
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.botton_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The stats item simply returns to the previous screen.
                if (item.getItemId() == R.id.navigation_stats)
                    NewOrdersActivity.super.onBackPressed();
                else if (item.getItemId()==R.id.navigation_dashboard){
                    startActivity(new Intent(NewOrdersActivity.this, DashboardActivity.class));
                }
                // Returning false tells BottomNavigationView not to show the tapped item as
                // selected.
                return false;
            }
        });
        offSetProgressBar = findViewById(R.id.offSetProgressNewOrders);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        listView = (ListView) findViewById(R.id.listview_new_orders);
        newOrdersArraylist = new ArrayList<>();
        newOrdersAdapter =new NewOrdersAdapter(this,newOrdersArraylist);
        listView.setAdapter(newOrdersAdapter);
        // Read once here; later changes to MY_ORDERS_COUNT appear only if something sets cartCount
        // again.
        cartCount.setText(String.valueOf(AppGlobalConstant.MY_ORDERS_COUNT));

        // Only a user whose getIs_online() equals 1 gets orders. Anyone else sees a message, and
        // the list stays empty.
        if (AppGlobalConstant.CURRENT_USER!=null&&AppGlobalConstant.CURRENT_USER.getIs_online()==1) {
            // load new orders
            loadNewOrders(String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), "20", "0", false);
        }
        else {
            Helper.messageDisplay(NewOrdersActivity.this,getResources().getString(R.string.text_cannot_get_new_orders));
        }
        // Installed even when nothing was loaded. With an empty list, the listener's
        // totalItemCount check keeps it from fetching.
        setScrollListener();

    }

    /**
     * loadMoreBtn picks the progress bar: offSetProgressBar for a later page and the full
     * progressBar for the first. For userId "7", limit "20" and offset "40", the path ends in
     * "7/20/40", followed by Helper.getAdditionalParameters() and "&rider_id=7".
     */
    private void loadNewOrders(final String userId, String limit, String offSet, final boolean loadMoreBtn){

        //check internet connection
        if(Helper.isNetworkAvailable(getApplication(), true)){
            // Set before the request is queued so scroll events during it don't start a duplicate.
            // When the network check fails it is never set.
            flag_loading = true;

            final Context context = getApplication();


            if (loadMoreBtn){
                offSetProgressBar.setVisibility(View.VISIBLE);

            }else {
                progressBar.setVisibility(View.VISIBLE);

            }

            StringRequest strRequest = null;

            // new orders api call
            String url = (AppGlobalConstant.NEW_ORDERS_API_URL + userId+"/"+limit+"/"+offSet + Helper.getAdditionalParameters()+"&rider_id="+userId);

            System.out.println("newOrderUrl: "+url);
            strRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONArray jsonArray =new JSONObject(response).getJSONArray("data");
                                for (int i =0;i<jsonArray.length();i++) {

                                    // getting one order
                                    OrderModel orderModel = Converter.jsonObjectToModelClass(jsonArray.getJSONObject(i), OrderModel.class);
                                    newOrdersArraylist.add(orderModel);
                                    newOrdersAdapter.notifyDataSetChanged();

                                }
                                // An empty page means the server has no more orders, so scrolling
                                // stops asking.
                                if (jsonArray.length()==0){
                                    loading_completed = true;

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Cleared even after a JSONException, so the next scroll to the bottom
                            // can retry the same offset.
                            flag_loading = false;
                            if (loadMoreBtn){
                                offSetProgressBar.setVisibility(View.GONE);

                            }else {
                                progressBar.setVisibility(View.GONE);

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // error
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Cleared so a later scroll may retry, unless loading_completed is set
                            // below.
                            flag_loading = false;


                            if (loadMoreBtn){
                                offSetProgressBar.setVisibility(View.GONE);

                            }else {
                                progressBar.setVisibility(View.GONE);

                            }
                            NetworkResponse response = error.networkResponse;
                            if (response != null && response.data != null) {
                                String responseData = "";
                                switch (response.statusCode) {

                                    default:
                                        responseData = new String(response.data);
                                        try {
                                            JSONArray errorArray = new JSONObject(responseData).getJSONArray("error");
                                            for (int i = 0;i<errorArray.length();i++){
                                                // The message is shown only while the list is still
                                                // empty, so a failed later page produces no message.
                                                JSONObject jsonObject =errorArray.optJSONObject(i);

                                                //display error message
                                                if (newOrdersArraylist.isEmpty())
                                                Helper.errorMessageDisplay(context,jsonObject.optString("message") );
                                                // Reached once per entry, so an empty "error" array
                                                // leaves paging enabled.
                                                loading_completed = true;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }

                            }

                        }
                    });

            //set shouldCache
            strRequest.setShouldCache(false);
            //add to singleton VollyRequestQueue
            MyApplication.getInstance(context).getRequestQueue().add(strRequest);
        }
        else{
            Helper.messageDisplay(this, getResources().getString(R.string.error_internet_connection));
        }

    }

    /**
     * Does nothing if listView is null, as it would be before onCreate has found it.
     */
    public void  setScrollListener(){

        if (listView!= null) {

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {


                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


                    // reached the end of the list
                    boolean loadMore =
                            firstVisibleItem + visibleItemCount == totalItemCount;

                    // An empty list also gives 0 + 0 == 0. The nonzero check stops that from
                    // starting a load before the first page arrives or when nothing was loaded.
                    if (loadMore && totalItemCount != 0) {

                        if (!flag_loading && !loading_completed) {
                            if (AppGlobalConstant.CURRENT_USER!=null) {
                                // The offset is the number of orders already held, so each new
                                // page starts right after the last appended order.
                                loadNewOrders(String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), "20", String.valueOf(newOrdersArraylist.size()), true);
                            }
                        }
                    }


                }
            });
        }
    }

}

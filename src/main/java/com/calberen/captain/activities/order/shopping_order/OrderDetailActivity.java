/*
 * Shows one claimed shopping order to a rider and lets them mark its products as found or not
 * found, then either proceed to review or cancel the order. onCreate reads the serialized order
 * from the intent extra "order", wires the buttons, and calls init. init resets the shared product
 * lists and adapters and fills the header views. It then fetches the order's products over Volley;
 * the response sorts them into the three lists, updates the tab counts and master checkbox, starts
 * the elapsed-time counter and picks which action panel to show. The lists, adapters, tab layout,
 * checkbox and its listener are static, so every instance shares them and the static refreshTabs
 * can read them; onResume re-runs init when refreshItems is set and otherwise just redraws from
 * those lists.
 */
package com.calberen.captain.activities.order.shopping_order;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.request.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.calberen.captain.R;
import com.calberen.captain.activities.order.process_order.OrderCanceledActivity;
import com.calberen.captain.activities.util.MapNavigationActivity;
import com.calberen.captain.adapters.ProductsAdapter;
import com.calberen.captain.adapters.ProductsViewPagerAdapter;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.models.OrderModel;
import com.calberen.captain.models.ProductModel;
import com.calberen.captain.utils.Converter;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends CustomActivity {

    FloatingActionButton callBtn;
    TextView addItem;
    ImageButton backBtn;
    TextView title;
    TextView name;
    TextView totalItems;
    TextView total;
    TextView storeName;
    TextView deliveryLocation;
    TextView deliveryTime;
    MaterialRippleLayout processBtn;
    MaterialRippleLayout cancelBtn;
    MaterialRippleLayout foundItemsBtn;

    TextView time;
    TextView goal;

    ViewPager viewPager;
    public static TabLayout tabLayout;
    /**
     * Holds every product of the order. The found and not-found lists are subsets picked by
     * product status, so their sizes add up to this size only once every product has one of those
     * two statuses; refreshActionLayout relies on that.
     */
    public static ArrayList<ProductModel> allProductArrayList;
    public static ArrayList<ProductModel> foundProductArrayList;
    public static ArrayList<ProductModel> notFoundProductArrayList;
    ProductsViewPagerAdapter productsViewPagerAdapter;
    public static CheckBox mainCheckbox;
    public static ProductsAdapter allProductsAdapter;
    public static ProductsAdapter foundProductsAdapter;
    public static ProductsAdapter notFoundProductsAdapter;
    /**
     * Kept in a field so refreshTabs can detach it while setting the checkbox from code and
     * reattach the same instance afterwards.
     */
    public static CompoundButton.OnCheckedChangeListener mainCheckedChangeListener;
    /**
     * This class only ever sets it to false, in init; when it is true at onResume, the whole order
     * is reloaded through init.
     */
    public static boolean refreshItems = false;
    /**
     * Taken from the intent; init skips filling the views and loading products when it is null.
     */
    OrderModel orderModel;

    CardView layoutProcess;
    CardView layoutCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(OrderDetailActivity.this);

        setContentView(R.layout.activity_order_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        orderModel = (OrderModel) getIntent().getSerializableExtra("order");

        mainCheckbox = findViewById(R.id.main_checkbox);

        callBtn = findViewById(R.id.cal_order_detail);
        addItem = findViewById(R.id.add_item_order_detail);
        backBtn = findViewById(R.id.back_btn_order_detail);
        title = findViewById(R.id.title_order_detail);
        name = findViewById(R.id.name_order_detail);
        totalItems = findViewById(R.id.total_items_order_detail);
        total = findViewById(R.id.total_order_detail);
        storeName = findViewById(R.id.store_name_order_detail);
        deliveryLocation = findViewById(R.id.delivery_location_order_detail);
        deliveryTime = findViewById(R.id.delivery_time_order_detail);
        tabLayout = findViewById(R.id.tablayout_order_detail);
        viewPager = findViewById(R.id.viewpager_order_detail);
        time = findViewById(R.id.time_order_detail);
        goal = findViewById(R.id.goal_order_detail);
        layoutProcess = findViewById(R.id.process_order_layout);
        processBtn = findViewById(R.id.btn_process_order);
        layoutCancel = findViewById(R.id.cancel_order_layout);
        cancelBtn = findViewById(R.id.btn_cancel_order);


        foundItemsBtn = findViewById(R.id.btn_found_items);
        // Checking the master box gives every product the found status; unchecking gives every
        // product the not-found status, with one Helper.changeProductStatus call per product.
        mainCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for(int i=0;i<allProductArrayList.size();i++)
                {
                    if(isChecked)
                    {
                        Helper.changeProductStatus(OrderDetailActivity.this,allProductArrayList.get(i),AppGlobalConstant.STATUS_CODE_PRODUCT_FOUND);
                    }
                    else
                    {
                        Helper.changeProductStatus(OrderDetailActivity.this,allProductArrayList.get(i),AppGlobalConstant.STATUS_CODE_PRODUCT_NOT_FOUND);
                    }
                }
            }
        };
        mainCheckbox.setOnCheckedChangeListener( mainCheckedChangeListener);
        foundItemsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full product list goes to the server in one JSON POST, not just the found
                // products. When nothing is found the order cannot go on, so the cancel dialog
                // opens instead.
                if (foundProductArrayList.size()>0)      //At least one product is found
                {
                    JSONArray procutsJson= Converter.getProcutsJson(allProductArrayList);
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("order_id",orderModel.getOrder_id());
                        jsonObject.put("rider_id",AppGlobalConstant.CURRENT_USER.getId());
                        jsonObject.put("products",procutsJson);
                        jsonObject.put("city_id",AppGlobalConstant.CITY_ID);
                        jsonObject.put("language_id", Integer.parseInt(Helper.getLanguageId()));
                        jsonObject.put("country_code",AppGlobalConstant.COUNTRY_CODE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    changeProductsStatus(jsonObject);
                }
                else
                {
                    cancelOrderConfirmationDialogue(OrderDetailActivity.this,String.valueOf(orderModel.getOrder_id()));
                }
            }
        });
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A call is only placed when a non-empty phone number exists.
                if (orderModel.getOrder_customer_phone() != null && !orderModel.getOrder_customer_phone().isEmpty()) {
                    callTo(orderModel.getOrder_customer_phone());
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so the back arrow shows the same confirmation as the
                // system back key.
                onBackPressed();
            }
        });

        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddProductConfirmationDialogue(OrderDetailActivity.this,String.valueOf(orderModel.getOrder_id()));

            }
        });

        // Opens the review screen with the same order object, without posting product statuses
        // first.
        processBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(OrderDetailActivity.this, ReviewOrderActivity.class);
                i.putExtra("order", orderModel);
                startActivity(i);

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrderConfirmationDialogue(OrderDetailActivity.this, String.valueOf(orderModel.getOrder_id()));
            }
        });

        deliveryLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map opens only when the address and both coordinates are present; the
                // coordinates arrive as strings and are parsed to doubles here.
                if (orderModel != null && orderModel.getShipping_address_1() != null
                        && orderModel.getOrder_shipping_latitude() != null
                        && orderModel.getOrder_shipping_longitude() != null) {
                    double lat = Double.parseDouble(orderModel.getOrder_shipping_latitude());
                    double lng = Double.parseDouble(orderModel.getOrder_shipping_longitude());
                    Intent intent = new Intent(OrderDetailActivity.this, MapNavigationActivity.class);
                    intent.putExtra("lat", lat);
                    intent.putExtra("lng", lng);
                    intent.putExtra("name", orderModel.getOrder_customer_first_name()+" "+orderModel.getOrder_customer_last_name());
                    intent.putExtra("phone", orderModel.getOrder_customer_phone());
                    startActivity(intent);
                }
            }
        });
        // Runs last because init uses the view pager, tab layout and text views found above.
        init();
    }

    public void init() {


        // Init Arraylist
        refreshItems = false;
        // The lists are static and the adapters hold references to them, so each list is cleared
        // in place rather than replaced. A new list would leave the existing adapters showing the
        // old one. The adapters are built again for each new screen, so none keeps a closed one.
        if (allProductArrayList == null) {
            allProductArrayList = new ArrayList<>();
        } else {
            allProductArrayList.clear();
        }
        // getContext() != this is an identity check, so an adapter built by an earlier instance of
        // this screen is replaced. An adapter that already belongs to this instance is only told
        // that its list was cleared.
        if (allProductsAdapter == null || allProductsAdapter.getContext() != this) {
            allProductsAdapter = new ProductsAdapter(OrderDetailActivity.this, allProductArrayList);
        } else {
            allProductsAdapter.notifyDataSetChanged();
        }
        if (foundProductArrayList == null) {
            foundProductArrayList = new ArrayList<>();
        } else {
            foundProductArrayList.clear();
        }
        if (foundProductsAdapter == null || foundProductsAdapter.getContext() != this) {
            foundProductsAdapter = new ProductsAdapter(OrderDetailActivity.this, foundProductArrayList);
        } else {
            foundProductsAdapter.notifyDataSetChanged();
        }
        if (notFoundProductArrayList == null) {
            notFoundProductArrayList = new ArrayList<>();
        } else {
            notFoundProductArrayList.clear();
        }
        if (notFoundProductsAdapter == null || notFoundProductsAdapter.getContext() != this) {
            notFoundProductsAdapter = new ProductsAdapter(OrderDetailActivity.this, notFoundProductArrayList);
        } else {
            notFoundProductsAdapter.notifyDataSetChanged();
        }


        // Product View Pager Adapter
        productsViewPagerAdapter = new ProductsViewPagerAdapter(getSupportFragmentManager(), true);
        // Swipes move the selected tab through this listener, and tab taps move the pager through
        // the tab listener below, so the two stay in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setAdapter(productsViewPagerAdapter);
        viewPager.setCurrentItem(0);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        Tools.setViewPagerDirection(viewPager);

        // Set data Views
        if (orderModel != null) {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMaximumFractionDigits(2);
            // Any exception thrown here is swallowed, so one failing getter leaves the remaining
            // views unfilled without a message.
            try {
                if (orderModel.getOrder_customer_first_name() != null) {
                    name.setText(orderModel.getOrder_customer_first_name());
                }
                if (orderModel.getOrder_customer_last_name() != null) {
                    // The last name is appended to whatever the view already holds, so with a null
                    // first name the text starts with the layout's own text.
                    name.setText(name.getText().toString()+" "+orderModel.getOrder_customer_last_name());
                }
                if (orderModel.getSeller_name() != null) {
                    storeName.setText(orderModel.getSeller_name());
                }
                if (orderModel.getShipping_address_1() != null) {
                    deliveryLocation.setText(orderModel.getShipping_address_1());
                }
                if (orderModel.getOrder_delivery_end_time() != null && orderModel.getOrder_delivery_start_time() != null) {
                    deliveryTime.setText(Helper.getDeliveryTime(orderModel.getOrder_delivery_start_time(), orderModel.getOrder_delivery_end_time()));
                }

                // For order 1234 the title reads the localized order-number label, a space, then
                // "1234".
                title.setText(getResources().getString(R.string.text_order_no) + " " + String.valueOf(orderModel.getOrder_id()));
                totalItems.setText(String.valueOf(orderModel.getOrder_product_count()));
                // The amount and currency code are joined with one space, e.g. "12.5 USD".
                total.setText(orderModel.getTotal() + " " + orderModel.getCurrency_code());
            } catch (Exception e) {

            }
        }
        if (orderModel != null)
            loadOrderProducts(String.valueOf(orderModel.getOrder_id()));
    }

    @Override
    protected void onResume() {
        // The adapters, tabs and panels are refreshed on every resume, because the static lists
        // can change while this screen is not in front.
        if (refreshItems) {
            init();
        }

        allProductsAdapter.notifyDataSetChanged();
        foundProductsAdapter.notifyDataSetChanged();
        notFoundProductsAdapter.notifyDataSetChanged();
        refreshTabs(OrderDetailActivity.this);
        refreshActionLayout();

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The timer would otherwise run on with the views of this closed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Builds the URL as base URL + order id + Helper.getAdditionalParameters() and fetches it with
     * GET. The JSON is expected as {"data":{"order":{...},"products":[...]}}. The lists must
     * already be cleared by init, because this method only appends to them.
     */
    private void loadOrderProducts(String orderID) {
        if (Helper.isNetworkAvailable(getApplication(), true)) {
            m_ProgressDialog.show();
            RequestQueue queue = MyApplication.getInstance(getApplication()).getRequestQueue();
            String url = AppGlobalConstant.GET_CLAIMED_ORDER_ITEMS_API_URL + orderID + Helper.getAdditionalParameters();
            System.out.println("orderdetailurl: "+url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("products"+response);
                    try {
                        JSONObject data = new JSONObject(response).getJSONObject("data");
                        JSONObject orderJsonObject = data.getJSONObject("order");
                        JSONArray productJsonArray = data.getJSONArray("products");

                        data.optInt("goal");
                        // This parsed order is a local variable and does not replace the
                        // orderModel field.
                        OrderModel orderModel = Converter.jsonObjectToModelClass(orderJsonObject, OrderModel.class);
                        // Each product goes into the full list and into at most one subset by
                        // status; any other status value leaves it only in the full list, which
                        // keeps both action panels hidden.
                        for (int x = 0; x < productJsonArray.length(); x++) {
                            JSONObject productsJsonObject = productJsonArray.getJSONObject(x);
                            ProductModel productModel = Converter.jsonObjectToModelClass(productsJsonObject, ProductModel.class);
                            allProductArrayList.add(productModel);
                            if (productModel.getProduct_status()==AppGlobalConstant.STATUS_CODE_PRODUCT_NOT_FOUND)
                            {
                                notFoundProductArrayList.add(productModel);
                            }
                            else if (productModel.getProduct_status()==AppGlobalConstant.STATUS_CODE_PRODUCT_FOUND)
                            {
                                foundProductArrayList.add(productModel);
                            }
                        }
                        allProductsAdapter.notifyDataSetChanged();
                        notFoundProductsAdapter.notifyDataSetChanged();
                        foundProductsAdapter.notifyDataSetChanged();
                        refreshTabs(OrderDetailActivity.this);
                        // seconds is 0 only before the first tick of a timer, so a later reload
                        // does not start a second counter on top of the running one. 120 minutes
                        // gives 7,200,000 ms.
                        if(seconds==0) {
                            StartTimer(120);
                        }
                        refreshActionLayout();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                    m_ProgressDialog.hide();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    m_ProgressDialog.hide();
                }
            });
            // Caching is off so each load returns the current product statuses.
            stringRequest.setShouldCache(false);
            queue.add(stringRequest);
        } else {
            Helper.messageDisplay(this, getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * Tabs 0, 1 and 2 must already exist; each shows its label and the size of its list, e.g. the
     * found label followed by " (3)". The master checkbox is checked exactly when at least one
     * product is found.
     */
    public static void refreshTabs(Context context) {

        tabLayout.getTabAt(0).setText(context.getResources().getString(R.string.text_all_items) + " (" + String.valueOf(allProductArrayList.size()) + ")");
        tabLayout.getTabAt(1).setText(context.getResources().getString(R.string.text_found) + " (" + String.valueOf(foundProductArrayList.size()) + ")");
        tabLayout.getTabAt(2).setText(context.getResources().getString(R.string.text_not_found) + " (" + String.valueOf(notFoundProductArrayList.size()) + ")");

        if(foundProductArrayList.size() > 0) {
            // The listener is removed while setting the state from code; left in place, it would
            // fire and rewrite every product's status to match.
            mainCheckbox.setOnCheckedChangeListener(null);
            mainCheckbox.setChecked(true);
            mainCheckbox.setOnCheckedChangeListener(mainCheckedChangeListener);

        }
        else {
            mainCheckbox.setOnCheckedChangeListener(null);
            mainCheckbox.setChecked(false);
            mainCheckbox.setOnCheckedChangeListener(mainCheckedChangeListener);

        }
    }

    /**
     * Counts elapsed time upward and shows it as mm.ss, with the goal displayed as the minutes
     * plus ".00", e.g. "120.00". With 120 minutes, totalSeconds is 7200. A tick at 7,074,000 ms
     * remaining gives 7074 s left, so seconds is 126 and the text reads "02.06". At 100 minutes or
     * more the minute part shows three digits.
     */
    void StartTimer(int totalInMinutes){
        goal.setText(String.valueOf(totalInMinutes)+".00");
        long totalSeconds=totalInMinutes*60;
        seconds=0;
        // The products use int arithmetic and are widened to long afterwards, so values above
        // about 35,791 minutes overflow.
        countDownTimer = new CountDownTimer(totalInMinutes*60*1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                long timeInSeconds=millisUntilFinished/1000;
                 seconds=totalSeconds-timeInSeconds;
                long minuts = seconds / 60;
                long secondsOnly = seconds % 60;
                String strMin=String.valueOf(minuts);
                String strSec=String.valueOf(secondsOnly);
                if(minuts<10){strMin="0"+strMin;}
                if(secondsOnly<10){strSec="0"+strSec;}
                String datFormat=strMin+"."+strSec;
                time.setText(datFormat);
            }

            @Override
            public void onFinish() {
                // Only the counter is set to the full total; the shown time keeps its last tick
                // value.
                seconds =totalSeconds;
            }
        };
        countDownTimer.start();
    }

    /**
     * Elapsed seconds of the current countdown. StartTimer resets it to 0, each tick rewrites it,
     * and loadOrderProducts reads it to decide whether to start the timer.
     */
    long seconds=0;
    CountDownTimer countDownTimer;
    /**
     * Confirming opens AddProductActivity with the order id passed as a String extra "order_id";
     * either button closes the dialog.
     */
    public void showAddProductConfirmationDialogue(Context context,String orderID){
        final Dialog dialog = new Dialog(context);
        final String orderId= orderID;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_item);
        dialog.setCanceledOnTouchOutside(false);
        // The transparent window background lets the layout's own shape show. The wrap-content
        // params are built here but applied only after show().
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        View confirm = dialog.findViewById(R.id.btn_confirm_dialogue_add_item);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(OrderDetailActivity.this, AddProductActivity.class);
                intent.putExtra("order_id",orderId);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        View cancel = dialog.findViewById(R.id.btn_cancel_dialogue_add_item);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        // The system back key never closes the screen directly; it always goes to
        // goBackConfirmationDialogue.
        goBackConfirmationDialogue(this);
    }

    /**
     * Shows the process panel only when every product has a status and at least one is found, and
     * shows the cancel panel when every product has a status and none are found. For example, with
     * 5 products, 3 found and 2 not found, process is shown. With 0 found and 5 not found, cancel
     * is shown. With 2 found and 1 not found, 2 products have no status yet, so both panels are
     * hidden. An empty list also hides both.
     */
    void refreshActionLayout(){
        if(allProductArrayList.size() >0 && (allProductArrayList.size()==(foundProductArrayList.size() + notFoundProductArrayList.size())))
        {
            if(foundProductArrayList.size()>0)
            {
                layoutProcess.setVisibility(View.VISIBLE);
                layoutCancel.setVisibility(View.GONE);
            }
            else
            {
                layoutCancel.setVisibility(View.VISIBLE);
                layoutProcess.setVisibility(View.GONE);
            }
        }
        else
        {
            layoutCancel.setVisibility(View.GONE);
            layoutProcess.setVisibility(View.GONE);
        }

    }

    /**
     * The layout direction is set to RTL for the language codes "ar" and "ur" and to LTR
     * otherwise, before the content view is set. If the rider picks no radio button, the reason
     * sent is CHANGED_MY_MIND.
     */
    public void cancelOrderConfirmationDialogue(Context context, String order_id) {
        final Dialog dialog = new Dialog(context);
        final String orderId = order_id;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (AppGlobalConstant.LANGUAGE.compareTo("ar") == 0 || AppGlobalConstant.LANGUAGE.compareTo("ur") == 0)   // Check if arabic or urdu
        {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);      // Change text layout direction

        } else {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);      // Change text layout direction
        }
        dialog.setContentView(R.layout.dialog_cancel_order);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        // A one-element array lets the anonymous radio listener change the chosen reason, since a
        // captured local must stay effectively final.
        final int[] reasonStatusID = {AppGlobalConstant.CHANGED_MY_MIND};      // Default status (changed mind)

        final TextView comment = (TextView) dialog.findViewById(R.id.comments_dialog_cancel_order);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_dialog_cancel_order);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                if (i == R.id.radio_changed_mind) {
                    reasonStatusID[0] = AppGlobalConstant.CHANGED_MY_MIND;
                }
                if (i == R.id.radio_emergency_situation) {
                    reasonStatusID[0] = AppGlobalConstant.I_HAVE_AN_EMERGENCY_SITUATION;
                }
                if (i == R.id.radio_items_not_available) {
                    reasonStatusID[0] = AppGlobalConstant.ORDER_ITEMS_ARE_NOT_AVAILABLE;
                }
            }
        });
        View confirm = dialog.findViewById(R.id.btn_confirm_dialog_cancel_order);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comments = "";
                // An empty comment box sends an empty string rather than omitting the field.
                if (comment.getText().length() > 0) {
                    comments = comment.getText().toString();
                }
                // Nothing is sent without a signed-in user.
                if (AppGlobalConstant.CURRENT_USER != null) {
                    CancelOrderApi(orderId, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), String.valueOf(reasonStatusID[0]), comments);
                }
                // The dialog closes whether or not a request was sent.
                dialog.dismiss();
            }
        });

        View cancel = dialog.findViewById(R.id.btn_cancel_dialog_cancel_order);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Posts the cancellation as form parameters. A reply with a non-empty data.message shows that
     * message and opens OrderCanceledActivity. An empty message or a parse error only hides the
     * progress dialog.
     */
    private void CancelOrderApi(final String order_id, final String rider_id, final String reason_status_id, final String comment) {
        if (Helper.isNetworkAvailable(getApplication(), true)) {
            // The application context is used for the intent and the error toasts, while
            // startActivity is called on this activity.
            final Context context = getApplication();
            m_ProgressDialog.show();
            String url = AppGlobalConstant.CANCEL_ORDER_API_URL;
            StringRequest m_StringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        String message = data.optString("message");
                        if (!message.isEmpty()) {
                            Helper.successMessageDisplay(OrderDetailActivity.this, message);
                            Intent i = new Intent(context, OrderCanceledActivity.class);
                            startActivity(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    m_ProgressDialog.hide();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    final NetworkResponse response = error.networkResponse;
                    // Error bodies are read as {"error":[{"message":...}]}, and each message is
                    // shown in turn. A failure with no response body only hides the dialog.
                    if (response != null && response.data != null) {
                        // The bytes are decoded with the platform default charset.
                        String errorString = new String(response.data);
                        try {
                            JSONObject jsonObject = new JSONObject(errorString);
                            JSONArray errorJsonArray = jsonObject.getJSONArray("error");

                            for (int i = 0; i < errorJsonArray.length(); i++) {
                                JSONObject eachObject = errorJsonArray.optJSONObject(i);
                                String errorMessage = eachObject.optString("message");
                                Helper.errorMessageDisplay(context, errorMessage);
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
                    params.put("order_id", order_id);
                    params.put("rider_id", rider_id);
                    params.put("reason_status_id", reason_status_id);
                    params.put("comments", comment);
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    return params;
                }
            };
            m_StringRequest.setShouldCache(false);

            MyApplication.getInstance(context).getRequestQueue().add(m_StringRequest);
        }
    }

    /**
     * Posts the prepared JSON body with its own non-cancelable progress dialog, which shadows the
     * field of the same name. A non-empty top-level "message" in the reply shows that message and
     * opens the review screen with the intent's order. Unlike the cancel reply, the message is not
     * read from a "data" object.
     */
    private void changeProductsStatus(JSONObject data) {
        if (Helper.isNetworkAvailable(this, true)) {
            final ProgressDialog m_ProgressDialog = new ProgressDialog(this, R.style.progress_bar_style);
            m_ProgressDialog.setCancelable(false);
            m_ProgressDialog.show();
            final Context context = this;
            String url = AppGlobalConstant.CHANGE_PRODUCT_STATUS_API_URL;
            Log.d("jsonobject", data.toString());
            JsonObjectRequest m_JsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("response", response.toString());
                    String message = response.optString("message");
                    if (!message.isEmpty()) {
                        Helper.successMessageDisplay(context, message);
                        // Uses the orderModel field from the intent, not the copy parsed when the
                        // products were loaded.
                        Intent i = new Intent(OrderDetailActivity.this, ReviewOrderActivity.class);
                        i.putExtra("order", orderModel);
                        startActivity(i);

                    }
                    m_ProgressDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.d("orderdetailerror", String.valueOf(error.networkResponse.statusCode));
                    }
                    final NetworkResponse response = error.networkResponse;
                    if (response != null && response.data != null) {
                        String errorString = new String(response.data);
                        Log.d("orderdetailerror:", errorString);
                        try {
                            JSONObject jsonObject = new JSONObject(errorString);
                            JSONArray errorJsonArray = jsonObject.getJSONArray("error");

                            // Same error body shape as the cancel request: each "message" in the
                            // "error" array is shown separately.
                            for (int i = 0; i < errorJsonArray.length(); i++) {
                                JSONObject eachObject = errorJsonArray.optJSONObject(i);
                                String errorMessage = eachObject.optString("message");
                                Helper.errorMessageDisplay(context, errorMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    m_ProgressDialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The header map replaces Volley's default headers for this request, adding an
                    // explicit JSON content type.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            MyApplication.getInstance(this).getRequestQueue().add(m_JsonObjectRequest);

        } else {
            Helper.messageDisplay(this, getResources().getString(R.string.error_internet_connection));
        }

    }
}

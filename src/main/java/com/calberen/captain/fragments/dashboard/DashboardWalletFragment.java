/*
 * Shows the signed-in user's wallet. On view creation it inflates the layout, binds the
 * transaction list to an adapter over a field list, and posts the wallet request. The success
 * callback passes balance, limit and currency to loadBalance, then turns each transactionHistory
 * entry into a TransactionModel tagged with the currency, appends it to that list and notifies the
 * adapter. The error callback shows each message the server returns, and both callbacks hide the
 * progress bar shown when the request starts. An underlined link opens a dialog about the balance
 * limit.
 */
package com.calberen.captain.fragments.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import at.grabner.circleprogress.CircleProgressView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.calberen.captain.R;
import com.calberen.captain.adapters.TransactionsAdapter;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.models.TransactionModel;
import com.calberen.captain.utils.Converter;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardWalletFragment extends Fragment {

    ListView listView;
    TextView balanceWallet;
    CircleProgressView circleProgressView;
    TransactionsAdapter recentTransactionAdapter;
    /**
     * Filled in place by the success callback, which then calls notifyDataSetChanged on the
     * adapter built with this same list.
     */
    ArrayList<TransactionModel> recentTransactionArrayList;
    ProgressBar progressBar;
    LinearLayout notEligibalLayout;
    TextView whySeeingThis;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wallet_dashboard, container, false);
        Tools.setViewPagerDirection(view);

        listView = view.findViewById(R.id.listview_wallet);
        progressBar = view.findViewById(R.id.progress_bar);

        // A new list is made on every view creation, so a recreated view starts empty and entries
        // only build up within one view.
        recentTransactionArrayList = new ArrayList<>();
        recentTransactionAdapter = new TransactionsAdapter(getActivity(), recentTransactionArrayList);
        listView.setAdapter(recentTransactionAdapter);


        // WALLET BALANCE
        balanceWallet = view.findViewById(R.id.balance_wallet);
        circleProgressView = view.findViewById(R.id.circleViewWallet);
        notEligibalLayout = view.findViewById(R.id.not_eligible_layout);

        whySeeingThis = view.findViewById(R.id.why_seeing_this);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the flags the text already has and only adds the
        // underline.
        whySeeingThis.setPaintFlags(whySeeingThis.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        whySeeingThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogBalanceLimit();
            }
        });

        // Sent each time the view is created; it calls getId on AppGlobalConstant.CURRENT_USER, so
        // that user must be set before this fragment shows.
        callMyWalletApi(getActivity(), String.valueOf(AppGlobalConstant.CURRENT_USER.getId()));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }






    // SHOW DIALOG Balance Limit - - - - - - - - - - - - - - - - -
    public void showDialogBalanceLimit() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_balance_limit);
        // Only taps outside the dialog are ignored; the got-it button is the explicit way to close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the dialog layout's own shape and margins show
        // instead of the default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The copied attributes are resized to wrap content here but applied only after
        // dialog.show() at the end.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        dialog.findViewById(R.id.btn_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    // METHOD TO call MY WALLET Api - - - - - - - - - - - - - - - - - -
    private void callMyWalletApi(final Activity context, final String rider_id) {

        if (Helper.isNetworkAvailable(context, true)) {

            progressBar.setVisibility(View.VISIBLE);

            String url = AppGlobalConstant.MY_WALLET_API_URL;

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject output = new JSONObject(response);
                        // A missing "data" object throws JSONException, which skips both the
                        // balance and the list but still reaches the progress bar line below.
                        JSONObject outputObj = output.getJSONObject("data");

                        // optDouble yields NaN for a missing or non-numeric field. NaN fails
                        // every comparison, so loadBalance then takes its "eligible" branch.
                        double balance = outputObj.optDouble("balance");
                        double maxWalletAmount = outputObj.optDouble("max_wallet_amount");
                        String currency = outputObj.optString("currency");
                        // Any exception from loadBalance is swallowed so the transaction list
                        // still loads, for example getResources() throwing IllegalStateException
                        // once the fragment is detached.
                        try {
                            loadBalance(balance, maxWalletAmount, currency);
                        } catch (Exception e) {
                        }


                        // A missing "transactionHistory" throws after the balance is already
                        // shown, leaving the list unchanged.
                        JSONArray transactions = outputObj.getJSONArray("transactionHistory");

                        for (int i = 0; i < transactions.length(); i++) {
                            TransactionModel model = Converter.jsonObjectToModelClass(transactions.getJSONObject(i), TransactionModel.class);
                            // Entries the converter turns into null are skipped rather than added.
                            if (model != null) {
                                // The currency comes from the data level and is copied onto each
                                // transaction, since each entry is shown with it.
                                model.setCurrency(currency);
                                recentTransactionArrayList.add(model);
                            }
                        }

                        recentTransactionAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // With no network response, as on a timeout or lost connection, no message is
                    // shown and only the progress bar is hidden.
                    NetworkResponse response = error.networkResponse;
                    String errorString = null;
                    if (response != null && response.data != null) {
                        errorString = new String(response.data);
                        try {
                            JSONObject jsonObject = new JSONObject(errorString);
                            // Expects a body like {"error":[{"message":"..."}]}; each array entry
                            // produces its own display call.
                            JSONArray errorArray = jsonObject.getJSONArray("error");

                            for (int i = 0; i < errorArray.length(); i++) {
                                JSONObject errorObj = errorArray.optJSONObject(i);
                                Helper.errorMessageDisplay(context, errorObj.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    progressBar.setVisibility(View.GONE);
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("rider_id", rider_id);
                    params.put("language_id", Helper.getLanguageId());
                    params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    return params;
                }
            };

            // Turning off caching makes every view creation fetch a fresh balance and history.
            stringRequest.setShouldCache(false);
            MyApplication.getInstance(context).getRequestQueue().add(stringRequest);
        }
    }




    // METHOD TO LOAD REFRESHED BALANCE- - - - - - - - - - - - - - -
    public void loadBalance(double balance, double maxWalletAmount, String currency) {
        // A balance at or above the limit shows the not-eligible notice and the orange bar: 100.0
        // or 120.0 against a limit of 100.0 does, while 99.5 does not.
        if (balance >= maxWalletAmount) {
            notEligibalLayout.setVisibility(View.VISIBLE);
            circleProgressView.setBarColor(getResources().getColor(R.color.color_orange));
        } else {
            notEligibalLayout.setVisibility(View.GONE);
            circleProgressView.setBarColor(getResources().getColor(R.color.colorPrimary));
        }
        // The range is set before the value animates, so with a limit of 200.0 and a balance of
        // 50.0 the bar ends a quarter full.
        circleProgressView.setMaxValue((float) maxWalletAmount);

        circleProgressView.setValueAnimated((float) balance);


        // String.valueOf on a double always prints a decimal, so a balance of 50 with currency USD
        // reads "50.0 USD", and a NaN balance reads "NaN".
        balanceWallet.setText(String.valueOf(balance) + " " + currency);
    }

}

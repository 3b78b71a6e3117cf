/*
 * Fills one list row per transaction with its description and a signed, colored amount. A credit
 * shows "+" before the amount and currency in the primary color. A debit shows the amount and
 * currency in red. Any other type, or a null type, sets neither the text nor the color of the
 * value view.
 */
package com.calberen.captain.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calberen.captain.R;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.models.TransactionModel;

import java.util.ArrayList;

public class TransactionsAdapter extends ArrayAdapter<TransactionModel> {

    Context context;

    public TransactionsAdapter(Context context, ArrayList<TransactionModel> transactionModelArrayList)
    {
        super(context,0,transactionModelArrayList);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_transaction, parent, false);
        }

        TransactionModel transactionModel = getItem(position);

        TextView titleTransaction = convertView.findViewById(R.id.title_transaction);
        TextView valueTransaction = convertView.findViewById(R.id.value_transaction);

        titleTransaction.setText(transactionModel.getDescription());

        // The null check comes first, so a missing type skips both branches. Types are matched
        // with compareTo against the app constants. For example, a credit of 25 in currency "C"
        // shows "+25 C".
        if((transactionModel.getTransaction_type() != null) && (transactionModel.getTransaction_type().compareTo(AppGlobalConstant.TRANSACTION_TYPE_CREDIT) == 0)){
            valueTransaction.setText("+" + transactionModel.getAmount() + " " + transactionModel.getCurrency());
            valueTransaction.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        else if((transactionModel.getTransaction_type() != null) && (transactionModel.getTransaction_type().compareTo(AppGlobalConstant.TRANSACTION_TYPE_DEBIT) == 0)){
            // No sign is added for a debit, so any minus sign comes from the amount value itself.
            valueTransaction.setText(transactionModel.getAmount() + " " + transactionModel.getCurrency());
            valueTransaction.setTextColor(context.getResources().getColor(R.color.red));
        }

        return convertView;
    }
}

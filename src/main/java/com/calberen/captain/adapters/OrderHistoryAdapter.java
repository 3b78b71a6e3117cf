/*
 * Binds order-history entries where some are section headers and others are orders, using one
 * item_order_history layout for both. getView switches between the section strip and the order
 * card by visibility, and each row's details link opens OrderHistoryDetailActivity with the order
 * id and the date shown on the row.
 */
package com.calberen.captain.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.calberen.captain.R;
import com.calberen.captain.activities.order_history.OrderHistoryDetailActivity;
import com.calberen.captain.models.OrderHistoryModel;

import java.util.ArrayList;

public class OrderHistoryAdapter extends ArrayAdapter<OrderHistoryModel> {
    Context context;

    public OrderHistoryAdapter(Context context, ArrayList<OrderHistoryModel> items) {
        super(context, 0, items);
        this.context = context;


    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Read before inflating, because inflation happens only for a non-null item.
        final OrderHistoryModel item = getItem(position);

        if (convertView == null && item != null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_order_history, parent, false);
        }

        TextView orderIdTextView = convertView.findViewById(R.id.order_id_item_order_history);
        final TextView dateTextView = convertView.findViewById(R.id.date_item_order_history);
        TextView statusTextView = convertView.findViewById(R.id.status_item_order_history);
        final TextView detailsTextView = convertView.findViewById(R.id.details_item_order_history);

        TextView sectionTitleTextView = convertView.findViewById(R.id.section_title_item_order_history);
        LinearLayout sectionLayout = convertView.findViewById(R.id.section_layout_item_order_history);
        CardView historyCardView = convertView.findViewById(R.id.card_item_order_history);


        // The date is read from the text view at click time, so the detail screen gets the
        // shortened date as displayed, not the raw order date.
        detailsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, OrderHistoryDetailActivity.class);
                i.putExtra("order_id", item.getOrder_id());
                i.putExtra("date", dateTextView.getText().toString());
                context.startActivity(i);
            }
        });


        // Header rows show only the section strip and order rows only the card. Both visibilities
        // are set on every bind because a recycled view may have been the other kind.
        if (item.isSection()) {
            sectionTitleTextView.setText(item.getSectionTitle());
            sectionLayout.setVisibility(View.VISIBLE);
            historyCardView.setVisibility(View.GONE);
        } else {
            sectionLayout.setVisibility(View.GONE);
            historyCardView.setVisibility(View.VISIBLE);
            try {
                orderIdTextView.setText("#"+String.valueOf(item.getOrder_id()));
                // Keeps the first ten characters of the order date; a shorter string throws, and
                // the catch then skips the status line too.
                dateTextView.setText(item.getOrder_date().substring(0,10));
                statusTextView.setText(item.getOrder().getOrder_status_name());
            } catch (Exception e) {

            }
        }


        return convertView;
    }
}

/*
 * Binds a list of EarningsModel items into rows that are either section headers or earning cards,
 * using one row layout that holds both parts. Each bind shows one part and hides the other. A
 * card's value joins the commission and the currency with a space.
 */
package com.calberen.captain.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberen.captain.R;
import com.calberen.captain.models.EarningsModel;

import java.util.ArrayList;

public class EarningsAdapter extends ArrayAdapter<EarningsModel> {

    Context context;

    public EarningsAdapter(Context context, ArrayList<EarningsModel> data) {
        super(context, 0, data);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        EarningsModel earningsModel = getItem(position);

        // A recycled row is reused as given; a new one is inflated only when none is passed and
        // the item exists.
        if (convertView == null && earningsModel != null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_earnings, parent, false);
        }

        TextView description = (TextView) convertView.findViewById(R.id.description_item_earnings);
        TextView value = (TextView) convertView.findViewById(R.id.value_item_earnings);

        TextView sectionTitle = (TextView) convertView.findViewById(R.id.section_title_item_earnings);
        LinearLayout sectionLayout = (LinearLayout) convertView.findViewById(R.id.section_layout_item_earnings);
        LinearLayout cardLayout = (LinearLayout) convertView.findViewById(R.id.card_item_earnings);

        if (earningsModel.isSection()) {
            sectionTitle.setText(earningsModel.getSectionTitle());

            // Both visibilities are set on every bind, since a reused row may still show the other
            // part from its previous item.
            sectionLayout.setVisibility(View.VISIBLE);
            cardLayout.setVisibility(View.GONE);
        } else {
            sectionLayout.setVisibility(View.GONE);
            cardLayout.setVisibility(View.VISIBLE);

            try {
                description.setText(earningsModel.getDescription());
                // For a commission of 12.5 and currency "USD" the value reads "12.5 USD". Any
                // exception here is dropped and the row is still returned.
                value.setText(earningsModel.getCommission() + " " + earningsModel.getCurrency());
            } catch (Exception e) {

            }
        }

        return convertView;
    }

}

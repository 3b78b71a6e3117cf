/*
 * Shows each HashMap entry of a drop-down as one line of text, and uses the same layout and the
 * same name rule for the closed view and the open rows. Each map must hold both "nameEn" and
 * "nameAr". A value whose text is "null" in any letter case counts as missing, and the other name
 * is shown instead. When both names exist, the app-wide language id picks English for 1 and Arabic
 * for any other number.
 */
package com.calberen.captain.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calberen.captain.R;
import com.calberen.captain.utils.Helper;

import java.util.ArrayList;
import java.util.HashMap;

public class DropDownAdapter extends ArrayAdapter<HashMap> {

    public DropDownAdapter(Context context, ArrayList<HashMap> data) {
        super(context, 0, data);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_drop_down, parent, false);
        }

        HashMap map = getItem(position);

        TextView tvTitle = (TextView) convertView.findViewById(R.id.text1);

        // Example: nameEn "NULL" and nameAr "x" show "x" whatever the language. The language check
        // is reached only when neither name reads as null.
        if (map.get("nameEn").toString().equalsIgnoreCase("null")) {
            tvTitle.setText(map.get("nameAr").toString());
        } else if (map.get("nameAr").toString().equalsIgnoreCase("null")) {
            tvTitle.setText(map.get("nameEn").toString());
        } else if (Integer.parseInt(Helper.getLanguageId()) == 1) {
            tvTitle.setText(map.get("nameEn").toString());
        } else {
            tvTitle.setText(map.get("nameAr").toString());
        }

        return convertView;
    }


    /**
     * Repeats the getView binding so the labels in the open list match the selected one.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_drop_down, parent, false);
        }

        HashMap map = getItem(position);

        TextView tvTitle = (TextView) convertView.findViewById(R.id.text1);

        if (map.get("nameEn").toString().equalsIgnoreCase("null")) {
            tvTitle.setText(map.get("nameAr").toString());
        } else if (map.get("nameAr").toString().equalsIgnoreCase("null")) {
            tvTitle.setText(map.get("nameEn").toString());
        } else if (Integer.parseInt(Helper.getLanguageId()) == 1) {
            tvTitle.setText(map.get("nameEn").toString());
        } else {
            tvTitle.setText(map.get("nameAr").toString());
        }

        return convertView;
    }

}

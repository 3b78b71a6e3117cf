package com.calberen.captain.activities.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.R;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;

/**
 * Shows a delivery point (extras "lat" and "lng" as double, and optional "name" and "phone") and
 * hands it to the device's map app for navigation. No map is drawn here.
 */
public class MapNavigationActivity extends AppCompatActivity {
    double lat, lng;
    String name;
    ImageButton backBtn;
    TextView nameTextView, phoneTextView, coordinatesTextView;
    MaterialRippleLayout navigateBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_map_navigation);

        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        name = getIntent().getStringExtra("name");
        // MarkDeliveredActivity sends no name or phone; the views then stay empty.
        String phone = getIntent().getStringExtra("phone");

        backBtn = findViewById(R.id.back_btn_map_navigation);
        nameTextView = findViewById(R.id.name_map_navigation);
        phoneTextView = findViewById(R.id.phone_map_navigation);
        coordinatesTextView = findViewById(R.id.coordinates_map_navigation);
        navigateBtn = findViewById(R.id.btn_navigate_map_navigation);

        nameTextView.setText(name);
        phoneTextView.setText(phone);
        coordinatesTextView.setText(getString(R.string.map_navigation_coordinates, String.valueOf(lat), String.valueOf(lng)));

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapNavigationActivity.super.onBackPressed();
            }
        });

        navigateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate();
            }
        });
    }

    /**
     * Prefers turn-by-turn navigation when an app offers it, otherwise opens the point (labelled
     * with the name when there is one) in any map app. Without a map app only a message shows.
     */
    void navigate() {
        String point = lat + "," + lng;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + point));
        if (intent.resolveActivity(getPackageManager()) == null) {
            String label = name != null ? "(" + Uri.encode(name) + ")" : "";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point + label));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Helper.errorMessageDisplay(this, getString(R.string.map_navigation_no_app));
        }
    }
}

/*
 * Loads the image named by the "url" extra into one ImageView through Picasso, using a placeholder
 * chosen from the "type" extra, and the close button leaves the screen the same way Back does.
 */
package com.calberen.captain.activities.util;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.calberen.captain.R;
import com.calberen.captain.utils.Tools;
import com.squareup.picasso.Picasso;

/**
 * Shows one image from the "url" extra full screen: a profile picture, or a product picture when
 * "type" is "product" (which only changes the placeholder).
 */
public class SinglePhotoPreviewActivity extends AppCompatActivity {
    ImageView imageView;
    Button closeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_single_photo_preview);

        imageView = findViewById(R.id.image_single_photo_preview);
        closeBtn = findViewById(R.id.close_btn_single_photo_preview);

        String url = getIntent().getStringExtra("url");
        // equals is called on the literal, so a missing "type" extra yields false and the profile
        // placeholder rather than an exception.
        int placeholder = "product".equals(getIntent().getStringExtra("type")) ? R.drawable.photo_icon : R.drawable.profileimage;
        // Loading is asynchronous; the placeholder stays visible until the image arrives.
        Picasso.get().load(url).placeholder(placeholder).into(imageView);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This class does not override onBackPressed, so this behaves exactly like the
                // system Back key.
                SinglePhotoPreviewActivity.super.onBackPressed();
            }
        });
    }
}

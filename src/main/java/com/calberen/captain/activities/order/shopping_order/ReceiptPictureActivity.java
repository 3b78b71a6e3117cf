/*
 * Takes a photo of the receipt with the paracamera Camera helper and passes its file path, with
 * the order, to ReceiptNumberActivity. onCreate builds the Camera, and the take-picture button
 * calls it. onActivityResult then reads the saved bitmap's path, swaps the take-picture layout for
 * the good-to-go layout and enables the next button. Until a picture comes back, receiptPath is
 * null and the next button stays disabled.
 */
package com.calberen.captain.activities.order.shopping_order;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.balysv.materialripple.MaterialRippleLayout;
import com.mindorks.paracamera.Camera;
import com.calberen.captain.R;
import com.calberen.captain.models.OrderModel;
import com.calberen.captain.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReceiptPictureActivity extends AppCompatActivity {

    ImageButton takePictureBtn, backBtn;
    MaterialRippleLayout nextBtn;
    LinearLayout takePictureLayout, goodToGoLayout;

    /**
     * Built at the end of onCreate; the click listener reads this field only when it is clicked,
     * so building the camera after the listener is attached still works.
     */
    Camera camera;
    String receiptPath;
    OrderModel order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_receipt_picture);

        order = (OrderModel) getIntent().getSerializableExtra("order");

        takePictureBtn = (ImageButton) findViewById(R.id.btn_take_picture);
        nextBtn = (MaterialRippleLayout) findViewById(R.id.btn_next_take_picture);
        backBtn = (ImageButton) findViewById(R.id.back_btn_receipt_picture);

        takePictureLayout = (LinearLayout) findViewById(R.id.take_pictur_layout);
        goodToGoLayout = (LinearLayout) findViewById(R.id.layout_good_to_go);

        // Only onActivityResult enables the button, and only once a bitmap exists, so the path
        // forwarded by a click comes from a picture that was taken.
        nextBtn.setEnabled(false);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ReceiptPictureActivity.this, ReceiptNumberActivity.class);
                intent.putExtra("order", order);
                intent.putExtra("receipt_uri", receiptPath);
                startActivity(intent);

            }
        });

//        Take picture button click
        takePictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A failure is only printed; the screen stays on the take-picture layout and
                    // the button stays disabled.
                    camera.takePicture();
                }

                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The file name is worked out once here, so every shot in this activity instance is built
        // with the same name. Images go under a folder made from the app name plus "/receipt", as
        // JPEG at compression 70 and height 1000.
        camera = new Camera.Builder()
                .resetToCorrectOrientation(true)
                .setTakePhotoRequestCode(1)
                .setDirectory(getResources().getString(R.string.app_name)+"/receipt")
                .setName("receipt_" + System.currentTimeMillis())
                .setImageFormat("jpeg")
                .setCompression(70)
                .setImageHeight(1000)
                .build(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null camera bitmap, as after a cancelled capture, leaves the screen and receiptPath
        // unchanged.
        if (requestCode == Camera.REQUEST_TAKE_PHOTO && camera.getCameraBitmap() != null) {
            receiptPath = camera.getCameraBitmapPath();
            System.out.println("===> Picture Path: "+receiptPath);
            takePictureLayout.setVisibility(View.GONE);
            goodToGoLayout.setVisibility(View.VISIBLE);
            nextBtn.setEnabled(true);
            nextBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Writes the bitmap as PNG into profile.jpg inside the app-private "CalberenCaptain" directory
     * and returns that directory's path, not the file's. Write errors are printed and the path is
     * still returned.
     */
    private String saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("CalberenCaptain", 0);
        File mypath=new File(directory,"profile.jpg");

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing runs in finally, so the stream is released whether or not compress threw.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

}

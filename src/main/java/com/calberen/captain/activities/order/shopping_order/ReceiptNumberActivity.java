/*
 * Collects the receipt number for a shopping order, either typed into the field or read by a
 * barcode scan, and passes it on to ReceiptTotalActivity together with the order and the receipt
 * image path. The "order" and "receipt_uri" extras come in from the previous screen and are
 * forwarded unchanged. The next button starts disabled. The text watcher and the scan result
 * handler both enable it only while a non-empty number is held, and receiptNumber carries that
 * value to the next screen.
 */
package com.calberen.captain.activities.order.shopping_order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.calberen.captain.R;
import com.calberen.captain.activities.util.BarcodeScanActivity;
import com.calberen.captain.models.OrderModel;
import com.calberen.captain.utils.Tools;

public class ReceiptNumberActivity extends AppCompatActivity {

    ImageButton backBtn, scanBtn;
    MaterialRippleLayout nextBtn;
    TextView numberField;

    OrderModel order;
    /**
     * Path of the receipt picture, received as "receipt_uri" and only forwarded.
     */
    String receiptUri;
    /**
     * Holds the last non-empty text from the field or the scan, or "" once the field is cleared;
     * it stays null until either source sets it.
     */
    String receiptNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.setDirections(this);
        setContentView(R.layout.activity_receipt_number);

        order = (OrderModel) getIntent().getSerializableExtra("order");
        receiptUri = getIntent().getStringExtra("receipt_uri");

        backBtn = findViewById(R.id.back_btn_receipt_number);
        numberField = findViewById(R.id.number_field_receipt_number);
        scanBtn = findViewById(R.id.scan_btn_receipt_number);
        nextBtn = (MaterialRippleLayout) findViewById(R.id.btn_next_receipt_number);

        // Stays disabled until the field holds at least one character, so a click cannot forward
        // an empty number.
        nextBtn.setEnabled(false);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

//        Scan receipt number
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan result comes back through onActivityResult below, where
                // IntentIntegrator picks out its own result by request code.
                IntentIntegrator integrator = new IntentIntegrator(ReceiptNumberActivity.this);
                integrator.setCaptureActivity(BarcodeScanActivity.class);
                integrator.setPrompt(getResources().getString(R.string.text_barcode_description) + "\n\n\n\n");
                integrator.initiateScan();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same three extra names that ReceiptTotalActivity reads.
                Intent intent = new Intent(ReceiptNumberActivity.this, ReceiptTotalActivity.class);
                intent.putExtra("order", order);
                intent.putExtra("receipt_uri", receiptUri);
                intent.putExtra("receipt_number", receiptNumber);
                startActivity(intent);
            }
        });

//        Listener for text change in receipt field
        numberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each edit works out both the stored number and the button state again from the
                // whole text; for example, deleting the only digit of "7" leaves length 0, so
                // receiptNumber becomes "" and the button turns grey.
                if (charSequence.length() > 0) {
                    receiptNumber = charSequence.toString();
                    nextBtn.setEnabled(true);
                    nextBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    receiptNumber = "";
                    nextBtn.setEnabled(false);
                    nextBtn.setBackgroundColor(getResources().getColor(R.color.grey_30));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those are handed to the superclass instead.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Null contents mean the scan was cancelled; the field and the button keep their
            // previous state.
            if (result.getContents() == null) {
                Toast.makeText(this, getResources().getString(R.string.text_canceled), Toast.LENGTH_LONG).show();
            } else {
//                get scan result
                String barcode_result = result.getContents();
                if (barcode_result.length() > 0) {
                    // setText also fires the text watcher above, which sets the same number and
                    // button state; the lines after it then set them again directly.
                    numberField.setText(barcode_result);
                    receiptNumber = barcode_result;
                    nextBtn.setEnabled(true);
                    nextBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    numberField.setText("");
                    receiptNumber = "";
                    nextBtn.setEnabled(false);
                    nextBtn.setBackgroundColor(getResources().getColor(R.color.grey_30));
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}

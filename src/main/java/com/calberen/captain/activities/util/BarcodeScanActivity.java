package com.calberen.captain.activities.util;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The app's own scanner screen, given to IntentIntegrator.setCaptureActivity by the product,
 * receipt and pick-up screens. The library's capture activity does all the work; the result
 * returns to the caller's onActivityResult.
 */
public class BarcodeScanActivity extends CaptureActivity {
}

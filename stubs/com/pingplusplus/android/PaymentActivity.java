package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Part of the stand-in for Ping++ (see {@link Pingpp}): the screen a payment opens. There is no
 * payment channel here, so it answers at once with RESULT_OK and the extras the paying activity
 * reads: "pay_result" ("cancel", or "success" when a test asked for a paid answer), "error_msg"
 * and "extra_msg". It must be declared in the app's manifest.
 */
public class PaymentActivity extends Activity {

    static final String EXTRA_CHARGE = "charge";
    static final String EXTRA_PAID = "paid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = getIntent().getBooleanExtra(EXTRA_PAID, false);
        Intent result = new Intent();
        result.putExtra("pay_result", paid ? "success" : "cancel");
        result.putExtra("error_msg", paid ? "" : "user_cancelled");
        result.putExtra("extra_msg", "");
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}

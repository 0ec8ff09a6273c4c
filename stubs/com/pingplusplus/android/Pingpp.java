package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Ping++'s Pingpp (the payment SDK's entry point). Ping++ and the payment channels
 * behind it are not served here, so this is a billing stand-in: nothing is ever charged. A payment
 * opens {@link PaymentActivity}, which answers the calling activity through onActivityResult with
 * request code {@link #REQUEST_CODE_PAYMENT} and the result extras the app reads; the answer is
 * "cancel" (not paid). Only a test's own call to {@link #answerNextPaymentPaid()} makes the next
 * payment answer "success".
 */
public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 7001;

    private static boolean nextPaymentPaid;

    /**
     * Starts paying for the charge (the JSON object the app's server made for the order); the
     * outcome comes back to {@code activity}'s onActivityResult.
     */
    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        synchronized (Pingpp.class) {
            intent.putExtra(PaymentActivity.EXTRA_PAID, nextPaymentPaid);
            nextPaymentPaid = false;
        }
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /**
     * For tests only: the next {@link #createPayment} answers "success" instead of "cancel". It
     * applies to that one payment.
     */
    public static synchronized void answerNextPaymentPaid() {
        nextPaymentPaid = true;
    }
}

/*
 * Shows a screen built from the activity_payment_clause layout and adds no behaviour beyond
 * BaseActivity.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan.R;

public class PaymentClauseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_clause);
    }
}

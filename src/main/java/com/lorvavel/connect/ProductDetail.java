/*
 * Shows the product_detail layout and does nothing else on creation.
 */
package com.lorvavel.connect;

import android.os.Bundle;

public class ProductDetail extends CommonActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail);
    }
}

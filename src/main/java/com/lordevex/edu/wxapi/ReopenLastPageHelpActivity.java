/*
 * An activity that finishes as soon as it is created, without setting any content.
 */
package com.lordevex.edu.wxapi;

import android.app.Activity;
import android.os.Bundle;

public class ReopenLastPageHelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

/*
 * Keeps each chat activity in mContext after onCreate, so subclasses can pass it where a Context
 * is needed.
 */
package com.zalmevik.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the chat activities.
 */
public class BaseActivity extends Activity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }
}

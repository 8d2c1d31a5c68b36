package com.galnerex.weitu.app.ui.user;

import android.os.Bundle;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

/**
 * The user agreement (服务条款), a page of text linked from the login and register screens and
 * from settings.
 */
public class MWTLicenseActivity extends MWTBase2Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwtlicense);
        setTitleText("服务条款");
        setRightImageGone();
    }
}

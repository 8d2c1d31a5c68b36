/*
 * Bare activity that hosts WeiTuRegister_Fragment inside rl_newregrl and holds no registration
 * logic of its own.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.galnerex.weitu.R;

public class NewQJUserRegisterActicity extends Activity {
    private WeiTuRegister_Fragment weiTuRegister_fragment;
    private Context mContext;
    private RelativeLayout rl_newregrl;

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newqjuserregaclay);
        mContext = this;
        initView();
        // Only a fresh start adds the fragment. On recreation the fragment manager brings back the
        // earlier one, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    private void initFragment() {
        weiTuRegister_fragment = new WeiTuRegister_Fragment();
        getFragmentManager().beginTransaction().add(R.id.rl_newregrl, weiTuRegister_fragment).commit();
    }

    private void initView() {
        rl_newregrl = (RelativeLayout) findViewById(R.id.rl_newregrl);
    }
}

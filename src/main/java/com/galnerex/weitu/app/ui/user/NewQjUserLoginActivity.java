/*
 * Hosts WeiTuLogIn_Fragment in rl_loginrl and holds no login logic of its own. The fragment is
 * added only on a fresh start, since the fragment manager restores it after recreation.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.galnerex.weitu.R;

import org.lcsky.SVProgressHUD;

public class NewQjUserLoginActivity extends Activity {
    private WeiTuLogIn_Fragment weiTuLogIn_fragment;
    private Context mCotext;
    private RelativeLayout rl_loginrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newqjuserloginaclayout);
        mCotext = this;
        initView();
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    private void initFragment() {
        weiTuLogIn_fragment = new WeiTuLogIn_Fragment();
        getFragmentManager().beginTransaction().add(R.id.rl_loginrl, weiTuLogIn_fragment).commit();
    }

    private void initView() {
        rl_loginrl = (RelativeLayout) findViewById(R.id.rl_loginrl);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any SVProgressHUD shown on this activity before teardown, so it does not stay
        // attached to a window that is going away.
        SVProgressHUD.dismiss(this);
        super.onDestroy();
    }
}

/*
 * Builds the page in initView, which onCreate calls after PreferenceManager.init so the two
 * checkboxes can read and write their stored values. Each checkbox writes its new state the moment
 * it toggles, with no separate save step. The version row checks for updates through
 * UpdateVerUtils and the agreement row opens MWTLicenseActivity. The logout text asks for
 * confirmation, then sends an in-app broadcast and closes the page.
 */
package com.galnerex.weitu.app.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.MWTConfig;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.user.MWTLicenseActivity;
import com.galnerex.weitu.app.utils.PreferenceManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.UpdateVerUtils;

/**
 * Settings: message sound and vibration, the version check, the user agreement and, when logged
 * in, logging out. Logging out is done by UserExitLoginReceiver, which the
 * "com.galnerex.weitu.userLogout" broadcast reaches.
 */
public class MWTSettingsActivity extends MWTBase2Activity {

    /**
     * Action of the broadcast sent by logout(); a receiver gets it only if it filters on this
     * exact value.
     */
    public static final String USERLOGOUT = "com.galnerex.weitu.userLogout";

    private Context mContext;
    private CheckBox cb_sound;
    private CheckBox cb_vibrator;
    private RelativeLayout rl_checkVersion;
    private TextView tv_version;
    private RelativeLayout rl_license;
    private TextView tv_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwtsettings);
        // Kept for the listeners below, where "this" would mean the listener itself.
        mContext = this;
        setTitleText("设置");
        setRightImageGone();
        // Must come before initView, which reads the sound and vibration settings through
        // getInstance.
        PreferenceManager.init(getApplicationContext());
        initView();
    }

    private void initView() {
        cb_sound = (CheckBox) findViewById(R.id.settings_sound);
        cb_vibrator = (CheckBox) findViewById(R.id.settings_vibrator);
        rl_checkVersion = (RelativeLayout) findViewById(R.id.settings_check_version);
        tv_version = (TextView) findViewById(R.id.settings_version);
        rl_license = (RelativeLayout) findViewById(R.id.settings_license);
        tv_logout = (TextView) findViewById(R.id.settings_logout);

        // The boxes are set before their listeners are attached, so showing the stored values
        // doesn't write them back.
        cb_sound.setChecked(PreferenceManager.getInstance().getSettingMsgSound());
        cb_vibrator.setChecked(PreferenceManager.getInstance().getSettingMsgVibrator());
        cb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.getInstance().setSettingMsgSound(isChecked);
            }
        });
        cb_vibrator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.getInstance().setSettingMsgVibrator(isChecked);
            }
        });

        tv_version.setText(MWTConfig.getInstance().getVersionText());
        rl_checkVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A quick second tap is ignored, so it doesn't start a second version check.
                if (!SystemUtils.isFastDoubleClick()) {
                    // A newer version shows the update prompt; otherwise nothing is shown.
                    UpdateVerUtils.getUpdateVerUtils(mContext).checkVer();
                }
            }
        });

        rl_license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, MWTLicenseActivity.class));
            }
        });

        // Only a logged-in user can log out.
        tv_logout.setVisibility(MWTAuthManager.getInstance().isAuthenticated() ? View.VISIBLE : View.GONE);
        // The listener is attached even when the text is hidden, but a hidden view gets no taps.
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the user confirms; the negative button only closes the
                // dialog.
                new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定退出登录吗？")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });
    }

    private void logout() {
        Intent intent = new Intent(USERLOGOUT);
        // Addressed to this app, so its declared receiver gets it.
        intent.setPackage(getPackageName());
        // sendBroadcast returns at once and delivers later, so this page may already be closed
        // while the receiver is still logging out.
        sendBroadcast(intent);
        finish();
    }
}

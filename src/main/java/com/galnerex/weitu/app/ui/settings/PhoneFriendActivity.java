package com.galnerex.weitu.app.ui.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

/**
 * Invites friends: hosts PhoneFriendFrament (the phone's contacts with SMS invites, and the
 * QQ / WeChat share buttons). The contacts are read only with the READ_CONTACTS permission, which
 * is asked for first where the system requires it.
 */
public class PhoneFriendActivity extends MWTBase2Activity {

    private static final int REQUEST_CONTACTS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_friend);
        setTitleText("邀请好友");
        setRightImageGone();
        if (savedInstanceState != null) {
            // The fragment manager puts the list back itself.
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            showContacts();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CONTACTS) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showContacts();
        } else {
            Toast.makeText(this, "没有读取通讯录的权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void showContacts() {
        getFragmentManager().beginTransaction()
                .add(R.id.phone_friend_container, new PhoneFriendFrament()).commit();
    }
}

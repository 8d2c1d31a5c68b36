/*
 * Hosts FragmentDiscovery in the R.id.FL_WallPaper container under a grey status bar. The fragment
 * is added only on first creation. After a restore, the fragment manager brings back the earlier
 * fragment, so adding it again would stack a second copy, and fragmentDiscovery then stays null.
 */
package com.galnerex.weitu.app.ui.wallpaper.Discovery;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.githang.statusbar.StatusBarCompat;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

public class WallPaperDiscoveryActivity extends MWTBase2Activity {

    FragmentDiscovery fragmentDiscovery;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#5e5e5e"));
        setContentView(R.layout.walldiscoveryact);
        GoneBar();
        if (savedInstanceState == null) {
            fragmentDiscovery = new FragmentDiscovery();
            getFragmentManager().beginTransaction().add(R.id.FL_WallPaper,fragmentDiscovery).commit();
        }
    }
}

/*
 * Screen that titles itself with the passed category name and hosts a search fragment for that
 * category id.
 */
package com.galnerex.weitu.app.ui.found;

import android.content.Intent;
import android.os.Bundle;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

public class FoundPicSerachCategroyActivity extends MWTBase2Activity {


    /**
     * 初始化页面
     */
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foundpiclay);

        Intent intent = getIntent();
        // A missing BIGID defaults to 0; it is passed to the fragment as a string.
        int bigId = intent.getIntExtra("BIGID", 0);//上层位置id
        String bigName = intent.getStringExtra("BIGNAME");//上层位置名称
        setTitleText(bigName);
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            FoundSearchvpFragmentbysearch fragment = FoundSearchvpFragmentbysearch.newInstance(bigId + "", bigName);
            getFragmentManager().beginTransaction().add(R.id.fr_layout, fragment).commit();
        }
    }

}

/*
 * Shows a screen titled from the launching intent's "titleName" extra and places a
 * FoundNewSubFragment in the linearLayout container, created from the fixed string "no", the
 * "typeNum" extra and that title.
 */
package com.galnerex.weitu.app.ui.home;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.found.FoundNewSubFragment;

public class HomeReadSelectPager extends MWTBase2Activity{

    private TextView title;
    private ImageView imageId;
    private String titleName;
    private int typeNum;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_read_select_pager);

        Intent intent = getIntent();
        titleName = intent.getStringExtra("titleName");
        // Defaults to 1 when the extra is absent, and this value is passed straight to the
        // fragment.
        typeNum = intent.getIntExtra("typeNum", 1);

        setTitleText(titleName);

        //替换fragment
        FoundNewSubFragment foundNewSubFragment = FoundNewSubFragment.newInstance("no", typeNum, titleName);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment already sits in the container before adding this one.
        beginTransaction.replace(R.id.linearLayout, foundNewSubFragment);
        beginTransaction.commit();
    }
}

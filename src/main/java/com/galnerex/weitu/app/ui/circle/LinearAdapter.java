package com.galnerex.weitu.app.ui.circle;

import android.content.Context;
import android.view.View;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTAsset;

import java.util.List;

public class LinearAdapter {

    private Context mContext;

    private List<MWTAsset> imageUrls;


    /**
     * Returns an instance bound to the given context and list. No instance is kept between
     * calls, so each caller inflates views with its own context.
     */
    public static LinearAdapter getInstall(Context mContext, List<MWTAsset> imageUrls) {
        return new LinearAdapter(mContext, imageUrls);
    }

    private LinearAdapter(Context mContext, List<MWTAsset> imageUrls) {
        this.imageUrls = imageUrls;
        this.mContext = mContext;
    }

    /**
     * Inflates a new view on every call and binds nothing from imageUrls.
     */
    public View getView() {
        View view = View.inflate(mContext, R.layout.item_scroll_linearlayout, null);
        return view;

    }

}

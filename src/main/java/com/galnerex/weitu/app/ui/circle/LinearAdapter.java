package com.galnerex.weitu.app.ui.circle;

import android.content.Context;
import android.view.View;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTAsset;

import java.util.List;

public class LinearAdapter {

    private Context mContext;

    private List<MWTAsset> imageUrls;

    private static LinearAdapter linearAdapter = null;

    /**
     * Single lazily created instance. The context and list from the first call are kept, and
     * arguments on later calls are ignored.
     */
    public static LinearAdapter getInstall(Context mContext, List<MWTAsset> imageUrls) {
        if (linearAdapter == null) {
            linearAdapter = new LinearAdapter(mContext, imageUrls);
        }
        return linearAdapter;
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

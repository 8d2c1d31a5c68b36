/*
 * Feeds a list of events to a ListView and shows each event as one banner image loaded from its
 * GameCover. The banner size is computed once in the constructor from the screen width and applied
 * when a row is first inflated, keeping a 640:356 ratio. setEventDatas replaces the backing list
 * and refreshes the view; until it is called, the adapter reports no rows.
 */
package com.galnerex.weitu.app.ui.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.service.EventData;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;

public class AdapterEvent extends BaseAdapter {

    private Context mContext;
    int mFoundHight;
    int mFoundWidth;
    private ArrayList<EventData> eventDatas;

    public AdapterEvent(Context context) {
        mContext = context;
        mesureFoundWidthHight();
    }

    /**
     * Scales the fixed 640 x 356 ratio to the display width: on a 1080-pixel-wide screen d1 = 1080
     * / 640 = 1.6875, so the height is (int) (356 * 1.6875) = (int) 600.75 = 600.
     */
    private void mesureFoundWidthHight() {
        int imageWidth = 640;
        int imagHeight = 356;
        mFoundWidth = SystemUtils.getDisplayWidth(mContext)[0];
        float d1 = (float) mFoundWidth / imageWidth;

        mFoundHight = (int) (imagHeight * d1);
    }

    @Override
    public int getCount() {
        return eventDatas != null ? eventDatas.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return eventDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; the click handler in FragmentEvent works from positions instead.
        return 0;
    }

    class FoundHolder {
        ImageView imageView;
        TextView titleLine;
        TextView titleCaption;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FoundHolder foundHolder;
        // A recycled row already carries its holder in the tag and its sized image, so only a new
        // row is inflated and sized.
        if (view == null) {
            foundHolder = new FoundHolder();
            view = View.inflate(mContext, R.layout.item_home_found_imageview, null);
            foundHolder.titleLine = (TextView) view.findViewById(R.id.found_line);
            foundHolder.imageView = (ImageView) view.findViewById(R.id.found_banner_image);
            foundHolder.titleCaption = (TextView) view.findViewById(R.id.found_capition);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mFoundWidth, mFoundHight);

            foundHolder.imageView.setLayoutParams(layoutParams);
            view.setTag(foundHolder);
        } else {
            foundHolder = (FoundHolder) view.getTag();
        }

        // Caption and divider are hidden on every bind, so each row shows only the banner.
        foundHolder.titleCaption.setVisibility(View.GONE);
        foundHolder.titleLine.setVisibility(View.GONE);

        EventData eventData = eventDatas.get(i);
        ImageLoaderManager.getImageLoaderManager(mContext).setloadImage(eventData.GameCover, foundHolder.imageView, -1, -1, ImageLoaderManager.PICTURE);

        return view;
    }

    public void setEventDatas(ArrayList<EventData> eventDatas) {
        this.eventDatas = eventDatas;
        notifyDataSetChanged();
    }


}

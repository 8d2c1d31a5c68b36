/*
 * setData swaps in the word list of a hot-word result and redraws the grid. Each cell inflates
 * rc_key_adapter once and keeps its TextView directly on the view's tag for reuse.
 */
package com.galnerex.weitu.app.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.RcKeyResult;

import java.util.ArrayList;

/**
 * Grid of the recommended (hot) search words. Positions follow RcKeyResult.data, so a tap at a
 * position names the word at the same index of that list.
 */
public class RcKeyAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty so the grid can ask for the count before any data arrives.
     */
    private ArrayList<String> mKeys = new ArrayList<String>();

    public RcKeyAdapter(Context context) {
        mContext = context;
    }

    public void setData(RcKeyResult result) {
        // A missing result or data list becomes a new empty list; otherwise the result's own list
        // is kept, not copied, so later changes to it show on the next redraw.
        mKeys = (result == null || result.data == null) ? new ArrayList<String>() : result.data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return mKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.rc_key_adapter, parent, false);
            text = (TextView) convertView.findViewById(R.id.rc_key_text);
            convertView.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }
        text.setText(mKeys.get(position));
        return convertView;
    }
}

/*
 * Each row inflates mwt_dialog_search_keyword_adapter once and keeps its TextView in a holder on
 * the view's tag, so recycled rows skip the lookup. The count and the row text are read straight
 * from the shared list on every call.
 */
package com.galnerex.weitu.app.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnerex.weitu.R;

import java.util.ArrayList;

/**
 * Suggested keywords shown while typing in the search box. It keeps the caller's list, which the
 * caller fills and then notifies.
 */
public class MWTDialogSearchKeywordAdapter extends BaseAdapter {

    private ArrayList<String> lists;
    private Context mContext;

    public MWTDialogSearchKeywordAdapter(Context context, ArrayList<String> listContent) {
        this.lists = listContent;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list shows as empty; with a count of 0 the list asks getItem and getView for no
        // row.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids don't stay with a keyword when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.mwt_dialog_search_keyword_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.keyword_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.text.setText(lists.get(position));
        return convertView;
    }

    private static class ViewHolder {
        TextView text;
    }
}

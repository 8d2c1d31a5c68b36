/*
 * Adapts a list of history strings to rows of searchs_history_item, showing at most nine. The list
 * is held by reference, so changes to it show after notifyDataSetChanged or setLists.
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

public class MWTDialogSearchHistoryAdapter extends BaseAdapter
{

	private ArrayList<String> lists;
	private Context mContext;

	public MWTDialogSearchHistoryAdapter(Context context,
			ArrayList<String> listContent)
	{
		this.lists = listContent;
		this.mContext = context;
	}

	@Override
	public int getCount()
	{
		// Caps rows at nine; a list of twelve shows only its first nine.
		return lists.size()<=9?lists.size():9;
	}

	@Override
	public Object getItem(int position)
	{
		return lists.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		viewHolder viewHolder = null;
		// Recycled rows keep their holder in the view tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.searchs_history_item, null);
			viewHolder = new viewHolder();
			viewHolder.text = (TextView) convertView.findViewById(R.id.histextId);
			convertView.setTag(viewHolder);

		} else
		{
			viewHolder = (viewHolder) convertView.getTag();
		}
		String data = lists.get(position);

		viewHolder.text.setText(data);
		return convertView;
	}

	public class viewHolder
	{
		TextView text;
	}

	public void setLists(ArrayList<String> lists)
	{
		// Replaces the held list reference and redraws.
		this.lists = lists;
		notifyDataSetChanged();
	}

}

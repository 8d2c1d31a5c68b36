/*
 * Lists editable strings, each row showing its text and a delete area. Tapping the delete area
 * removes that string from the backing list and redraws the rows. That list is the same object the
 * caller passed in, and the getter returns it, so the caller sees each deletion. The delete area
 * is hidden while the list holds one item or fewer, so the rows can never empty the list.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;

import java.util.ArrayList;

public class ImageRegnitonEditAdapter extends BaseAdapter
{

	private Context mContext;
	private ArrayList<String> mArrayList;
	private Button mButton;

    public ImageRegnitonEditAdapter(Context context, ArrayList<String> arrayList, Button nextButton)
	{
		this.mContext = context;
		this.mArrayList = arrayList;
		this.mButton = nextButton;
	}

	@Override
	public int getCount()
	{
        // A null list is reported as zero rows.
        return mArrayList != null ? mArrayList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		Holder holder = null;
		if (view == null)
		{
			holder = new Holder();
			view = View.inflate(mContext, R.layout.item_image_recognition_edit,
					null);
			holder.tv = (TextView) view
					.findViewById(R.id.item_text_recogniton_edit);
            holder.imageView = (LinearLayout) view.findViewById(R.id.item_image_recogniton_edit);
			view.setTag(holder);
		} else
		{
			holder = (Holder) view.getTag();
        }

        // With a single item the delete area is hidden, which keeps at least one entry.
        if (mArrayList.size() <= 1)
        {
            holder.imageView.setVisibility(View.GONE);
        } else
        {
            holder.imageView.setVisibility(View.VISIBLE);
        }

        String text = mArrayList.get(position);
        if (!TextUtils.isEmpty(text))
        {
            holder.tv.setText(text);
        } else
        {
            // Clears text left over in a recycled row when the item is null or empty.
            holder.tv.setText("");
        }

		// A new listener is attached on each bind, because a recycled row may now stand for a
		// different position.
		holder.imageView.setTag(position);
		holder.imageView.setOnClickListener(new myOnclick(holder.imageView, this));

		return view;
	}

	private void buttonIsVisibility()
	{
	}

	class Holder
	{
		TextView tv;
        LinearLayout imageView;
	}

	class myOnclick implements View.OnClickListener
	{
		LinearLayout view;
		ImageRegnitonEditAdapter adapter;
		int postion;

        public myOnclick(LinearLayout view, ImageRegnitonEditAdapter adapter)
		{
			// The position is fixed when the row is bound. It stays correct because every removal
			// calls notifyDataSetChanged, which rebinds all rows.
			postion = (Integer) view.getTag();
			this.adapter = adapter;
		}

		@Override
		public void onClick(View clickedView)
		{

			// With [a,b,c], tapping row 1 removes b and gives [a,c]. The rebind then puts c at row
			// 1.
			mArrayList.remove(postion);
			adapter.notifyDataSetChanged();
			buttonIsVisibility();
		}

	}

    public ArrayList<String> getmArrayList()
    {
        return mArrayList;
    }

    /**
     * Swaps the list reference without notifying, so rows change only on a later
     * notifyDataSetChanged.
     */
    public void setmArrayList(ArrayList<String> arrayList)
    {
        this.mArrayList = arrayList;
    }
}

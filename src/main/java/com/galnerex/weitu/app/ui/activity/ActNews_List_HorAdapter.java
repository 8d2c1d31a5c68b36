/*
 * Supplies the rows of a horizontal strip of activities, each showing a Picasso-loaded logo and a
 * name. Callers fill it through notifyData, which either replaces or appends, and getView binds
 * the row at each position. Tapping a logo opens Activity_Info for that activity, flagged as ended
 * when its end time has passed or is under a minute away.
 */
package com.galnerex.weitu.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.service.AdvText2Data;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ActNews_List_HorAdapter extends BaseAdapter {
    /**
     * Backing list for getCount and getView; after a refresh it is the caller's own list object,
     * not a copy, so later appends write into that list.
     */
    private List<AdvText2Data> data = new ArrayList<AdvText2Data>();
    private Context mContext;

    public ActNews_List_HorAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * With isFrush true, the passed list becomes the backing list, and the previous one is cleared
     * first unless it is the same object; with false, its items are appended. Both paths redraw.
     */
    public void notifyData(List<AdvText2Data> data, boolean isFrush) {
        if (isFrush) {
            if (this.data != data) {
                this.data.clear();
            }
            this.data = data;
            notifyDataSetChanged();
        } else {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up once per inflated row and cached on its tag, so a recycled
        // convertView skips findViewById.
        final IHolder iHolder;
        if (convertView == null) {
            iHolder = new IHolder();
            convertView = View.inflate(mContext, R.layout.act_list_item, null);
            iHolder.iv_act_img = (ImageView) convertView.findViewById(R.id.iv_act_img);
            iHolder.tv_actname = (TextView) convertView.findViewById(R.id.tv_actname);
            convertView.setTag(iHolder);
        } else {
            iHolder = (IHolder) convertView.getTag();
        }
        final AdvText2Data listdata = data.get(position);
        Picasso.get().load(listdata.logoUrl).into(iHolder.iv_act_img);
        iHolder.tv_actname.setText(listdata.name);
        // The listener is set again on every bind so a recycled row opens the item it now shows,
        // captured in listdata.
        iHolder.iv_act_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, Activity_Info.class);
                intent.putExtra(Activity_Info.ACTIVITY_ID, listdata.id + "");
                if (convert2String(listdata.endDate).equals("已结束")) {
                    intent.putExtra(Activity_Info.ACTIVITY_OLD, true);
                }
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class IHolder {
        ImageView iv_act_img;
        TextView tv_actname;
    }

    // Formats the time left until timelong; "已结束" once it has passed
    private String convert2String(long timelong) {
        long currentTime = System.currentTimeMillis();
        String s = "";
        // Whole seconds remaining choose the unit. Example: 90 minutes ahead is 5400 s, so the
        // hour branch gives 1; 30 seconds ahead gives 0 minutes and counts as ended, as does any
        // past time.
        if ((timelong - currentTime) / 1000 < 60 * 60) {
            long t = (timelong - currentTime) / 1000 / 60;
            if (t <= 0) {
                s = "已结束";
            } else {
                s = t + " 分钟";
            }
        } else if ((timelong - currentTime) / 1000 >= 60 * 60 && (timelong - currentTime) / 1000 < 24 * 60 * 60) {
            s = (timelong - currentTime) / 1000 / 60 / 60 + " 小时";
        } else {
            s = (timelong - currentTime) / 1000 / 60 / 60 / 24 + " 天";
        }
        return s;
    }
}

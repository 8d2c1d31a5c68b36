/*
 * Fills a grid of ended activities, each cell with a square image half the display's element 0
 * wide, the activity name and its image count. Tapping a cell's image opens Activity_Info for that
 * id, always flagged as old. notifylist replaces or extends the list from
 * ActivityEndedListResult.data.list and then redraws the grid.
 */
package com.galnerex.weitu.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.ActivityEndedListResult;
import com.galnerex.weitu.app.protocol.service.AdvText2Data;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;

public class activity_Adapter extends BaseAdapter {

    private ArrayList<AdvText2Data> endList = new ArrayList<>();
    private Context mContext;

    public activity_Adapter(Context mContext) {
        this.mContext = mContext;
    }


    @Override
    public int getCount() {


        return  endList!=null ?endList.size():0;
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

        GridViewHolder gridViewHolder;

        if(convertView==null){
            gridViewHolder = new GridViewHolder();

            convertView= View.inflate(mContext,R.layout.acticityitem_oldac_item,null);
            gridViewHolder.item_Old_ImageView=convertView.findViewById(R.id.item_Old_ImageView);
            gridViewHolder.item_Old_TextTitle=convertView.findViewById(R.id.item_Old_TextTitle);
            gridViewHolder.item_Old_TextCount=convertView.findViewById(R.id.item_Old_TextCount);

            convertView.setTag(gridViewHolder);
        }else{

            gridViewHolder= (GridViewHolder) convertView.getTag();
        }
        // Positions never exceed the list, since getCount reports its size.
        final AdvText2Data listData = endList.get(position);
        // Both sides are half of element 0, so 1080 gives a 540 by 540 cell.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(mWidth(), mWidth());

        gridViewHolder.item_Old_ImageView.setLayoutParams(layoutParams);

        ImageLoaderManager.getImageLoaderManager(mContext).setloadImage(listData.topImageUrl,gridViewHolder.item_Old_ImageView,-1,-1,ImageLoaderManager.PICTURE);

        gridViewHolder.item_Old_TextTitle.setText(listData.name);
        gridViewHolder.item_Old_TextCount.setText(listData.imageCount+"");



        gridViewHolder.item_Old_ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(mContext,Activity_Info.class);
                // Always marked as old, unlike the running-activities list, which sets this only
                // after the end time.
                intent.putExtra(Activity_Info.ACTIVITY_OLD,true);
                intent.putExtra(Activity_Info.ACTIVITY_ID,""+listData.id);
                mContext.startActivity(intent);

            }
        });




        return convertView;
    }

    private int mWidth() {
        return SystemUtils.getDisplayWidth(mContext)[0] / 2;
    }// 宽.


    /**
     * data.list must not be null, since ArrayList.addAll throws on a null collection; isclean
     * empties the list first, which gives a full replace.
     */
    public void notifylist(ActivityEndedListResult reustlt,boolean isclean){


        if(isclean){
            endList.clear();
            endList.addAll(reustlt.data.list);
        }else{

            endList.addAll(reustlt.data.list);

        }
        notifyDataSetChanged();
    }

    class  GridViewHolder
    {
        ImageView  item_Old_ImageView;
        TextView  item_Old_TextTitle;
        TextView  item_Old_TextCount;
    }


}

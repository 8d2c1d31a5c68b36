/*
 * Fills a ListView of running activities, each row with a logo, an image count, a running or ended
 * status, a participant total and a summary. An empty or null list still yields one row, with its
 * content hidden. Tapping the logo opens web content for type 1 entries, and Activity_Info
 * otherwise, with flags for ended and video activities. convert2String turns the end time into
 * remaining time; only its ended result is used for the status. notifyData replaces or appends the
 * list and redraws.
 */
package com.galnerex.weitu.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.service.AdvText2Data;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.FragmentWetuMe;
import com.galnerex.weitu.app.utils.TextParser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UnderwayActicityAdapter extends BaseAdapter {

    private Context mContext;
    private   ArrayList<AdvText2Data> data=new ArrayList<>();
    public UnderwayActicityAdapter(Context mContext){
        this.mContext=mContext;
    }
    @Override
    public int getCount() {
     // An empty or null list reports one row, which getView shows with rl_rl hidden.
     return   data==null || data.size()==0?1:data.size();

    }

    @Override
    public Object getItem(int position) {
        return  null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;

        if(convertView==null){
            holder=new Holder();
            convertView=View.inflate(mContext,R.layout.activityitem_nowac_item,null);
            holder.nowitem_Imageview=convertView.findViewById(R.id.nowitem_Imageview);
             holder.item_Time_TextView=convertView.findViewById(R.id.item_Time_TextView);
            holder.item_num_TextView=convertView.findViewById(R.id.item_num_TextView);
            holder.item_info_TextView=convertView.findViewById(R.id.item_info_TextView);
            holder.tv_nv_num=convertView.findViewById(R.id.tv_nv_num);
            holder.tv_nv_time=convertView.findViewById(R.id.tv_nv_time);
            holder.rl_rl=convertView.findViewById(R.id.rl_rl);
            convertView.setTag(holder);
        }else{
            holder= (Holder) convertView.getTag();
        }
        if(data!=null && data.size()>0){
            final AdvText2Data listdata = data.get(position);
            // Must be set back to VISIBLE, because a recycled row may have been hidden as the
            // empty placeholder.
            holder.rl_rl.setVisibility(View.VISIBLE);
            if(listdata!=null){

                  Picasso.get().load(listdata.logoUrl).into(holder.nowitem_Imageview);
                  holder.item_num_TextView.setText(listdata.imageCount+"");


  TextParser pictexParser = new TextParser();
                // Example: an end time 30 s away gives 30 / 60 = 0 minutes, so the activity
                // already counts as ended in its final minute.
                if(!convert2String(listdata.endDate).equals("已结束")){
                    pictexParser.append( "进行中", 12, Color.WHITE);
                }else{
                    pictexParser.append( "已结束 ", 12, Color.WHITE);
                }
                pictexParser.parse(holder.tv_nv_time);


                TextParser pictextParser = new TextParser();


                pictextParser.append("已参赛 ", 12, Color.WHITE);
                // The total counts images plus videos, while item_num_TextView shows images only.
                pictextParser.append(""+(listdata.imageCount+listdata.vedioCount),12, Color.parseColor("#F24E16"));

                pictextParser.parse(holder.tv_nv_num);

                holder.item_info_TextView.setText(listdata.summary);

                holder.nowitem_Imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Other types open Activity_Info with the id as a String, ACTIVITY_OLD
                        // only when ended and ACTIVITY_VIDEO 3 when contentType is 3.
                        if(listdata.type== 1){
                            startAdActivity(listdata);
                        }else{
                            Intent intent=new Intent();
                            intent.setClass(mContext,Activity_Info.class);
                            intent.putExtra(Activity_Info.ACTIVITY_ID,""+listdata.id);
                            if(convert2String(listdata.endDate).equals("已结束")){
                                intent.putExtra(Activity_Info.ACTIVITY_OLD,true);
                            }
                            if(listdata.contentType==3){
                                intent.putExtra(Activity_Info.ACTIVITY_VIDEO,3);
                            }
                            mContext.startActivity(intent);
                        }

                    }
                });
            }
        }else{

            holder.rl_rl.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * On refresh the old list is cleared, unless it is the same object, and the caller's list is
     * then kept by reference; otherwise new rows are appended to the current list. A refresh with
     * null leaves only the placeholder row.
     */
    public void notifyData(ArrayList<AdvText2Data>  data,boolean isFrush){

        if(isFrush){
            if(this.data!=null && this.data!=data){
                this.data.clear();
            }
            this.data=data;
        }else{

            this.data.addAll(data);

        }
        notifyDataSetChanged();
    }
    class Holder{
        ImageView nowitem_Imageview;
        TextView item_Time_TextView;
        TextView item_num_TextView;
        TextView item_info_TextView;
        TextView tv_nv_num,tv_nv_time;
        RelativeLayout rl_rl;
    }


    private void startAdActivity(AdvText2Data pro) {
        // 设置打开网页的参数。
        FragmentWetuMe.isAPPOpen = true;
        Intent intent = new Intent();
        intent.setClass(mContext, MWTContentActivity.class);
        intent.putExtra("content", pro.summary);
        intent.putExtra("contentUrl", pro.page);
        intent.putExtra("shareUrl", pro.page);
        intent.putExtra("SOURCE", 4);
        intent.putExtra("imageUrl",pro.logoUrl);
        intent.putExtra("caption",pro.name);
        mContext.startActivity(intent);
    }

    private String convert2String(long  timelong){

        String timestring="";

        long currentTime = System.currentTimeMillis();
        // Seconds left decide the unit, using integer division: 5400 s gives "1 小时", 3 days 5
        // hours gives "3 天", and any past time gives minutes of 0 or less, so "已结束".
        if( (timelong-currentTime)/1000<3600){
            long t = (timelong - currentTime)/1000/60;
            if(t<=0){
                timestring="已结束";
            }else{
                timestring= t+" 分钟";
            }

        }else{
            if( (timelong-currentTime)/1000>=3600 && ((timelong-currentTime)/1000)<86400){
                long t = ((timelong-currentTime)/1000)/3600;
                timestring= t+" 小时";
            }else{
                long t = ((timelong-currentTime))/1000/86400;
                timestring= t+" 天";
            }
        }
        return timestring;
    }

}

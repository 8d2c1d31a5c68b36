/*
 * Supplies the picture grid's cells: setData replaces or appends CircleListData items and triggers
 * a redraw, while getView inflates or reuses one image cell through a holder. The count is fixed
 * at 100, and getView does not read the stored data.
 */
package com.galnerex.weitu.app.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.CircleListData;

import java.util.ArrayList;

public class NewHomePicCicleAdapter extends BaseAdapter{
  private Context mContext;
    private ArrayList<CircleListData> mCircleListData=new ArrayList<CircleListData>();

    public NewHomePicCicleAdapter(Context context){
        mContext=context;
    }

    /**
     *  设置或追加列表数据
     *
     * @param CircleListDatas
     * @param isRefresh
     */
    public void setData(ArrayList<CircleListData> CircleListDatas , boolean isRefresh ){
      // With isRefresh the old items are dropped first; otherwise the new ones are appended after
      // them.
      if(isRefresh) {
          mCircleListData.clear();
          mCircleListData.addAll(CircleListDatas);
      }else{
          mCircleListData.addAll(CircleListDatas);
      }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports 100 cells no matter how many items setData has stored.
        return 100;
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
        PICHolder picHolder;
        // Each cell is inflated once, then reused, with its holder kept in the view's tag so
        // findViewById is not repeated.
        if(convertView==null){
            picHolder=new PICHolder();
            convertView=View.inflate(mContext, R.layout.newhome_pic_item,null);

            picHolder.iv_pic_imageview= (ImageView) convertView.findViewById(R.id.iv_pic_imageview);
            convertView.setTag(picHolder);
        }else{
            picHolder= (PICHolder) convertView.getTag();

        }
        return convertView ;
    }

    class PICHolder{
        ImageView iv_pic_imageview;
    }
}

/*
 * Holds one page of a gift-picker grid built from two serialized argument lists: the page's own
 * presents and every present across pages. Each cell shows a present's image, price and chosen
 * flag. A tap clears the flag on all presents, toggles the tapped one, stores its id in
 * SendPresentActivity.CHOOSEID and redraws. setUserVisibleHint redraws the grid when the page
 * becomes visible, so a choice made on another page shows here too.
 */
package com.galnerex.weitu.app.ui.enjoyplaying;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.Present;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PresentFragment extends Fragment {
    private int width;
    private Context mContext;
    public static final String LISTDATA="PresentFragment.LISTDATA";
    public static final String ALLDATA="PresentFragment.ALLDATA";
    private List<Present> list;
    private List<Present> alllist;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext=getActivity();
        View view=View.inflate(mContext, R.layout.presentfragmentlayout,null);
        getBundel();
        width= SystemUtils.getDisplayWidth(mContext)[0];
        initView(view);
        return view;
    }
    private void getBundel(){
        Bundle bundle=getArguments();
        // Arguments must be set with both keys before the view is created; a null bundle throws
        // here.
        list= (List<Present>) bundle.getSerializable(LISTDATA);
        alllist= (List<Present>) bundle.getSerializable(ALLDATA);
    }
    private GridView gridView;
    private gridAdapter adapter;
    private void initView(View view){
        gridView=(GridView)view.findViewById(R.id.gv_gridview);
        adapter=new gridAdapter();
        gridView.setAdapter(adapter);
    }
        class gridAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // A missing page list yields an empty grid rather than an error.
            return list!=null?list.size():0;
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
        public View getView( int position, View convertView, ViewGroup parent) {
            final PresentHolder holder;
            // Recycled cells reuse the holder stored in the tag, so views are looked up once per
            // inflated cell.
            if(convertView==null){
                holder=new PresentHolder();
                convertView= View.inflate(mContext,R.layout.sendpresentfragmentitem,null);
                holder.checkbox1=(CheckBox)convertView.findViewById(R.id.checkbox1);
                holder.rl_1=(RelativeLayout)convertView.findViewById(R.id.rl_1);
                holder.iv_pre1=(ImageView)convertView.findViewById(R.id.iv_pre1);
                holder.tv_count1=(TextView)convertView.findViewById(R.id.tv_count1);
                holder.ll_lay=(LinearLayout)convertView.findViewById(R.id.ll_lay);
                convertView.setTag(holder);
            }else{
                holder = (PresentHolder) convertView.getTag();
            }
            // Cells are square at a fifth of the width minus 3 dp, e.g. width 1080 with 3 dp as 9
            // px gives 216 - 9 = 207 px.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(setDp(),setDp());
            holder.rl_1.setLayoutParams(params);
            final  Present present=list.get(position);
             // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving image memory.
             Picasso.get().load(present.bgPic).config(Bitmap.Config.RGB_565).into(holder.iv_pre1);
            holder.tv_count1.setText(""+present.qjMoney);
            holder.checkbox1.setChecked(present.isChoose);
            holder.ll_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing alllist first means choices on other pages are reset before this
                    // present is toggled. notifyDataSetChanged then redraws every checkbox from
                    // isChoose.
                    setChoose();
                    holder.checkbox1.setChecked(!holder.checkbox1.isSelected());
                    present.isChoose=!present.isChoose;
                    // The static id is overwritten on every tap, including one that turns the
                    // present's flag off.
                    SendPresentActivity.CHOOSEID=present.id;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if(isVisibleToUser) {
                // Skips the refresh when the page becomes visible before onCreateView has built
                // the grid.
                if(gridView!=null&&adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }
        }

        private void setChoose(){
            // Requires the ALLDATA list; it walks all presents, not just this page's.
            for(int i=0;i<alllist.size();i++){
                alllist.get(i).isChoose=false;
            }
        }
        private int setDp(){
            return width/5-SystemUtils.dip2px(mContext,3);
        }
        class PresentHolder{
            CheckBox checkbox1;
            RelativeLayout rl_1;
            ImageView iv_pre1;
            TextView tv_count1;
            LinearLayout ll_lay;
        }
}

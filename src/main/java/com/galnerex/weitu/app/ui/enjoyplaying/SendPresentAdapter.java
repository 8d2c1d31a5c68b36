/*
 * Shows presents in rows of two, each present a square cell with its picture, price and a
 * checkbox. The constructor works out the row count and splits datas into pairs in allList, which
 * getView reads by row index. Tapping a picture clears isChoose on every present, marks the tapped
 * one, stores its id in SendPresentActivity.CHOOSEID and redraws, so checkbox states come from the
 * isChoose flags on each rebind.
 */
package com.galnerex.weitu.app.ui.enjoyplaying;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.Present;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class SendPresentAdapter extends BaseAdapter {
    private List<Present> datas;
    private List<Present> list;
    private List<List<Present>> allList;
    private int width;
    private Context mCotext;
    private int count;

    public SendPresentAdapter(Context context, List<Present> datas) {
        this.mCotext = context;
        this.datas = datas;
        width = SystemUtils.getDisplayWidth(mCotext)[0];
        // datas must not be null; 5 presents give 2 rows plus 1 for the leftover, so 3 rows.
        count = datas.size() / 2;
        int piont = datas.size() % 2;
        if (piont != 0) {
            count = count + 1;
        }
        initdata();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int i) {
        // Rows are not looked up through getItem or getItemId; getView reads allList directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final PresentHolder holder;
        // Row views are reused: child views are looked up once and kept in the holder set as the
        // view's tag.
        if (view == null) {
            holder = new PresentHolder();
            view = View.inflate(mCotext, R.layout.sendpresentitem, null);
            holder.checkbox1 = (CheckBox) view.findViewById(R.id.checkbox1);
            holder.checkbox2 = (CheckBox) view.findViewById(R.id.checkbox2);
            holder.rl_1 = (RelativeLayout) view.findViewById(R.id.rl_1);
            holder.rl_2 = (RelativeLayout) view.findViewById(R.id.rl_2);
            holder.iv_pre1 = (ImageView) view.findViewById(R.id.iv_pre1);
            holder.iv_pre2 = (ImageView) view.findViewById(R.id.iv_pre2);
            holder.tv_count1 = (TextView) view.findViewById(R.id.tv_count1);
            holder.tv_count2 = (TextView) view.findViewById(R.id.tv_count2);
            view.setTag(holder);
        } else {
            holder = (PresentHolder) view.getTag();
        }
        // Each cell is a square one fifth of the screen width, e.g. 216 px on a 1080 px screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 5, width / 5);
        holder.rl_1.setLayoutParams(params);
        holder.rl_2.setLayoutParams(params);
        List<Present> data = allList.get(i);//data最多两个数据
        // INVISIBLE rather than GONE keeps the empty right cell's space, so the left cell stays in
        // the same place in a one-present row.
        holder.rl_2.setVisibility(data.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        // A reused row view may still hold the second present of another row; clearing it stops a
        // one-present row from showing a stale picture or price, or keeping a listener that would
        // choose a present from a different row.
        if (data.size() < 2) {
            holder.iv_pre2.setImageDrawable(null);
            holder.tv_count2.setText("");
            holder.checkbox2.setChecked(false);
            holder.iv_pre2.setOnClickListener(null);
        }
        for (int z = 0; z < data.size(); z++) {
            if (z == 0) {
                final Present prese = data.get(z);
                ImageLoaderManager.getImageLoaderManager(mCotext).setDisplayImage(prese.bgPic, holder.iv_pre1, -1, -1, ImageLoaderManager.PICTURE);
                holder.tv_count1.setText("" + prese.qjMoney);
                holder.checkbox1.setChecked(prese.isChoose);
                holder.iv_pre1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // setChoose has just cleared every flag, so the toggle below always leaves
                        // the tapped present chosen and at most one present is marked.
                        setChoose();
                        holder.checkbox1.setChecked(!holder.checkbox1.isSelected());
                        prese.isChoose = !prese.isChoose;
                        SendPresentActivity.CHOOSEID = prese.id;
                        // Rebinding every row sets each checkbox from isChoose, so the other rows
                        // lose their checks.
                        notifyDataSetChanged();
                    }
                });
            } else if (z == 1) {
                final Present prese = data.get(z);
                ImageLoaderManager.getImageLoaderManager(mCotext).setDisplayImage(prese.bgPic, holder.iv_pre2, -1, -1, ImageLoaderManager.PICTURE);
                holder.tv_count2.setText(prese.qjMoney + "");
                holder.checkbox2.setChecked(prese.isChoose);
                holder.iv_pre2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setChoose();
                        holder.checkbox2.setChecked(!holder.checkbox2.isSelected());
                        prese.isChoose = !prese.isChoose;
                        SendPresentActivity.CHOOSEID = prese.id;
                        notifyDataSetChanged();
                    }
                });
            }
        }
        return view;
    }

    /**
     * 调整形态
     */
    private void initdata() {
        list = new ArrayList<>();
        allList = new ArrayList<>();
        int arsize = 0;
        if (datas.size() % 2 == 0) {
            arsize = datas.size() / 2;
        } else {
            arsize = datas.size() / 2 + 1;
        }
        for (int i = 0; i < arsize; i++) {
            List<Present> data = new ArrayList<Present>();
            // Row i takes indices 2i and 2i + 1; with an odd count the last row holds only one
            // present.
            for (int j = i * 2; j <= 2 * (i + 1) - 1; j++) {
                if (j <= datas.size() - 1) {
                    data.add(datas.get(j));
                }
            }
            allList.add(data);
        }
    }

    class PresentHolder {
        ImageView iv_pre1;//图片-left 1
        TextView tv_count1;//价格 left 1
        ImageView iv_pre2;//图片-right 1
        TextView tv_count2;// 价格 right 1
        RelativeLayout rl_1, rl_2;
        CheckBox checkbox1, checkbox2;
    }

    /**
     * 重置列表
     */
    private void setChoose() {
        // Clears every present in datas, not only those in the tapped row.
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).isChoose = false;
        }
    }
}

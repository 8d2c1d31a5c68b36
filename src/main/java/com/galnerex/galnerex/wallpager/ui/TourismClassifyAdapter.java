/*
 * Backs a ListView whose rows each hold two category covers side by side, sized to half of a
 * display width value at a fixed 316 by 357 ratio. The list of HomeClassify items arrives through
 * setHomeClassifies or through the adapter's own getHomeClassify request; either one replaces the
 * list and notifies the view. getView maps row n to items 2n and 2n+1 and loads their cover URLs
 * through ImageLoaderManager. It tags each cell with its item, so the click handler can open
 * MWTNewPicActivity for that category's feedID.
 */
package com.galnerex.galnerex.wallpager.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galnerex.galnerex.wallpager.R;
import com.galnerex.weitu.app.model.HomeClassify;
import com.galnerex.weitu.app.protocol.HomeClassifyResult;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.ui.index.MWTNewPicActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;

import org.lcsky.SVProgressHUD;

public class TourismClassifyAdapter extends BaseAdapter {
    private Context mContext;
    // 每列图片的宽高
    int mWidth;
    /**
     * Together with mWidth, computed once in the constructor and applied to both banners of every
     * newly inflated row.
     */
    int mImageHeight;
    private String feedId;
    private ArrayList<HomeClassify> homeClassifies;

    public TourismClassifyAdapter(Context context, String feedId){
        mContext = context;
        this.feedId = feedId;

        int imageWidth = 316;
        int imagHeight = 357;
        // Each cell gets half of the first value SystemUtils.getDisplayWidth returns, and the
        // height keeps the 316:357 ratio: with 1080, mWidth is 540, scale is 540/316 ≈ 1.709, and
        // 357 × 1.709 truncates to 610.
        mWidth = SystemUtils.getDisplayWidth(mContext)[0] / 2;
        float scale = (float) mWidth / imageWidth;
        mImageHeight = (int) (imagHeight * scale);
    }
    /**
     * The row count is half the item count, rounded up: 5 categories give (5 + 1) / 2 = 3 rows,
     * the last holding one item, and a null list gives 0.
     */
    @Override
    public int getCount() {
        // 每行显示两个分类
        return homeClassifies != null ? (homeClassifies.size() + 1) / 2 : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Rows are recycled through a ClasifyHolder stored as the view's tag, so the findViewById
        // lookups and sizing below happen only when a row is first inflated.
        ClasifyHolder clasifyHolder = null;
        if(convertView == null){
            clasifyHolder = new ClasifyHolder();
            convertView = View.inflate(mContext,R.layout.item_home_imageview,null);
            clasifyHolder.bannerLeft = (ImageView) convertView.findViewById(R.id.banner_left);
            clasifyHolder.bannerRight = (ImageView) convertView.findViewById(R.id.banner_right);
            clasifyHolder.titleLeft = (TextView) convertView.findViewById(R.id.title_left);
            clasifyHolder.titleRight = (TextView) convertView.findViewById(R.id.title_right);

            clasifyHolder.imageRight = (RelativeLayout) convertView.findViewById(R.id.item_home_image_right);

            clasifyHolder.imageLeft = (RelativeLayout) convertView.findViewById(R.id.item_home_image_left);


            //重新布局图片的高度
            RelativeLayout.LayoutParams imgvwMargin1 = new RelativeLayout.LayoutParams(mWidth,mImageHeight);
            // Both banners share one LayoutParams object, and CENTER_CROP fills the mWidth ×
            // mImageHeight box, cropping whatever does not fit that ratio.
            clasifyHolder.bannerRight.setLayoutParams(imgvwMargin1);
            clasifyHolder.bannerLeft.setLayoutParams(imgvwMargin1);
            clasifyHolder.bannerLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
            clasifyHolder.bannerRight.setScaleType(ImageView.ScaleType.CENTER_CROP);

            //tag holder
            convertView.setTag(clasifyHolder);
        }else{
            clasifyHolder = (ClasifyHolder) convertView.getTag();
        }
        //左右两列显示分类封面图
        if(position*2 < homeClassifies.size()){
            // The left cell of a row shows item position*2, and that item is set as the cell's tag
            // for onItmeClick to read.
            HomeClassify homeClassifyLeft = homeClassifies.get(position*2);
            ImageLoaderManager.getImageLoaderManager(mContext).setloadImage(homeClassifyLeft.coverImageInfo.url,
                    clasifyHolder.bannerLeft,-1,-1,ImageLoaderManager.PICTURE);
            clasifyHolder.imageLeft.setTag(homeClassifyLeft);
            clasifyHolder.imageLeft.setOnClickListener(new onItmeClick());
        }
        // The right cell shows item position*2+1 only when it exists: with 5 items, row 2 has left
        // index 4, but right index 5 is not below 5, so the right cell is hidden.
        if((position*2+1) < homeClassifies.size()){
            HomeClassify homeClassifyRight = homeClassifies.get(position*2+1);
            ImageLoaderManager.getImageLoaderManager(mContext).setloadImage(homeClassifyRight.coverImageInfo.url,
                    clasifyHolder.bannerRight,-1,-1,ImageLoaderManager.PICTURE);
            clasifyHolder.imageRight.setTag(homeClassifyRight);
            clasifyHolder.imageRight.setOnClickListener(new onItmeClick());
            // Set visible explicitly because a recycled row may have had its right cell hidden;
            // INVISIBLE below still keeps the cell's space in the layout.
            clasifyHolder.imageRight.setVisibility(View.VISIBLE);
        }else{
            clasifyHolder.imageRight.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * 获取第一批数据
     */
    public void getHomeClassify(){
        //获取网络数据
        HomeManager.getInstall(mContext).getHomeClassifyInfo(feedId, new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                HomeClassifyResult homeClassify = gson.fromJson(data, HomeClassifyResult.class);
                // Replaces the list and redraws; on failure the previous list stays unchanged.
                homeClassifies = homeClassify.categories;
                TourismClassifyAdapter.this.notifyDataSetChanged();
                SVProgressHUD.dismiss(mContext);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                SVProgressHUD.dismiss(mContext);
            }

            @Override
            public void onCache(int errorCode, String msg) {

            }
        });
    }

    class ClasifyHolder {
        ImageView bannerLeft;
        ImageView bannerRight;
        TextView titleLeft;
        TextView titleRight;
        RelativeLayout imageRight;
        RelativeLayout imageLeft;
    }

    /**
     * 绑定新的数据
     * @param homeClassifies
     */
    public void setHomeClassifies(ArrayList<HomeClassify> homeClassifies){
        // The list reference is stored as given, not copied; passing null makes getCount return 0.
        this.homeClassifies = homeClassifies;
        notifyDataSetChanged();
    }
    class onItmeClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the category stored on the tapped cell and passes that category's feedID, not
            // the adapter's own feedId, to the next screen.
            HomeClassify homeClassify = (HomeClassify) v.getTag();
            String feedId = homeClassify.feedID;
            Intent intent = new Intent(mContext,MWTNewPicActivity.class);
            intent.putExtra("feedId",feedId);
            mContext.startActivity(intent);
        }
    }
}

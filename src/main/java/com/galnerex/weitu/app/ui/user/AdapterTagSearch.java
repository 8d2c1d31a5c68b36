/*
 * Binds tag search results to list rows that show a tag's name, its count and a header image. Rows
 * are inflated once and reused through a Holder kept in the view tag. Both text fields are
 * rewritten on every bind. Images come through BitmapListCache. Its callback sets a bitmap only
 * when the URL it reports equals the image view's tag, rotating the bitmap by the degree
 * PictureUtil reads for that path.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.TagSearchData;
import com.galnerex.weitu.app.ui.photo.BitmapListCache;
import com.galnerex.weitu.app.ui.photo.PictureUtil;

import java.util.ArrayList;

public class AdapterTagSearch extends BaseAdapter {
    private static final String TAG = AdapterTagSearch.class.getSimpleName() ;

    private Context mContext;
    private ArrayList<TagSearchData> tagSearchDatas;
    private BitmapListCache cache;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public AdapterTagSearch(Context context, ArrayList<TagSearchData> tagSearchDatas){
        this.mContext = context;
        this.tagSearchDatas = tagSearchDatas;
        this.cache = new BitmapListCache();
        this.imageLoader = ImageLoader.getInstance();
        // ImageLoader options: caching in memory and on disk, with in-sample integer scaling.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public int getCount() {
        // A null list shows no rows. setTagSearchDatas may pass null.
        return tagSearchDatas == null ? 0 : tagSearchDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return tagSearchDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View conventview, ViewGroup viewGroup) {
        Holder holder;
        // Only a null convert view triggers inflation. A reused view must already carry the Holder
        // set below.
        if (conventview==null){
            conventview = View.inflate(mContext, R.layout.item_picture_tag_search,null);
            holder = new Holder();
            holder.taHeader = (ImageView) conventview.findViewById(R.id.item_tag_header);
            holder.tagName = (TextView) conventview.findViewById(R.id.item_tag_name);
            holder.tagNumber = (TextView) conventview.findViewById(R.id.item_tag_number);
            conventview.setTag(holder);
        }else{
            holder = (Holder) conventview.getTag();
        }
        TagSearchData data = tagSearchDatas.get(i);
        Log.i(TAG,"uri:"+data.getImageUrl()+",name:"+data.getName());
        // Null or empty values are written as an empty string, so a reused row drops the text of
        // its previous item.
        if (!TextUtils.isEmpty(data.getName())){
            holder.tagName.setText(""+data.getName());
        }else{
            holder.tagName.setText("");
        }
        if (!TextUtils.isEmpty(data.getQuantity())){
            holder.tagNumber.setText(""+data.getQuantity());
        }else{
            holder.tagNumber.setText("");
        }
        // Only rows with an image URL request a bitmap. The callback below applies it when it
        // arrives.
        if (!TextUtils.isEmpty(data.getImageUrl())){
            cache.displayBmp(holder.taHeader,null,data.getImageUrl(),callback);
        }
        return conventview;
    }

    class Holder{
        ImageView taHeader;
        TextView tagName;
        TextView tagNumber;
    }

    /**
     * Keeps the caller's list reference itself, then refreshes every row.
     */
    public void setTagSearchDatas(ArrayList<TagSearchData> tagSearchDatas) {
        this.tagSearchDatas = tagSearchDatas;
        notifyDataSetChanged();
    }

    /**
     * 异步获取图片回调
     */
    BitmapListCache.ImageCallback callback = new BitmapListCache.ImageCallback() {
        // params[0] must be the requested URL as a String. When it no longer equals the view's
        // tag, the bitmap is not shown.
        public void imageLoad(ImageView imageView, Bitmap bitmap,
                              Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                    // The tag string serves as the path whose orientation is read. A degree of 0
                    // sets the bitmap unrotated.
                    int degree = PictureUtil.readPictureDegree((String) imageView.getTag());
                    if (degree != 0) {
                        imageView.setImageBitmap(PictureUtil.rotaingImageView(degree, bitmap));
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    };
}

/*
 * Binds the shared list of ArticleUserListDataInfo rows to item views showing a status label,
 * title, description and cover image. The cover size is worked out once in the constructor: the
 * display width, and a height scaled from a 610 by 304 reference ratio. Because the activity
 * changes the same list instance and then calls notifyDataSetChanged, the adapter always reads its
 * current contents.
 */
package com.galnerex.weitu.app.ui.Article;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.ArticleUserListDataInfo;
import com.galnerex.weitu.app.utils.ErrorPageManager;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyArticlesAdapter extends BaseAdapter {

    private List<ArticleUserListDataInfo> page;
    private Context mContext;
    private ErrorPageManager errorPageManager;
    /**
     * Computed once in the constructor and applied to the cover of every newly inflated row.
     */
    private int mWidht;
    private int mHeight;

    public MyArticlesAdapter(Context context, List<ArticleUserListDataInfo> page) {
        this.mContext = context;
        this.page = page;

        // Example: a display width of 1080 gives a scale of 1080 / 610.0 ≈ 1.7705, and 304 ×
        // 1.7705 ≈ 538.2 rounds up to 539. The float cast matters, because integer division would
        // give 1 and leave the height at 304.
        final int defaultWidth = 610;
        final int defaultHeight = 304;
        // Takes the first element of the array that SystemUtils.getDisplayWidth returns.
        mWidht = SystemUtils.getDisplayWidth(mContext)[0];

        //获取缩放值
        float scace = mWidht / (float) defaultWidth;

        mHeight = (int) Math.ceil(defaultHeight * scace);

    }

    @Override
    public int getCount() {
        // A null list shows as zero rows instead of failing.
        return page != null ? page.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return page.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows are identified only by their position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        ArticleUserListDataInfo articleData = page.get(position);
        // Layout params and the scale type are set only when a row is inflated. Recycled views
        // keep them, and their child lookups come from the Holder tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.item_articles_my, null);
            holder.iv_cover = (ImageView) convertView
                    .findViewById(R.id.iv_cover);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidht, mHeight);
            holder.iv_cover.setLayoutParams(layoutParams);
            holder.iv_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        //状态
        holder.tv_status.setText(articleData.statusView);



        // Status 10 or higher gets a fixed highlight color, and anything lower gets white. Both
        // branches are needed because a recycled row keeps its last color.
        if (articleData.status >= 10){
            holder.tv_status.setTextColor(Color.parseColor("#FFA500"));
        } else {
            holder.tv_status.setTextColor(Color.WHITE);
        }



        //标题
        holder.tv_title.setText(articleData.title);

        //简介
        holder.tv_description.setText(articleData.description);

        //图片
        String imageUrl = articleData.coverUrl;
        ImageLoaderManager imageLoaderManager = ImageLoaderManager.getImageLoaderManager(mContext);

        int screenWidth = getScreenWidth();

        // ImageLoaderManager receives the screen width and half of it as the load size.
        imageLoaderManager.setloadImageSmall(imageUrl, holder.iv_cover, screenWidth, screenWidth / 2, ImageLoaderManager.PICTURE);
        // Picasso then loads the same url into the same view. For an empty url, any pending
        // Picasso request on this view is cancelled, so a recycled row is not later filled with
        // another row's image.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get().load(imageUrl).into(holder.iv_cover);
        } else {
            Picasso.get().cancelRequest(holder.iv_cover);
        }


        return convertView;
    }

    //获取屏幕宽度
    private int getScreenWidth() {
        // Returns the default display's width in pixels, read again for each row.
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        return screenWidth;
    }

    /**
     * Caches a row's child views so they are not looked up again on every bind.
     */
    private class Holder {
        ImageView iv_cover;
        TextView tv_status;
        TextView tv_title;
        TextView tv_description;

    }
}

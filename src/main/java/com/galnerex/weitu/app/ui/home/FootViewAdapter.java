/*
 * Shows a list of HomeStaggeredData images, each with like and share buttons. notifyFoot fills or
 * replaces the list. The liked state is kept in a set of item ids shared by all rows. Tapping the
 * image opens MWTAssetActivity and passes the whole list converted by changeData. Tapping like
 * sends a like or unlike request through CircleManager and, on success, updates the id set and the
 * row if it still shows the same item. Share goes through the injected UmengShareUtils.
 */
package com.galnerex.weitu.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.HomeStaggeredData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.service.HomeIndexData;
import com.galnerex.weitu.app.protocol.service.HomeIndexResult;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FootViewAdapter extends BaseAdapter {

    private Context mContext;
    private NewQJHomeFragment fragment;
    private boolean isHome;
    /**
     * This list is never reassigned, only cleared and appended to, so getCount's null branch is
     * not reached.
     */
    private List<HomeStaggeredData> footList = new ArrayList<HomeStaggeredData>();
    /**
     * These ids survive view recycling. A row's like flag is rebuilt from this set on every bind.
     */
    private Set<Long> likedIds = new HashSet<Long>();
    private UmengShareUtils umengShareUtils;
    private int userId;

    public FootViewAdapter(Context mContext, UmengShareUtils umengShareUtils) {
        this.mContext = mContext;
        // The user id is read once here. Later login changes are not seen by this adapter.
        this.userId = MWTUserManager.getInstance().getmCurrentUserId();
        this.umengShareUtils = umengShareUtils;
    }

    /**
     * When set to true, setFragment must also be called before a like tap, because that tap calls
     * fragment.notifygrid().
     */
    public void setisHome(boolean isHome) {
        this.isHome = isHome;
    }

    public void setFragment(NewQJHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return footList != null ? footList.size() : 0;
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
        FootViewHolder mHolder;

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.foot_view_item, null);
            mHolder = new FootViewHolder();
            mHolder.foot_imageview = (ImageView) convertView.findViewById(R.id.foot_imageview);
            mHolder.like_image = (ImageView) convertView.findViewById(R.id.like_image);
            mHolder.share_image = (ImageView) convertView.findViewById(R.id.share_image);
            convertView.setTag(mHolder);
        } else {
            mHolder = (FootViewHolder) convertView.getTag();
        }
        final HomeStaggeredData homeStaggeredData = footList.get(position);
        // The image is requested at half the item's own width and height. The on-screen size comes
        // from the layout params set next.
        ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(homeStaggeredData.url,
                mHolder.foot_imageview, homeStaggeredData.width / 2, homeStaggeredData.height / 2, ImageLoaderManager.PICTURE);
        // The view is as wide as the display, and its height comes from mHeight.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth(homeStaggeredData.width),
                mHeight(homeStaggeredData.width, homeStaggeredData.height));
        mHolder.foot_imageview.setLayoutParams(layoutParams);
        // The like flag is kept per item id and copied to the holder each time a row is bound.
        mHolder.item = homeStaggeredData;
        mHolder.like = likedIds.contains(Long.valueOf(homeStaggeredData.id));
        if (mHolder.like) {
            mHolder.like_image.setBackgroundResource(R.drawable.like_true);
        } else {
            mHolder.like_image.setBackgroundResource(R.drawable.like_false);
        }
        mHolder.foot_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MWTAssetActivity.class);
                // A tap does nothing unless width, height and id are all positive.
                if (homeStaggeredData.width > 0 && homeStaggeredData.height > 0 && homeStaggeredData.id > 0) {
                    CircleCommentContentData mContentData = new CircleCommentContentData(homeStaggeredData.width,
                            homeStaggeredData.height);
                    intent.putExtra("IMAGEINFO", mContentData);
                    intent.putExtra("ARG_ASSETID", "" + homeStaggeredData.id);
                    intent.putExtra("IMAGEURL", homeStaggeredData.url);
                    // changeData converts the entire current list, not just this item. It is built
                    // twice here, once for RESULT and once for its sourceData field.
                    intent.putExtra("RESULT", changeData(footList));
                    intent.putExtra("searchKey", changeData(footList).sourceData);
                    if (userId > 0) {
                        intent.putExtra("ARG_USER_ID", userId);
                    }
                    // userId is added only when positive. ARG_PARAM_TYPE is always 1 from this
                    // adapter.
                    intent.putExtra("ARG_PARAM_TYPE", 1);
                    mContext.startActivity(intent);
                }
            }
        });
        // Final copy so the listeners can capture it. A like result updates the holder only while
        // it is still bound to the same item.
        final FootViewHolder holder = mHolder;
        mHolder.like_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHome) {
                    fragment.notifygrid();
                }
                // If pleaseLoad returns true, the tap stops here and no request is sent.
                boolean isCancelLoading = TiplandingDialogUtil.pleaseLoad(mContext, mContext.getResources()
                        .getString(R.string.loaded_is_like));
                if (isCancelLoading) {
                    return;
                }
                if (homeStaggeredData != null) {
                    String assetid = "" + homeStaggeredData.id;
                    if (!TextUtils.isEmpty(assetid)) {
                        long assertLongId = Long.parseLong(assetid);
                        // The holder's flag, rebuilt from likedIds at bind, decides whether this
                        // tap likes or unlikes.
                        if (!holder.like) {
                        /* 调用网络接口 */
                            CircleManager.getInstall(mContext).getImageLike(assertLongId, 1,
                                    new OnAsyncHttpResultListener() {
                                        @Override
                                        public void onSuccess(String json) {
                                            Gson gson = new Gson();
                                            try {
                                                // The response is parsed as SmsCodeData. Its code is
                                                // passed to ResetTicketService whether or not
                                                // success is set, and that call's result is ignored.
                                                SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);
                                                ResetTicketService.getInstall(mContext).getResetTicket(smsCodeData.code,
                                                        new MWTCallback() {

                                                            @Override
                                                            public void success() {
                                                            }

                                                            @Override
                                                            public void failure(MWTError mError) {
                                                            }
                                                        });
                                                // The id set changes only on a success response. The
                                                // view is touched only if the holder has not been
                                                // rebound to another item while the request was in
                                                // flight; the check compares references with ==.
                                                if (smsCodeData.success) {
                                                    likedIds.add(Long.valueOf(homeStaggeredData.id));
                                                    if (holder.item == homeStaggeredData) {
                                                        holder.like = true;
                                                        holder.like_image.setBackgroundResource(R.drawable.like_true);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }

                                        @Override
                                        public void onFailure(int code, String msg) {
                                            Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onCache(int code, String msg) {
                                        }
                                    });
                        } else if (holder.like) {
                            // Unlike mirrors the like path: on success the id is removed from the
                            // set and the icon is reset, with the same rebinding guard.
                            CircleManager.getInstall(mContext).getCacleImageLike(assertLongId, 1,
                                    new OnAsyncHttpResultListener() {
                                        @Override
                                        public void onSuccess(String json) {
                                            Gson gson = new Gson();
                                            try {
                                                SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);
                                                ResetTicketService.getInstall(mContext).getResetTicket(smsCodeData.code,
                                                        new MWTCallback() {

                                                            @Override
                                                            public void success() {
                                                            }

                                                            @Override
                                                            public void failure(MWTError mError) {
                                                            }
                                                        });
                                                if (smsCodeData.success) {
                                                    likedIds.remove(Long.valueOf(homeStaggeredData.id));
                                                    if (holder.item == homeStaggeredData) {
                                                        holder.like = false;
                                                        holder.like_image.setBackgroundResource(R.drawable.like_false);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // Shows an "unlike failed" toast; the liked state
                                                // stays as it was.
                                                Toast.makeText(mContext, "取消赞失败", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }

                                        @Override
                                        public void onFailure(int code, String msg) {
                                            Toast.makeText(mContext, "取消赞失败", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onCache(int code, String msg) {
                                        }
                                    });
                        }
                    }
                }
            }
        });
        mHolder.share_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performShare(homeStaggeredData);
            }
        });
        return convertView;
    }

    /**
     * like and item are set on every bind. Network callbacks compare item with the item they
     * captured before changing like.
     */
    class FootViewHolder {
        ImageView foot_imageview;
        ImageView like_image;
        ImageView share_image;
        boolean like;
        HomeStaggeredData item;
    }

    /**
     * The argument is not used; the result is always the display width.
     */
    private int mWidth(int Width) {
        return SystemUtils.getDisplayWidth(mContext)[0];
    }

    /**
     * Height is the display width divided by the image width, halved, then times the image height.
     * For a 1080-pixel display and a 540x720 image: 1080/540 = 2, /2 = 1, *720 = 720. A height of
     * zero or less gives 0.
     */
    private int mHeight(int Width, int Height) {
        if (Height > 0) {
            return (int) (((float) mWidth(Width)) / (Width) / 2 * (Height));
        }
        return 0;
    }

    /**
     * Replaces the contents when isClear is true, otherwise appends, then redraws. The elements
     * are copied in, so the caller's list can change later without effect. A null argument makes
     * addAll throw NullPointerException.
     */
    public void notifyFoot(List<HomeStaggeredData> footList, boolean isClear) {
        if (isClear) {
            this.footList.clear();
            this.footList.addAll(footList);
        } else {
            this.footList.addAll(footList);
        }
        notifyDataSetChanged();
    }

    /**
     * Each item becomes a HomeIndexData. For id 42, 600x800, tag "cat", imageUrl is the url, text2
     * is a JSON string with height "800", width "600" and tag "cat", and linkData is
     * "sysImage:42". The order of items is kept.
     */
    private HomeIndexResult changeData(List<HomeStaggeredData> Result) {
        HomeIndexResult mResult = new HomeIndexResult();
        ArrayList<HomeIndexData> mDatas = new ArrayList<HomeIndexData>();
        for (int i = 0; i < Result.size(); i++) {
            HomeStaggeredData mData = Result.get(i);
            HomeIndexData Index = new HomeIndexData();
            Index.imageUrl = mData.url;
            Index.text2 = (newJson("" + mData.width, "" + mData.height, mData.tag)).toString();
            Index.linkData = "sysImage:" + mData.id;
            mDatas.add(Index);
        }
        mResult.data = mDatas;
        return mResult;
    }

    /**
     * Width and height are stored as strings, not numbers. If put throws, the node is returned
     * with whatever keys were already added.
     */
    private JSONObject newJson(String width, String height, String tag) {
        JSONObject node = new JSONObject();
        try {
            node.put("height", height);
            node.put("width", width);
            node.put("tag", tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return node;
    }

    /**
     * The image url is used as the share title and the tag as the summary. The target is built
     * from the image id.
     */
    private void performShare(HomeStaggeredData homeStaggeredData) {
        String title = homeStaggeredData.url;
        String str = "1";
        String summary = homeStaggeredData.tag;
        long imageId = homeStaggeredData.id;
        String targetId = UmengShareUtils.getTargetUrl(1, "", "", "" + imageId);
        if (mContext != null) {
            // Sharing is skipped if there is no context. umengShareUtils comes from the
            // constructor and is not checked for null.
            umengShareUtils.shareContentImageUri(str, summary, title, targetId);
        }
    }

}

/*
 * Binds a list of friend-activity entries (FriendDynamicData) into rows that show an avatar, an
 * action sentence, a swipeable image pager with a thumbnail strip, a like grid, a comment list and
 * action buttons. Data enters through setDynamicData or appendDynamic, and getView reads that
 * shared list on every bind. Each clickable view is stamped with its row position or image index
 * through setId, and with its item through setTag; the shared listeners read these back to
 * download, share, like, comment, report or open a profile or image page. After a successful like
 * or unlike request, the adapter edits the item's like list in place and calls
 * notifyDataSetChanged so the rows rebind. updateView adds a comment locally using tempPosition,
 * which commonOnclick records, and sharing does nothing until setUmengShareUtils has been called.
 */
package com.galnerex.weitu.app.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.CircularImageView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleCommentData;
import com.galnerex.weitu.app.protocol.CommentSourceData;
import com.galnerex.weitu.app.protocol.FriendDynamicData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.asset.AssertLikeAdapter;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageDownload;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.galnerex.weitu.app.widget.HorizontalListView;
import com.galnerex.weitu.app.widget.ScrollGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lcsky.SVProgressHUD;

/**
 * Rows have no item identity here: getItem returns null and getItemId returns 0. The listeners
 * below therefore find their data either through datas indexed by a view id or through an object
 * stored in a view tag.
 */
public class FriendCircleAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Screen size from SystemUtils.getDisplayWidth. Only index 0 is read, as the width that pager
     * pages and thumbnails are scaled against.
     */
    private int[] display;
    /**
     * Captured once at construction. The like checks in isHasLiked and likeOnclick ask
     * MWTUserManager for the current id again on every call.
     */
    private int myUserId = 0;
    /**
     * Backing list, null until the first setDynamicData or appendDynamic, so getCount reports 0
     * before then. Listeners index it with positions stored in view ids, so those ids must stay in
     * step with this list.
     */
    private ArrayList<FriendDynamicData> datas;

    public FriendCircleAdapter(Context context) {
        this.mContext = context;
        display = SystemUtils.getDisplayWidth(context);
        myUserId = MWTUserManager.getInstance().getmCurrentUserId();
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Always null, so callers that need a row's data read datas directly by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup viewGroup) {
        Holde holde = null;
        HoldeImage holdeImageBig = null;
        // The row layout is inflated once per recycled view, and its lookups are cached in a Holde
        // kept in the view tag. Later binds of the same view fetch the Holde instead of searching
        // the hierarchy again.
        if (convertview == null) {
            holde = new Holde();
            convertview = View.inflate(mContext, R.layout.item_adapter_friend_circle, null);
            // 头像
            holde.ivAvatar = (CircularImageView) convertview.findViewById(R.id.iv_friend_avatar);
            // 昵称 开始
            holde.tv_start = (TextView) convertview.findViewById(R.id.tv_friend_start);
            // 昵称 结束
            holde.tv_end = (TextView) convertview.findViewById(R.id.tv_friend_end);
            // 时间
            holde.tvTime = (TextView) convertview.findViewById(R.id.tv_friend_time);
            //标题
            holde.tvPictureTitle = (TextView) convertview.findViewById(R.id.tv_friend_picture_title);

            // 喜欢
            holde.like = (LinearLayout) convertview.findViewById(R.id.friend_likeButton);
            // 下载
            holde.download = (LinearLayout) convertview.findViewById(R.id.DownloadButton);
            // 收藏
            holde.collect = (LinearLayout) convertview.findViewById(R.id.CollectButton);
            // 分享
            holde.share = (LinearLayout) convertview.findViewById(R.id.ShareButton);
            // 喜欢图片view

            holde.likeimageView = (ImageView) convertview.findViewById(R.id.frind_btn_favorate);
            // 评论
            holde.common = (LinearLayout) convertview.findViewById(R.id.commonButton);

            holde.likeRL = (RelativeLayout) convertview.findViewById(R.id.click_likeRL);
            holde.LikeImage = (ImageView) convertview.findViewById(R.id.click_likerImage);
            holde.likeText = (TextView) convertview.findViewById(R.id.click_likeText);
            // 评论列表
            holde.commentList = (ListView) convertview.findViewById(R.id.click_commentList);

            holde.line = (TextView) convertview.findViewById(R.id.adapter_circl_line);
            // like父布局
            holde.likeGridView = (ScrollGridView) convertview.findViewById(R.id.like_gride);
            holde.commentLikeBackgrod = (LinearLayout) convertview.findViewById(R.id.comment_like_backgrod);
            // 评论小图标
            holde.commentSmallImage = (ImageView) convertview.findViewById(R.id.circk_commentImage);
            // 关注的人父布局
            holde.linearLayoutCircleFollow = (LinearLayout) convertview.findViewById(R.id.LinearLayoutCircleFollow);
            // The pager shows the full images, and the horizontal list below it is the thumbnail
            // strip that drives and follows it, through onItemClickListener and
            // onPageChangeListener.
            holde.circleViewPager = (ViewPager) convertview.findViewById(R.id.circle_friend_heroPager);
            // 缩略图
            holde.horizontalListView = (HorizontalListView) convertview.findViewById(R.id.fried_listview);
            holde.myHorizontalScrollView = (HorizontalScrollView) convertview.findViewById(R.id.id_horizontalScrollView);
            holde.fuctionLv = (LinearLayout) convertview.findViewById(R.id.FuctionLv);
            holde.iv_userv = (ImageView) convertview.findViewById(R.id.iv_userv);
            convertview.setTag(holde);
        } else {
            holde = (Holde) convertview.getTag();
        }
        // getCount returned datas.size(), so datas is non-null and position is in range here.
        final FriendDynamicData data = datas.get(position);
        if (data != null) {
            final ImageDetailLikeData user =  data.operator;

            // TextUtils.isEmpty already rejects both null and zero length, so the avatar URL is
            // loaded only when it has content; otherwise the default avatar resource is set so a
            // recycled row does not keep the previous image.
            if (!TextUtils.isEmpty(user.avatar) && user.avatar.length() > 0) {
                ImageLoaderManager.getImageLoaderManager(mContext).setloadImage(user.avatar, holde.ivAvatar, -1, -1, ImageLoaderManager.AVATAR);
            } else {
                holde.ivAvatar.setImageResource(R.drawable.icon_default_avatar);
            }
            // The avatar's id becomes the row position, and HeaderOnclick turns it back into
            // datas.get(id). The holder keeps the reference, so replacing the layout id does not
            // affect later binds.
            holde.ivAvatar.setId(position);
            holde.ivAvatar.setOnClickListener(HeaderOnclick);
            if(!TextUtils.isEmpty(data.target.text)){
                holde.tvPictureTitle.setVisibility(View.VISIBLE);
                holde.tvPictureTitle.setText(data.target.text);
            }else{
                holde.tvPictureTitle.setVisibility(View.GONE);
            }
            // Only operator type 101 shows the iv_userv badge; any other type hides it.
            if (user != null) {
                if(user.type == 101){
                    holde.iv_userv.setVisibility(View.VISIBLE);
                }else{
                    holde.iv_userv.setVisibility(View.GONE);
                }
            }
            final ArrayList<CircleCommentContentData> assets = data.target.ImageContentList;

            // 分享
            holde.share.setId(0);
            // Share, and download below, start targeting image index 0 through their id. When the
            // row has several images, onPageChangeListener rewrites both ids as the pager moves,
            // so the listeners act on the visible image. The tag gives them the whole item.
            holde.share.setTag(data);
            holde.share.setOnClickListener(shareOnclick);
            // 评论列表
            if (data.target.comment != null && data.target.comment.list != null) {
                final ArrayList<CircleCommentData> commentDatas = data.target.comment.list;
                if (commentDatas.size() > 0) {
                    holde.commentList.setVisibility(View.VISIBLE);
                    holde.commentSmallImage.setVisibility(View.VISIBLE);
                    // A new CommentAdapter is built on every bind around the item's own list. A
                    // comment that updateView inserts into that list appears once
                    // notifyDataSetChanged rebinds the row.
                    CommentAdapter adapter = new CommentAdapter(mContext, commentDatas);
                    holde.commentList.setAdapter(adapter);
                } else {
                    holde.commentList.setVisibility(View.GONE);
                    holde.commentSmallImage.setVisibility(View.GONE);
                    holde.line.setVisibility(View.GONE);

                }
                // 评论
                holde.common.setId(position);
                // The comment button carries the row position as its id. commonOnclick saves that
                // position in tempPosition so a later updateView call with position 0 knows which
                // row to extend.
                holde.common.setOnClickListener(commonOnclick);
            } else {
                holde.commentList.setVisibility(View.GONE);
                holde.commentSmallImage.setVisibility(View.GONE);
                holde.line.setVisibility(View.GONE);
                // With no comment structure at all, the listener is cleared, so tapping the
                // comment button on this row does nothing.
                holde.common.setOnClickListener(null);
            }
            // like数据结构为空或者数据为空时
            if (data.target.like != null && data.target.like.list != null) {
                final ArrayList<ImageDetailLikeData> circleLikes = data.target.like.list;
                if (circleLikes != null && circleLikes.size() > 0) {
                    holde.likeGridView.setVisibility(View.VISIBLE);
                    holde.likeRL.setVisibility(View.VISIBLE);

                    StringBuilder likeUserIds = new StringBuilder();
                    // The like grid gets a fresh AssertLikeAdapter per bind, given the likers and
                    // the target id as a string. The current user's entry, prepended after a
                    // successful like, therefore shows first.
                    AssertLikeAdapter likeadapter = new AssertLikeAdapter(mContext, circleLikes, 0, data.target.id + "", 2);
                    holde.likeGridView.setAdapter(likeadapter);
                    holde.likeRL.setVisibility(View.VISIBLE);
                } else {
                    holde.likeGridView.setVisibility(View.GONE);
                    holde.likeRL.setVisibility(View.GONE);
                    holde.line.setVisibility(View.GONE);
                }
            } else {
                holde.likeGridView.setVisibility(View.GONE);
                holde.likeRL.setVisibility(View.GONE);
                holde.line.setVisibility(View.GONE);
            }
            // 空背景
            if (data.target.like != null && (data.target.like.list != null && data.target.like.list.size() > 0) && (data.target.comment != null && data.target.comment.list != null && data.target.comment.list.size() > 0)) {
                holde.commentLikeBackgrod.setVisibility(View.VISIBLE);
                holde.line.setVisibility(View.VISIBLE);
            } else if (data.target.like != null && (data.target.like.list != null && data.target.like.list.size() > 0) || (data.target.comment != null && data.target.comment.list != null && data.target.comment.list.size() > 0)) {
                holde.commentLikeBackgrod.setVisibility(View.VISIBLE);
                holde.line.setVisibility(View.GONE);
            } else {
                holde.commentLikeBackgrod.setVisibility(View.GONE);
            }


            // The id must be set before setLikeBackgroud runs, because that method reads it back
            // as the row index to decide between the filled and empty heart.
            holde.likeimageView.setId(position);
            setLikeBackgroud(holde.likeimageView);
            holde.like.setId(position);
            // The like button's tag holds the heart image view, so likeOnclick can swap the icon
            // when its request returns, without searching the row.
            holde.like.setTag(holde.likeimageView);
            holde.like.setOnClickListener(likeOnclick);

            // 下载
            holde.download.setTag(data);
            // Same scheme as share: image index 0 until the pager reports another page.
            holde.download.setId(0);
            holde.download.setOnClickListener(downloadOnclick);
            // 图片
            if (assets != null && assets.size() != 0) {
                int width = display[0];
                CircleCommentContentData asset = assets.get(0);
                int imageWidth = asset.width;
                int imageHeight = asset.height;
                RelativeLayout.LayoutParams imgvwMargin = null;
                LinearLayout.LayoutParams imgvwMargin2 = null;
                if (assets.size() == 1) {
                    if (imageWidth >= imageHeight) {
                        float imgvwRatio = ((float) width / (float) imageWidth);
                        imageHeight = (int) (imgvwRatio * imageHeight);
                        imgvwMargin = new RelativeLayout.LayoutParams(width, imageHeight);
                        imgvwMargin2 = new LinearLayout.LayoutParams(width, imageHeight);
                    } else {
                        float imgvwRatio = ((float) width / (float) imageWidth);
                        imageHeight = (int) (imgvwRatio * imageHeight);
                        int fourthHeight = (int) Math.floor(width * 1.2);
                        if (imageHeight > fourthHeight) {
                            imageHeight = (int) Math.floor(width * 1.2);
                        }
                        imgvwMargin = new RelativeLayout.LayoutParams(width, imageHeight);
                        imgvwMargin2 = new LinearLayout.LayoutParams(width, imageHeight);
                    }

                } else {
                    // With several images, the height comes from the asset that findsmallestAsset
                    // picks rather than from the first one, using the same landscape and portrait
                    // rules.
                    CircleCommentContentData assetlist = findsmallestAsset(assets);
                    if (assetlist.width >= assetlist.height) {
                        float imgvwRatio = ((float) width / (float) assetlist.width);
                        imageHeight = (int) (imgvwRatio * assetlist.height);
                    } else {
                        float imgvwRatio = ((float) width / (float) assetlist.width);
                        imageHeight = (int) (imgvwRatio * assetlist.height);
                        int fourthHeight = (int) Math.floor(width * 1.2);
                        if (imageHeight > fourthHeight) {
                            imageHeight = (int) Math.floor(width * 1.2);
                        }
                    }
                    imgvwMargin = new RelativeLayout.LayoutParams(width, imageHeight);
                    imgvwMargin2 = new LinearLayout.LayoutParams(width, imageHeight);
                }
                ArrayList<View> arrayListImagePicture = new ArrayList<>();
                if (assets.size() >= 1) {
                    for (int i = 0; i < assets.size(); i++) {
                        View view2 = null;
                        if (view2 == null) {
                            holdeImageBig = new HoldeImage();
                            // Each image gets its own freshly inflated page, because the pager is
                            // handed the whole list of pages at once.
                            view2 = View.inflate(mContext, R.layout.item_scroll_linearlayout, null);
                            holdeImageBig.imageView = (ImageView) view2.findViewById(R.id.index_gallery_item_image);
                            holdeImageBig.actvityFlag = (TextView) view2.findViewById(R.id.id_activity_flag);

                            view2.setTag(holdeImageBig);
                        } else {
                            holdeImageBig = (HoldeImage) view2.getTag();
                        }
                        // All pages share the same layout params, so every image in the row is
                        // shown at the height computed above, whatever its own ratio.
                        holdeImageBig.imageView.setLayoutParams(imgvwMargin);
                        CommentSourceData sourceData = assets.get(i).source;
                        // The activity label shows only when the image's source has a non-empty
                        // tag. The asset is stored in the label's tag so actvityFlagOnclick can
                        // read source.sourceId; otherwise the label is hidden.
                        if(sourceData != null && !TextUtils.isEmpty(sourceData.tag)){
                            holdeImageBig.actvityFlag.setVisibility(View.VISIBLE);
                            holdeImageBig.actvityFlag.setText(sourceData.tag);
                            holdeImageBig.actvityFlag.setTag(assets.get(i));
                            holdeImageBig.actvityFlag.setOnClickListener(actvityFlagOnclick);
                        }else{
                            holdeImageBig.actvityFlag.setVisibility(View.GONE);
                        }
                        ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(assets.get(i).url, holdeImageBig.imageView, width, imageHeight, ImageLoaderManager.PICTURE);
                        arrayListImagePicture.add(view2);
                        // The page image's id is its index in ImageContentList, and its tag is the
                        // whole item. bigOnclick and the long-press report popup combine the two
                        // to find the asset.
                        holdeImageBig.imageView.setId(i);
                        holdeImageBig.imageView.setTag(data);
                        holdeImageBig.imageView.setOnClickListener(bigOnclick);
                        holdeImageBig.imageView.setOnTouchListener(myOnTouchListener);
                    }
                    // The pager needs its own LinearLayout params at the same height, since its
                    // children are sized by the RelativeLayout params set above.
                    holde.circleViewPager.setLayoutParams(imgvwMargin2);
                    // With an offscreen limit this large, the pager keeps every page of the row
                    // alive instead of recreating pages as the user swipes.
                    holde.circleViewPager.setOffscreenPageLimit(999);
                    holde.circleViewPager.setAdapter(new CirclePargeAdapter(arrayListImagePicture));
                }
                // The thumbnail strip appears only for two or more images. Tapping a thumbnail
                // moves the pager, and swiping the pager highlights the matching thumbnail and
                // retargets share and download.
                if (assets.size() > 1) {
                    holde.horizontalListView.setVisibility(View.VISIBLE);
                    MyAdapter myAdapter = new MyAdapter(assets);
                    holde.horizontalListView.setAdapter(myAdapter);
                    holde.horizontalListView.setOnItemClickListener(new onItemClickListener(holde.circleViewPager, myAdapter));
                    holde.circleViewPager.setOnPageChangeListener(new onPageChangeListener(myAdapter, holde.horizontalListView, holde.share, holde.download));
                } else {
                    holde.horizontalListView.setVisibility(View.GONE);
                }
            } else {
                // With no images, the pager's adapter is cleared so a recycled row does not keep
                // showing another item's pictures.
                holde.horizontalListView.setVisibility(View.GONE);
                holde.circleViewPager.setAdapter(null);
            }
            // 关注的人相册
            if (data.act == 1) {
                holde.circleViewPager.setVisibility(View.GONE);
                holde.horizontalListView.setVisibility(View.GONE);
                holde.fuctionLv.setVisibility(View.GONE);
                holde.commentLikeBackgrod.setVisibility(View.GONE);
            } else {
                holde.circleViewPager.setVisibility(assets != null && assets.size() != 0 ? View.VISIBLE : View.GONE);
                holde.fuctionLv.setVisibility(View.VISIBLE);
            }
            // 发布时间的获取
            String time = data.target.creatTime + "";
            if (TextUtils.isEmpty(time)) {
                holde.tvTime.setText(convert2String(data.target.creatTime));
            } else {
                holde.tvTime.setText(convert2String(data.actTime));
            }

            // The action sentence is split across two TextViews. tv_start holds the operator's
            // nickname as a link plus the verb for the act: 1 followed, 2 liked, 3 commented, 4
            // collected, 5 published an image. tv_end names the target.
            if (data.act == 1) {
                // 条目的第一个TexrView：用户名（operator）+关注了
                SpannableStringBuilder sb_start = new SpannableStringBuilder();
                String clickableText_start = user.nickName != null ? user.nickName : "";// 超链接文字
                String regularText_start = "关注了";// 普通文字
                sb_start.append(clickableText_start);
                sb_start.append(regularText_start);

                // The span does not open the profile itself. It stamps the TextView with the row
                // position and installs HeaderOnclick on it, and that listener reads the id back
                // to find the operator.
                ClickableSpan clickableSpan_start = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        widget.setId(position);
                        widget.setOnClickListener(HeaderOnclick);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Only the text color is set and super is not called, so the link is drawn
                        // in this color without the underline that ClickableSpan applies by
                        // default.
                        ds.setColor(Color.parseColor("#142c7c"));
                    }
                };

                // The span covers only the nickname, so the verb after it stays plain text. A null
                // nickname is taken as empty, leaving the span zero length.
                sb_start.setSpan(clickableSpan_start, 0, clickableText_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holde.tv_start.setText(sb_start);
                holde.tv_start.setMovementMethod(LinkMovementMethod.getInstance());// 点击事件起效

                // 条目的第二个TexrView：被关注的用户名（target）
                SpannableStringBuilder sb_end = new SpannableStringBuilder();
                String clickableText_end = "";// 超链接文字

                // For a follow, the target is the followed user: their nickname, or their numeric
                // id as text when the nickname is null.
                if (data.target.nickName != null) {
                    clickableText_end = data.target.nickName;
                } else {
                    clickableText_end = data.target.id + "";
                }

                String regularText_end = "";// 普通文字
                sb_end.append(clickableText_end);
                sb_end.append(regularText_end);
                ClickableSpan clickableSpan_end = new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        widget.setId(position);
                        widget.setOnClickListener(followerOnclick);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#142c7c"));// 字体颜色
                    }
                };

                // The span covers the whole text, because nothing plain is appended after the name
                // in the follow case.
                sb_end.setSpan(clickableSpan_end, 0, clickableText_end.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holde.tv_end.setText(sb_end);
                holde.tv_end.setMovementMethod(LinkMovementMethod.getInstance());// 点击事件起效
            } else if (data.act == 2) {
                // 条目的第一个TexrView：用户名（operator）+喜欢了
                SpannableStringBuilder sb_start = new SpannableStringBuilder();
                String clickableText_start = user.nickName != null ? user.nickName : "";// 超链接文字
                String regularText_start = "喜欢了";// 普通文字
                sb_start.append(clickableText_start);
                sb_start.append(regularText_start);

                ClickableSpan clickableSpan_start = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        widget.setId(position);
                        widget.setOnClickListener(HeaderOnclick);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#142c7c"));
                    }
                };

                sb_start.setSpan(clickableSpan_start, 0, clickableText_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holde.tv_start.setText(sb_start);
                holde.tv_start.setMovementMethod(LinkMovementMethod.getInstance());// 点击事件起效

                // 条目的第二个TexrView：用户名（target）+的图片（当dataType==4时，只显示“图片”）
                if (data.dataType == 4) {
                    holde.tv_end.setText("图片");
                }
                if (data.dataType != 4) {
                    SpannableStringBuilder sb_end = new SpannableStringBuilder();
                    String clickableText_end = "";// 可点击文字
                    // Owner fallback: the target user's nickname; the user id as text when the
                    // nickname is null; an empty link when there is no user. The empty case leaves
                    // only the plain suffix visible.
                    if (data.target.user != null && data.target.user.nickName != null) {
                        clickableText_end = data.target.user.nickName;
                    } else {
                        if (data.target.user == null) {
                            clickableText_end = "";
                        } else if (data.target.user.nickName == null) {
                            clickableText_end = data.target.user.id + "";
                        } else {
                            clickableText_end = data.target.user.nickName;
                        }
                    }

                    String regularText_end = "的图片";// 不可点击文字

                    sb_end.append(clickableText_end);
                    sb_end.append(regularText_end);

                    ClickableSpan clickableSpan_end = new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            widget.setId(position);
                            widget.setOnClickListener(followerOnclick);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.parseColor("#142c7c"));

                        }
                    };

                    // The span stops at the end of the owner's name, so the suffix meaning "'s
                    // picture" stays plain.
                    sb_end.setSpan(clickableSpan_end, 0, clickableText_end.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holde.tv_end.setText(sb_end);
                    holde.tv_end.setMovementMethod(LinkMovementMethod.getInstance());// 点击事件起效
                }
            } else if (data.act == 3) {
                // 条目的第一个TexrView：用户名（operator）+评论了
                SpannableStringBuilder sb_start = new SpannableStringBuilder();
                String clickableText_start = user.nickName != null ? user.nickName : "";// 超链接文字
                String regularText_start = "评论了";// 普通文字
                sb_start.append(clickableText_start);
                sb_start.append(regularText_start);

                ClickableSpan clickableSpan_start = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        widget.setId(position);
                        widget.setOnClickListener(HeaderOnclick);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#142c7c"));
                    }
                };

                sb_start.setSpan(clickableSpan_start, 0, clickableText_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holde.tv_start.setText(sb_start);
                holde.tv_start.setMovementMethod(LinkMovementMethod.getInstance());// 点击事件起效

                // 条目的第二个TexrView：用户名（target）+的图片（当dataType==4时，只显示“图片”）
                if (data.dataType == 4) {
                    // Same rule as the like case: dataType 4 shows the plain picture word.
                    holde.tv_end.setText("图片");
                } else {
                    SpannableStringBuilder sb_end = new SpannableStringBuilder();
                    String clickableText_end = "";// 可点击文字

                    // Same owner fallback as the like case. The trailing empty-string
                    // concatenation leaves the nickname unchanged.
                    if (data.target.user != null && data.target.user.nickName != null) {
                        clickableText_end = data.target.user.nickName + "";
                    } else {
                        if (data.target.user == null) {
                            clickableText_end = "";
                        } else if (data.target.user.nickName == null) {
                            clickableText_end = data.target.user.id + "";
                        } else {
                            clickableText_end = data.target.user.nickName;
                        }
                    }
                    String regularText_end = "的图片";// 不可点击文字

                    sb_end.append(clickableText_end);
                    sb_end.append(regularText_end);

                    ClickableSpan clickableSpan_end = new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            widget.setId(position);
                            widget.setOnClickListener(followerOnclick);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.parseColor("#142c7c"));
                        }
                    };

                    sb_end.setSpan(clickableSpan_end, 0, clickableText_end.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holde.tv_end.setText(sb_end);
                    holde.tv_end.setMovementMethod(LinkMovementMethod.getInstance());// 点击事件起效
                }
            } else if (data.act == 4) {
                // 条目的第一个TexrView：用户名（operator）+收藏了
                SpannableStringBuilder sb_start = new SpannableStringBuilder();
                String clickableText_start = user.nickName != null ? user.nickName : "";// 超链接文字
                String regularText_start = "收藏了";// 普通文字
                sb_start.append(clickableText_start);
                sb_start.append(regularText_start);

                ClickableSpan clickableSpan_start = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        widget.setId(position);
                        widget.setOnClickListener(HeaderOnclick);

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#142c7c"));
                    }
                };

                sb_start.setSpan(clickableSpan_start, 0, clickableText_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holde.tv_start.setText(sb_start);
                holde.tv_start.setMovementMethod(LinkMovementMethod.getInstance());// 点击事件起效

                // 条目的第二个TexrView：用户名（target）+的图片（当dataType==4时，只显示“图片”）
                if (data.dataType == 4) {
                    // Collect entries follow the same dataType 4 rule and the same owner fallback
                    // as likes and comments.
                    holde.tv_end.setText("图片");
                } else {
                    SpannableStringBuilder sb_end = new SpannableStringBuilder();
                    String clickableText_end = "";
                    if (data.target.user != null && data.target.user.nickName != null) {
                        clickableText_end = data.target.user.nickName;
                    } else {
                        if (data.target.user == null) {
                            clickableText_end = "";
                        } else if (data.target.user.nickName == null) {
                            clickableText_end = data.target.user.id + "";
                        } else {
                            clickableText_end = data.target.user.nickName;
                        }
                    }
                    String regularText_end = "的图片";// 不可点击文字

                    sb_end.append(clickableText_end);
                    sb_end.append(regularText_end);

                    ClickableSpan clickableSpan_end = new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            widget.setId(position);
                            widget.setOnClickListener(followerOnclick);

                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.parseColor("#142c7c"));
                        }
                    };

                    sb_end.setSpan(clickableSpan_end, 0, clickableText_end.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holde.tv_end.setText(sb_end);
                    holde.tv_end.setMovementMethod(LinkMovementMethod.getInstance());// 点击事件起效
                }
            } else if (data.act == 5) {
                // 条目的第一个TexrView：用户名（operator,昵称）+发布了图片
                SpannableStringBuilder sb_start = new SpannableStringBuilder();
                String clickableText_start = "";// 超链接文字
                // isEmpty here treats both null and empty nicknames as empty, so the span may have
                // zero length and only the verb shows.
                if (!TextUtils.isEmpty(user.nickName)) {
                    clickableText_start = user.nickName;
                }
                String regularText_start = "发布了图片";// 普通文字
                sb_start.append(clickableText_start);
                sb_start.append(regularText_start);

                ClickableSpan clickableSpan_start = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        widget.setId(position);
                        widget.setOnClickListener(HeaderOnclick);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#142c7c"));
                    }
                };

                // The target text is cleared after this, since a publish entry has nothing to name
                // after the verb.
                sb_start.setSpan(clickableSpan_start, 0, clickableText_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holde.tv_start.setText(sb_start);
                holde.tv_start.setMovementMethod(LinkMovementMethod.getInstance());// 点击事件起效

                // 条目的第二个TexrView：清空
                holde.tv_end.setText("");
            }
        }
        return convertview;
    }

    // 下载
    View.OnClickListener downloadOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The id is the image index set by getView or by onPageChangeListener, and the tag is
            // the row's item. Together they select the URL to download, and an empty URL returns
            // without starting anything.
            int id = view.getId();
            FriendDynamicData circleItem = (FriendDynamicData) view.getTag();
            if (circleItem != null && circleItem.target.ImageContentList != null && (circleItem.target.ImageContentList.get(id) != null)) {

                String imageUri = circleItem.target.ImageContentList.get(id).url;
                if (TextUtils.isEmpty(imageUri)) {
                    return;
                }
                ImageDownload.performDownload(mContext, imageUri);
            }
        }
    };
    // 分享
    private UmengShareUtils umengShareUtils;

    View.OnClickListener shareOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any exception while building the share, such as a missing item or an index past the
            // image list, is printed, and the share is dropped.
            try {
                int id = view.getId();
                if (umengShareUtils == null) {
                    return;
                }
                // The default title is used when the chosen name is null or empty. For act 5 the
                // name comes from the operator who published; for other acts it comes from the
                // target's owner.
                String title = "全景用户";
                FriendDynamicData circleItem = (FriendDynamicData) view.getTag();
                if(circleItem.act == 5) {
                    title = circleItem.operator.nickName;
                }else{
                    title = circleItem.target.user != null ? circleItem.target.user.nickName : null;
                }
                if(TextUtils.isEmpty(title)){
                    title = "全景用户";
                }
                // An empty description is replaced with the placeholder text meaning "none yet"
                // before sharing.
                String content = circleItem.target.text;
                if(TextUtils.isEmpty(content)){
                    content = "暂无";
                }
                if (circleItem.target.ImageContentList != null) {
                    String imageUri = circleItem.target.ImageContentList.get(id).url;
                    long imageId = circleItem.target.ImageContentList.get(id).id;
                    // The link passed to shareContentImageUri is built from the image id alone,
                    // except for dataType 2, where the target id is passed as well.
                    if (circleItem.dataType != 2) {
                        String targetId = UmengShareUtils.getTargetUrl(0, "", "", imageId + "");
                        umengShareUtils.shareContentImageUri(title, content, imageUri, targetId);

                    } else {
                        String targetUri = UmengShareUtils.getTargetUrl(0, circleItem.target.id + "", "" , circleItem.target.ImageContentList.get(id).id+"");
                        umengShareUtils.shareContentImageUri(title, content, imageUri, targetUri);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    // 评论
    private CircleCommentListener mCircleCommentListener;
    /**
     * Written by commonOnclick and read by updateView when it receives position 0, which ties the
     * two calls to the same row.
     */
    private int tempPosition;
    View.OnClickListener commonOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Two gates run in order. If the user is not logged in, a login prompt is shown. If
            // the user is logged in but has no user name, a name prompt is shown. In both cases
            // the click stops there.
            if (!MWTUserManager.getInstance().isLoaded()) {
                TiplandingDialogUtil.loadMessage(mContext,mContext.getResources().getString(R.string.loaded_is_like));
                return;
            } else if (!MWTUserManager.getInstance().isUserName()) {
                TiplandingDialogUtil.CheckUserName(mContext);
                return;
            }
            tempPosition = v.getId();

            // The id sent to the listener is the target id for dataType 2, and otherwise the first
            // image's id. It is passed along with the dataType as a string and as an int, the row
            // position and the constant 1.
            long assetId = 0;
            if (mCircleCommentListener != null) {
                FriendDynamicData dynamicData = datas.get(tempPosition);
                if (datas.get(tempPosition).dataType == 2) {
                    assetId = datas.get(tempPosition).target.id;
                } else {
                    assetId = datas.get(tempPosition).target.ImageContentList.get(0).id;
                }
                mCircleCommentListener.onSuccess(datas.get(tempPosition).dataType + "", dynamicData.dataType, tempPosition, assetId, 1);
            }
        }
    };

    /**
     * 设置数据
     */
    public void setDynamicData(ArrayList<FriendDynamicData> data) {
        // The caller's list is stored by reference, so the like and comment handlers later edit
        // the caller's items in place.
        datas = data;
        notifyDataSetChanged();
    }

    /**
     * A null batch is ignored. The first batch is adopted as the backing list itself, so later
     * batches are appended into that same caller-owned list.
     */
    public void appendDynamic(ArrayList<FriendDynamicData> datas) {
        if (datas != null) {
            if (this.datas == null) {
                this.datas = datas;
            } else {
                this.datas.addAll(datas);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 缩略图点击事件
     */
    class onItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Bound to one row's pager and thumbnail adapter, so taps in that row's strip never move
         * another row.
         */
        ViewPager myViewPager;
        MyAdapter myAdapter;

        public onItemClickListener(ViewPager myViewPager, MyAdapter myAdapter) {
            this.myViewPager = myViewPager;
            this.myAdapter = myAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Moves the pager to the tapped index and sets that thumbnail as highlighted. The
            // highlight redraws through setCurrentId's notifyDataSetChanged.
            myViewPager.setCurrentItem(i);
            myAdapter.setCurrentId(i);

        }

    }


    /**
     * 滑动页增加事件
     */
    class onPageChangeListener implements ViewPager.OnPageChangeListener {
        MyAdapter myAdapter;
        HorizontalListView horizontalListView;
        LinearLayout shareLinear;
        LinearLayout downLoadLinear;

        /**
         * Holds the row's thumbnail adapter, strip and share and download buttons, so a page
         * change can update all of them together.
         */
        public onPageChangeListener(MyAdapter myAdapter, HorizontalListView horizontalListView, LinearLayout shareLinear, LinearLayout downLoadLinear) {

            this.myAdapter = myAdapter;
            this.horizontalListView = horizontalListView;
            this.shareLinear = shareLinear;
            this.downLoadLinear = downLoadLinear;

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The share and download ids are rewritten to the selected page index, so shareOnclick
            // and downloadOnclick act on the image now on screen rather than the first one.
            myAdapter.setCurrentId(position);
            horizontalListView.setSelection(position);
            shareLinear.setId(position);
            downLoadLinear.setId(position);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 滑动图的适配器
     */
    class MyAdapter extends BaseAdapter {
        /**
         * currentId is the index drawn with the highlight frame. It starts at 0 to match the
         * pager's first page.
         */
        ArrayList<CircleCommentContentData> assets;
        int currentId = 0;

        public MyAdapter(ArrayList<CircleCommentContentData> assets) {
            this.assets = assets;
        }

        @Override
        public int getCount() {
            return assets != null ? assets.size() : 0;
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Each call inflates a fresh thumbnail and convertView is not reused, so no padding or
            // background from an earlier highlight can carry over.
            View view = null;
            HoldeImage holdeImage;
            if (view == null) {
                holdeImage = new HoldeImage();

                view = View.inflate(mContext, R.layout.item_scroll_linearlayout, null);
                holdeImage.imageView = (ImageView) view.findViewById(R.id.index_gallery_item_image);
                holdeImage.actvityFlag = (TextView) view.findViewById(R.id.id_activity_flag);

                view.setTag(holdeImage);
            } else {
                holdeImage = (HoldeImage) view.getTag();
            }
            holdeImage.actvityFlag.setVisibility(View.GONE);
            int IMAGE_WIDTH = 0;
            // Four thumbnails fit across the screen, each a square. If
            // SystemUtils.dip2px(mContext, 10) returned 30 on a 1080-wide display, the side would
            // be (1080 - 30) / 4 = 262 in integer math, minus 30, giving 232.
            IMAGE_WIDTH = (display[0] - SystemUtils.dip2px(mContext, 10)) / 4 - SystemUtils.dip2px(mContext, 10);

            int imageWidth = assets.get(i).width;
            float imgvwRatio = ((float) IMAGE_WIDTH / (float) imageWidth);

            RelativeLayout.LayoutParams imgvwMargin = null;

            imgvwMargin = new RelativeLayout.LayoutParams(IMAGE_WIDTH, IMAGE_WIDTH);

            // Edge spacing: the first thumbnail has a right margin only, the last a left margin
            // only, and the middle ones both. A lone thumbnail takes the first-item branch.
            if (i == 0) {
                imgvwMargin.setMargins(0, 0, SystemUtils.dip2px(mContext, 5), 0);
            } else if (i == assets.size() - 1) {
                imgvwMargin.setMargins(SystemUtils.dip2px(mContext, 5), 0, 0, 0);
            } else {
                imgvwMargin.setMargins(SystemUtils.dip2px(mContext, 5), 0, SystemUtils.dip2px(mContext, 5), 0);
            }

            if (i == currentId) {
                setBackgroudPaddingt(holdeImage.imageView);

            }

            holdeImage.imageView.setLayoutParams(imgvwMargin);
            // The default avatar stands in until the image loader fills in the thumbnail.
            holdeImage.imageView.setImageResource(R.drawable.icon_default_avatar);

            ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(assets.get(i).url, holdeImage.imageView, IMAGE_WIDTH, IMAGE_WIDTH, ImageLoaderManager.PICTURE);

            return view;
        }

        /**
         * Redraws the whole strip so the frame moves from the old index to the new one.
         */
        public void setCurrentId(int currentId) {
            this.currentId = currentId;
            notifyDataSetChanged();
        }
    }



    /**
     * 评论适配器
     */
    private class CommentAdapter extends BaseAdapter {

        private List<CircleCommentData> commentDataList;
        private Context context;

        public CommentAdapter(Context context,List<CircleCommentData> commentDataList){
            this.context = context;
            this.commentDataList = commentDataList;
        }

        @Override
        public int getCount() {
            return commentDataList != null ? commentDataList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return commentDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            final ViewHolder holder;

            // 动态加载评论布局
            convertView = View.inflate(context,R.layout.item_circle_comment, null);
            holder = new ViewHolder();
            holder.senderTV = (TextView) convertView.findViewById(R.id.tv_sender);
            holder.getterTV = (TextView) convertView.findViewById(R.id.tv_getter);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.head = (CircularImageView) convertView.findViewById(R.id.tv_head);
            holder.iv_userv = (ImageView) convertView.findViewById(R.id.iv_userv);

            final CircleCommentData commentData = commentDataList.get(position);
            // Tapping the commenter's avatar opens their profile page, with userId passed as a
            // string extra.
            holder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NewOtherUserActivity.class);
                    String nickname = commentData.nickname;
                    intent.putExtra("userID", String.valueOf(commentData.userId) );
                    context.startActivity(intent);
                }
            });
            if (!TextUtils.isEmpty(commentData.avatar) && commentData.avatar.length() > 0) {
                ImageLoaderManager.getImageLoaderManager(mContext).setloadImage(commentData.avatar, holder.head, -1, -1, ImageLoaderManager.AVATAR);
            } else {
                holder.head.setImageResource(R.drawable.icon_default_avatar);
            }

            holder.senderTV.setVisibility(View.GONE);


            // The line reads nickname, a full-width colon, then the comment. Java concatenation
            // renders a null part as the text null. The colored span is applied only when the
            // nickname is non-empty, and it covers just the name, not the colon.
            SpannableString ss = new SpannableString(commentData.nickname+"："+commentData.comment);
            if(!TextUtils.isEmpty(commentData.nickname)){
                ss.setSpan(new ForegroundColorSpan(Color.rgb(76,92,141)), 0, commentData.nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.getterTV.setText(ss);

            return convertView;
        }

        private class ViewHolder {
            TextView senderTV;
            TextView getterTV;
            TextView contentTextView;
            CircularImageView head;
            ImageView iv_userv;
        }
    }



    /**
     * 更新评论
     */
    public void updateView(String commentText, final String replyuserid, long assetId, int position) {

        CircleCommentData circleCommentData = new CircleCommentData();
        circleCommentData.comment = commentText;
        UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
        if (userInfoData != null) {
            if (!TextUtils.isEmpty(userInfoData.avatar)) {
                circleCommentData.avatar = userInfoData.avatar;
            }
            if (TextUtils.isEmpty(userInfoData.nickName)) {
                circleCommentData.nickname = mContext.getString(R.string.no_nickName);
            } else {
                circleCommentData.nickname = userInfoData.nickName;
            }
            circleCommentData.userId = userInfoData.id;
        }
        circleCommentData.type = userInfoData.type;

        // Position 0 means "use the row last tapped in commonOnclick": a call with 0 after tapping
        // row 3 updates row 3. Row 0 is reached this way only when tempPosition is itself 0.
        if (position == 0) {
            position = tempPosition;
        }
        // A missing list is created so the first comment on an entry can still be inserted.
        if (datas.get(position).target.comment.list == null) {
            datas.get(position).target.comment.list = new ArrayList<CircleCommentData>();
        }
        datas.get(position).target.comment.list.add(0, circleCommentData);
        notifyDataSetChanged();
    }

    /**
     * 设置umeng分享
     * @param umengShareUtils
     */
    public void setUmengShareUtils(UmengShareUtils umengShareUtils) {
        this.umengShareUtils = umengShareUtils;
    }


    /**
     * Picks the asset that sets the pager height for a multi-image row; callers pass a non-empty
     * list. Only strictly landscape assets, width greater than height, are considered. If there
     * are none, the first asset wins; if there is one, it wins.
     */
    private CircleCommentContentData findsmallestAsset(List<CircleCommentContentData> mWTAssets) {

        CircleCommentContentData mListWTAsset = null;
        ArrayList<CircleCommentContentData> mListWTAssets = new ArrayList<>();
        for (int i = 0; i < mWTAssets.size(); i++) {

            if (mWTAssets.get(i).width > mWTAssets.get(i).height) {
                mListWTAssets.add(mWTAssets.get(i));
            }
        }

        if (mListWTAssets.size() >= 1) {
            if (mListWTAssets.size() >= 2) {
                // Every asset in this list has height less than width, so height / width in
                // integer arithmetic is 0 for each. compare then returns 0, and the stable
                // Collections.sort keeps the input order.
                Comparator<CircleCommentContentData> comparator = new Comparator<CircleCommentContentData>() {
                    @Override
                    public int compare(CircleCommentContentData t, CircleCommentContentData t1) {
                        int diff = t1.height / t1.width - (t.height / t.width);
                        return diff;
                    }
                };
                Collections.sort(mListWTAssets, comparator);
                // The first asset, in input order, whose height is at least half its width
                // (integer halving) is taken; otherwise the loop ends on the last one. For
                // example, with 1200x500, 1000x600 and 800x1200, the landscape pair is kept and
                // 1000x600 is chosen, giving a height of 648 on a 1080 screen.
                for (int i = 0; i < mListWTAssets.size(); i++) {
                    mListWTAsset = mListWTAssets.get(i);
                    if (mListWTAsset.height >= mListWTAsset.width / 2) {
                        break;
                    }
                }
                if (mListWTAsset == null) {
                    mListWTAsset = mListWTAssets.get(0);
                }
            } else {
                mListWTAsset = mListWTAssets.get(0);
            }
        } else {
            mListWTAsset = mWTAssets.get(0);

        }
        return mListWTAsset;
    }

    /**
     * 功能：滑动小图片增加背景颜色
     *
     * @param imageView 当前小图片
     */
    public void setBackgroudPaddingt(ImageView imageView) {
        // A 1dp inset on every side lets the background color show around the image as a frame
        // marking the current thumbnail.
        imageView.setPadding(SystemUtils.dip2px(mContext, 1), SystemUtils.dip2px(mContext, 1), SystemUtils.dip2px(mContext, 1), SystemUtils.dip2px(mContext, 1));
        imageView.setBackgroundResource(R.color.new_light_yellow);

    }

    /**
     * 设置like按钮背景
     *
     * @param imageView
     */
    private void setLikeBackgroud(ImageView imageView) {
        // Reads the row index from the view id, so the caller must have set that id first. The
        // heart is filled when isHasLiked finds the current user among the likers.
        int position = imageView.getId();
        FriendDynamicData circleItem = datas.get(position);
        boolean flag = isHasLiked(circleItem);
        if (flag) {
            imageView.setImageResource(R.drawable.ic_talent_faverated);
        } else {
            imageView.setImageResource(R.drawable.ic_talent_faverate);
        }
    }

    /**
     * Used by the like callbacks, which already know the new state and must not look the row up
     * again.
     */
    private void setLikeBackgroud(ImageView imageView, boolean hasLiked) {
        if (hasLiked) {
            imageView.setImageResource(R.drawable.ic_talent_faverated);
        } else {
            imageView.setImageResource(R.drawable.ic_talent_faverate);
        }
    }


    /**
     * False when the item has no like structure, when no user is logged in (id 0 or less) or when
     * the list is null. True as soon as any liker's id equals the current user id.
     */
    private boolean isHasLiked(FriendDynamicData circleListData) {
        boolean flag = false;
        if (circleListData.target.like != null && MWTUserManager.getInstance().getmCurrentUserId() > 0) {
            ArrayList<ImageDetailLikeData> circleLikes = circleListData.target.like.list;
            if (circleLikes != null) {
                for (int i = 0; i < circleLikes.size(); i++) {
                    if (circleLikes.get(i).id == MWTUserManager.getInstance().getmCurrentUserId()) {
                        flag = true;
                        break;
                    }
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * 图片点赞
     */
    View.OnClickListener likeOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!MWTUserManager.getInstance().isLoaded()) {
                TiplandingDialogUtil.loadMessage(mContext,mContext.getResources().getString(R.string.loaded_is_like));
                return;
            } else if (!MWTUserManager.getInstance().isUserName()) {
                TiplandingDialogUtil.CheckUserName(mContext);
                return;
            }
            // The tag holds the heart image stored by getView, and the id holds the row position.
            final ImageView imageViewLike = (ImageView) view.getTag();
            int postion = view.getId();
            final int tempPosition = postion+1;
            final FriendDynamicData circleListData = datas.get(postion);

            // Entries without a like structure ignore the tap, because both the toggle decision
            // and the local update need target.like.
            if (circleListData != null && circleListData.target != null && circleListData.target.like != null) {

                // 判断是否已经点过赞
                boolean flag = false;
                flag = isHasLiked(circleListData);
                final long activitId;
                // dataType 2 is liked by its target id through getLike; other types are liked by
                // the first image's id through getImageLike with the argument 2.
                if (circleListData.dataType == 2) {
                    activitId = circleListData.target.id;
                } else {
                    activitId = circleListData.target.ImageContentList.get(0).id;
                }
                // The tap toggles: if the current user is not among the likers a like request is
                // sent, otherwise an unlike request. A progress HUD is shown first, and each
                // callback path dismisses it.
                if (!flag) {
                    SVProgressHUD.showInView(mContext, "点赞中...", true);

                    if (circleListData.dataType == 2) {
                        CircleManager.getInstall(mContext).getLike(activitId, new OnAsyncHttpResultListener() {
                            @Override
                            public void onSuccess(String strResult) {
                                Gson gson = new Gson();
                                SmsCodeData likeData = null;
                                try {
                                    // The response is parsed as SmsCodeData, and its code goes to
                                    // ResetTicketService before success is checked. The callbacks
                                    // given to that service do nothing here.
                                    likeData = gson.fromJson(strResult, SmsCodeData.class);
                                    ResetTicketService.getInstall(mContext).getResetTicket(likeData.code, new MWTCallback(){
                                        @Override
                                        public void success() {
                                        }

                                        @Override
                                        public void failure(MWTError error) {

                                        }
                                    });
                                    // On success the heart is filled and the current user is
                                    // prepended to the like list, creating the list if needed. The
                                    // rebind then finds the user in isHasLiked and shows them
                                    // first in the grid.
                                    if (likeData.success) {
                                        setLikeBackgroud(imageViewLike, true);
                                        ImageDetailLikeData intoInfo = new ImageDetailLikeData();
                                        intoInfo.id = MWTUserManager.getInstance().getmCurrentUser().id;
                                        if (!TextUtils.isEmpty(MWTUserManager.getInstance().getmCurrentUser().avatar)) {
                                            intoInfo.avatar = MWTUserManager.getInstance().getmCurrentUser().avatar;
                                        }
                                        if (!TextUtils.isEmpty(MWTUserManager.getInstance().getmCurrentUser().nickName)) {
                                            intoInfo.nickName = MWTUserManager.getInstance().getmCurrentUser().nickName;
                                        }
                                        intoInfo.type = MWTUserManager.getInstance().getmCurrentUser().type;
                                        if (circleListData.target.like.list == null) {
                                            circleListData.target.like.list = new ArrayList<ImageDetailLikeData>();
                                        }
                                        circleListData.target.like.list.add(0, intoInfo);
                                        SVProgressHUD.dismiss(mContext);
                                        notifyDataSetChanged();
                                    } else {
                                        SVProgressHUD.dismiss(mContext);
                                        SVProgressHUD.showInViewWithoutIndicator(mContext, "点赞失败！", 1000L);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SVProgressHUD.dismiss(mContext);
                                    SVProgressHUD.showInViewWithoutIndicator(mContext, "点赞失败！", 1000L);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String strErrorMsg) {
                                SVProgressHUD.dismiss(mContext);
                                SVProgressHUD.showInViewWithoutIndicator(mContext, "点赞失败！", 1000L);
                            }

                            // Cached responses are ignored; only live results change the like
                            // state.
                            @Override
                            public void onCache(int what, String cache) {

                            }

                        });
                    } else {
                        // Non-dataType-2 entries go through the image like call; the handling that
                        // follows mirrors the target-like branch.
                        CircleManager.getInstall(mContext).getImageLike(activitId, 2, new OnAsyncHttpResultListener() {
                            @Override
                            public void onSuccess(String strResult) {
                                Gson gson = new Gson();
                                SmsCodeData likeData = null;
                                try {
                                    likeData = gson.fromJson(strResult, SmsCodeData.class);
                                    ResetTicketService.getInstall(mContext).getResetTicket(likeData.code, new MWTCallback(){
                                        @Override
                                        public void success() {
                                        }

                                        @Override
                                        public void failure(MWTError error) {

                                        }
                                    });
                                    if (likeData.success) {
                                        setLikeBackgroud(imageViewLike, true);
                                        ImageDetailLikeData intoInfo = new ImageDetailLikeData();
                                        intoInfo.id = MWTUserManager.getInstance().getmCurrentUser().id;
                                        if (!TextUtils.isEmpty(MWTUserManager.getInstance().getmCurrentUser().avatar)) {
                                            intoInfo.avatar = MWTUserManager.getInstance().getmCurrentUser().avatar;
                                        }
                                        if (!TextUtils.isEmpty(MWTUserManager.getInstance().getmCurrentUser().nickName)) {
                                            intoInfo.nickName = MWTUserManager.getInstance().getmCurrentUser().nickName;
                                        }
                                        intoInfo.type = MWTUserManager.getInstance().getmCurrentUser().type;
                                        if (circleListData.target.like.list == null) {
                                            circleListData.target.like.list = new ArrayList<ImageDetailLikeData>();
                                        }
                                        circleListData.target.like.list.add(0, intoInfo);
                                        SVProgressHUD.dismiss(mContext);
                                        notifyDataSetChanged();
                                    } else {
                                        SVProgressHUD.dismiss(mContext);
                                        SVProgressHUD.showInViewWithoutIndicator(mContext, "点赞失败！", 1000L);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SVProgressHUD.dismiss(mContext);
                                    SVProgressHUD.showInViewWithoutIndicator(mContext, "点赞失败！", 1000L);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String strErrorMsg) {
                                SVProgressHUD.dismiss(mContext);
                                SVProgressHUD.showInViewWithoutIndicator(mContext, "点赞失败！", 1000L);
                            }

                            @Override
                            public void onCache(int what, String cache) {

                            }

                        });
                    }
                } else {
                    if (flag) {
                        SVProgressHUD.showInView(mContext, "取消点赞中...", true);
                        if (circleListData.dataType == 2) {
                            CircleManager.getInstall(mContext).getCacelLike(activitId, new OnAsyncHttpResultListener() {
                                        @Override
                                        public void onSuccess(String strResult) {
                                            Gson gson = new Gson();
                                            SmsCodeData likeData = null;
                                            try {
                                                likeData = gson.fromJson(strResult, SmsCodeData.class);
                                                ResetTicketService.getInstall(mContext).getResetTicket(likeData.code, new MWTCallback(){
                                                    @Override
                                                    public void success() {
                                                    }

                                                    @Override
                                                    public void failure(MWTError error) {

                                                    }
                                                });
                                                if (likeData.success) {
                                                    SVProgressHUD.dismiss(mContext);
                                                    setLikeBackgroud(imageViewLike, false);
                                                    // Removes the current user's entry so isHasLiked
                                                    // returns false when the row rebinds.
                                                    for (int i = 0; i < circleListData.target.like.list.size(); i++) {
                                                        if (circleListData.target.like.list.get(i).id == MWTUserManager.getInstance().getmCurrentUser().id) {
                                                            circleListData.target.like.list.remove(i);
                                                        }
                                                    }
                                                    notifyDataSetChanged();
                                                } else {
                                                    SVProgressHUD.dismiss(mContext);
                                                    SVProgressHUD.showInViewWithoutIndicator(mContext, "取消点赞失败！", 1000L);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                SVProgressHUD.dismiss(mContext);
                                                SVProgressHUD.showInViewWithoutIndicator(mContext, "取消点赞失败！", 1000L);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String strErrorMsg) {
                                            SVProgressHUD.dismiss(mContext);
                                            SVProgressHUD.showInViewWithoutIndicator(mContext, "取消点赞失败！", 1000L);
                                        }

                                        @Override
                                        public void onCache(int what, String cache) {

                                        }

                                    }

                            );
                        }
                        else
                        {
                            // Image unlike for entries other than dataType 2, with the same
                            // argument 2 as the like call and the same result handling.
                            CircleManager.getInstall(mContext).getCacleImageLike(activitId, 2, new OnAsyncHttpResultListener() {
                                        @Override
                                        public void onSuccess(String strResult) {
                                            Gson gson = new Gson();
                                            SmsCodeData likeData = null;
                                            try {
                                                likeData = gson.fromJson(strResult, SmsCodeData.class);
                                                ResetTicketService.getInstall(mContext).getResetTicket(likeData.code, new MWTCallback(){
                                                    @Override
                                                    public void success() {
                                                    }

                                                    @Override
                                                    public void failure(MWTError error) {

                                                    }
                                                });
                                                if (likeData.success) {
                                                    SVProgressHUD.dismiss(mContext);
                                                    setLikeBackgroud(imageViewLike, false);
                                                    for (int i = 0; i < circleListData.target.like.list.size(); i++) {
                                                        if (circleListData.target.like.list.get(i).id == MWTUserManager.getInstance().getmCurrentUser().id) {
                                                            circleListData.target.like.list.remove(i);
                                                        }
                                                    }
                                                    notifyDataSetChanged();
                                                } else {
                                                    SVProgressHUD.dismiss(mContext);
                                                    SVProgressHUD.showInViewWithoutIndicator(mContext, "取消点赞失败！", 1000L);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                SVProgressHUD.dismiss(mContext);
                                                SVProgressHUD.showInViewWithoutIndicator(mContext, "取消点赞失败！", 1000L);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String strErrorMsg) {
                                            SVProgressHUD.dismiss(mContext);
                                            SVProgressHUD.showInViewWithoutIndicator(mContext, "取消点赞失败！", 1000L);
                                        }

                                        @Override
                                        public void onCache(int what, String cache) {

                                        }

                                    }

                            );
                        }
                    }
                }
            }
        }
    };


    /**
     * Holds one pager page or thumbnail: the image and its optional activity label.
     */
    class HoldeImage {

        ImageView imageView;
        TextView actvityFlag;
    }

    /**
     * Per-row cache of child views found once in getView and stored in the row's tag.
     */
    class Holde {
        TextView tvTime;
        HorizontalScrollView myHorizontalScrollView;
        HorizontalListView horizontalListView;
        LinearLayout idGallery;
        TextView tv_start;// 带超链接
        TextView tv_end;// 带超链接
        CircularImageView ivAvatar;
        TextView tvTitle;
        TextView tvPictureTitle;
        ImageView imagePicture;
        LinearLayout collect;
        LinearLayout share;
        LinearLayout common;
        LinearLayout download;
        LinearLayout like;
        ImageView likeimageView;
        ListView commentList;
        TextView line;
        ScrollGridView likeGridView;
        LinearLayout commentLikeBackgrod;

        ViewPager circleViewPager;
        ImageView commentSmallImage;
        TextView textCircleFollow;
        LinearLayout linearLayoutCircleFollow;
        LinearLayout listviewLayout;
        LinearLayout fuctionLv;
        ImageView LikeImage;
        TextView likeText;
        RelativeLayout likeRL;
        ImageView iv_userv;
    }

    /**
     * timelong is compared with System.currentTimeMillis in milliseconds. Under 60 seconds gives
     * "just now"; under an hour gives minutes; under a day gives hours; anything older gives days.
     * For example, 5400000 ms ago is 5400 s, which prints 1 followed by the hours suffix. A future
     * timestamp yields a negative difference and prints "just now".
     */
    private String convert2String(long timelong) {
        String str = null;
        long time = timelong;
        long currentTime = System.currentTimeMillis();
        if ((currentTime - time) / 1000 < 60) {
            str = "刚刚";
        } else if ((currentTime - time) / 1000 >= 60 && (currentTime - time) / 1000 < 60 * 60) {
            str = ((currentTime - time) / 1000 / 60 + "分钟前");
        } else if ((currentTime - time) / 1000 >= 3600 && (currentTime - time) / 1000 < 3600 * 24) {
            str = ((currentTime - time) / 1000 / 3600 + "小时前");
        } else {
            str = ((currentTime - time) / 1000 / (3600 * 24) + "天前");
        }
        return str;
    }


    /**
     * Last touch point on a pager image, written by myOnTouchListener and read by myOnLongClick to
     * place the report popup.
     */
    private int motionX, motionY;

    /**
     * Records the touch point and installs the long-click listener. It returns false so the view's
     * own touch handling still runs, which is what detects the click or long press.
     */
    View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int width = v.getWidth();
            int height = v.getHeight();
            motionX = (int) event.getX();
            motionY = (int) event.getY();
            v.setOnLongClickListener(myOnLongClick);

            float downY = event.getY();
            return false;
        }
    };

    /**
     * Shows a report icon near the long-pressed point, first closing any popup still open.
     * Returning true marks the long press as handled, so the view does not also treat the release
     * as a click and open the image page.
     */
    View.OnLongClickListener myOnLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (pw != null) {
                pw.dismiss();
            }
            try {
                int msg = v.getId();

                // The id is the image index and the tag is the item, both set in getView. A bad
                // index or missing item throws and is caught below, and no popup appears.
                FriendDynamicData item = (FriendDynamicData) v.getTag();
                CircleCommentContentData asset = item.target.ImageContentList.get(msg);
                final long id = asset.id;

                ImageView imageView = new ImageView(mContext);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setImageResource(R.drawable.ic_report);

                pw = new PopupWindow(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                v.getX();
                int width = v.getWidth();
                int height = v.getHeight();

                // The background drawable together with outside-touchable lets a touch outside the
                // popup dismiss it.
                pw.setBackgroundDrawable(new BitmapDrawable());
                pw.setOutsideTouchable(true);
                pw.setAnimationStyle(R.style.PopupAnimation);

                // A measure spec of 0 is UNSPECIFIED, so the icon reports its natural size before
                // the popup is shown.
                imageView.measure(0, 0);
                int pWidth = imageView.getMeasuredWidth();
                int pHeight = imageView.getMeasuredHeight();

                // The popup is centered horizontally on the touch point, plus
                // SystemUtils.px2dp(mContext, 1). Vertically it sits above the touch point: with a
                // 90-px icon on an 810-tall image touched at y 400, yoff is 400 - 810 - 180 =
                // -590. The popup top is then 220 from the view top, and its bottom is 90 above
                // the finger.
                int x = motionX - pWidth / 2 + SystemUtils.px2dp(mContext, 1);
                int y = motionY - height - pHeight * 2;
                pw.showAsDropDown(v, x, y);


                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the image by its asset id. Success and failure each show a toast
                        // and close the popup.
                        CircleManager.getInstall(mContext).setReport(id, new OnAsyncHttpResultListener() {
                            @Override
                            public void onSuccess(String strResult) {
                                Toast.makeText(mContext, "投诉成功！", Toast.LENGTH_SHORT).show();
                                pw.dismiss();
                            }

                            @Override
                            public void onFailure(int errorCode, String strErrorMsg) {
                                Toast.makeText(mContext, "投诉失败！", Toast.LENGTH_SHORT).show();
                                pw.dismiss();
                            }

                            @Override
                            public void onCache(int what, String cache) {

                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    };
    /**
     * Only one report popup is tracked; a new long press dismisses the previous one before
     * creating another.
     */
    private PopupWindow pw;

    // 关注的人的查看
    View.OnClickListener followerOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id is the row position set by the name span. For follow entries the profile
            // opened is the followed user's target.id; for other acts it is the image owner's
            // target.userId. A null item passes -1.
            int id = v.getId();
            FriendDynamicData circleItem = datas.get(id);
            long userId = -1;
            if (circleItem != null) {
                if (circleItem.act == 1) {
                    userId = circleItem.target.id;
                } else {
                    userId = circleItem.target.userId;
                }
            }
            Intent intent = new Intent(mContext, NewOtherUserActivity.class);
            intent.putExtra("userID", String.valueOf(userId));
            mContext.startActivity(intent);
        }
    };

    /**
     * 查看活动详情
     */
    View.OnClickListener actvityFlagOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the asset set in getView, only when its source has a tag, so source is
            // non-null here. Its sourceId is passed as a string.
            CircleCommentContentData asset = (CircleCommentContentData)v.getTag();
            Intent intent = new Intent();
            intent.setClass(mContext,Activity_Info.class);
            intent.putExtra(Activity_Info.ACTIVITY_ID,""+asset.source.sourceId);
            mContext.startActivity(intent);
        }
    };

    //头像查看
     View.OnClickListener HeaderOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id is the row position set on the avatar or the name span. The operator's id is
            // passed as a string, or -1 when the row's item is null.
            int postion = v.getId();

            final FriendDynamicData circleListData = datas.get(postion);
            int userId = -1;
            if (circleListData != null) {
                userId = circleListData.operator.id;
            }
            Intent intent = new Intent(mContext, NewOtherUserActivity.class);
            intent.putExtra("userID", String.valueOf(userId) );
            mContext.startActivity(intent);
        }
    };

    //查看大图
    View.OnClickListener bigOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id is the image index and the tag is the row's item. For act 5 the owner is the
            // operator; otherwise it is target.user, and without an owner the tap does nothing.
            int id = v.getId();

            FriendDynamicData circleItem =(FriendDynamicData) v.getTag();

            if (circleItem != null) {
                CircleCommentContentData asset = circleItem.target.ImageContentList.get(id);
                ImageDetailLikeData intoInfo = null;
                if (circleItem.act == 5) {
                    intoInfo = circleItem.operator;
                } else {
                    intoInfo = circleItem.target.user;
                }

                if(intoInfo != null) {
                    int userId = intoInfo.id;
                    String userName = intoInfo.nickName;

                    Intent intent = new Intent(mContext, MWTAssetActivity.class);
                    if (circleItem != null) {
                        // The image page receives the asset id as a string, the constant 2 as
                        // ARG_PARAM_TYPE, the owner's id and name, and the asset object itself
                        // under IMAGEINFO.
                        intent.putExtra("ARG_ASSETID", String.valueOf(asset.id));
                        intent.putExtra("ARG_PARAM_TYPE", 2);
                        intent.putExtra("ARG_USER_ID", userId);
                        intent.putExtra("ARG_USER_NAME", userName);
                        intent.putExtra("IMAGEINFO", asset);
                        mContext.startActivity(intent);
                    }
                }
            }
        }

    };
}

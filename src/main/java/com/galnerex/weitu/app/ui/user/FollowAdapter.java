/*
 * Adapts a list of follow records for either a following list or a follower list, chosen by the
 * constructor flag, showing avatar, name, a group header on each group's first row and a
 * follow-state button. Data comes in through setmFollowModels; getView binds rows and stamps each
 * button with its row position so one shared click listener can find the model. A click leads to
 * addAttention or cancelAttention, which check login, call the friend manager, and on success
 * update the list, refresh it, notify an optional listener and broadcast a circle refresh with the
 * new follow state and user id. As a SectionIndexer it builds section tables from the records'
 * headerName values in getSections.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.listener.OnFollowOnListener;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.protocol.FollowModel;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.circle.CircleFragment;
import com.galnerex.weitu.app.ui.community.square.XCRoundImageView;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.lcsky.SVProgressHUD;

public class FollowAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private List<String> list;
    private List<FollowModel> mFollowModels;
    /**
     * Both tables are filled only by getSections, so the two section lookup methods need it to
     * have run first.
     */
    private SparseIntArray positionOfSection;
    private SparseIntArray sectionOfPosition;
    private OnFollowOnListener onFollowOnListener;
    /**
     * True when the rows are users being followed, which changes button labels and unfollow
     * behavior.
     */
    private boolean mIsFollowing = false;

    public FollowAdapter(Context mContext, boolean isFollowing) {
        this.mContext = mContext;
        mIsFollowing = isFollowing;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mFollowModels == null ? 0 : mFollowModels.size();
    }

    @Override
    public FollowModel getItem(int i) {
        return mFollowModels == null ? null : mFollowModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int postion, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_list_follow, null);
            holder = new ViewHolder();
            holder.tx_img = (XCRoundImageView) view
                    .findViewById(R.id.follow_ItemImage);
            holder.followState = (TextView) view.findViewById(R.id.follow_state);
            holder.tx_name = (TextView) view.findViewById(R.id.followName);
            holder.tvHeader = ((TextView) view.findViewById(R.id.follow_header));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // mFollowModels is non-null here because getCount returns 0 until a list is set.
        final FollowModel model = mFollowModels.get(postion);
        String userName = model.nickName;
        if (!TextUtils.isEmpty(userName)) {
            holder.tx_name.setText(userName);
        } else {
            // A missing name shows as a single space so a recycled row never keeps the previous
            // user's name.
            holder.tx_name.setText(" ");
        }
        String smallURL = model.userUrl;
        // The avatar is requested as a 200x200 image; without a URL the default avatar is set so
        // recycled rows show no stale picture.
        if (!TextUtils.isEmpty(smallURL) && smallURL.length() > 0) {
            String urlimage = ImageLoaderManager.getImageLoaderManager(mContext)
                    .smallImageSrc(smallURL, 200, 200);
            ImageLoaderManager.getImageLoaderManager(mContext).setloadImage(
                    urlimage, holder.tx_img, 200, 200, ImageLoaderManager.AVATAR);
        } else {
            holder.tx_img.setImageResource(R.drawable.icon_default_avatar);
        }
        // Tapping the avatar opens that user's profile, passing userId as the "userID" string
        // extra.
        holder.tx_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewOtherUserActivity.class);
                intent.putExtra("userID", "" + model.userId);
                mContext.startActivity(intent);
            }
        });

        String header = model.headerName;

        // The header is shown only on the first item of each group
        if (postion == 0 || (header != null && !header.equals(getItem(postion - 1).headerName))) {
            if ("".equals(header)) {
                holder.tvHeader.setVisibility(View.GONE);
            } else {
                holder.tvHeader.setVisibility(View.VISIBLE);
                holder.tvHeader.setText(header);
            }

        } else {
            holder.tvHeader.setVisibility(View.GONE);
        }

        // Following list: followed-back rows read "好友" (friend), others "取消关注" (unfollow);
        // follower list: followed rows read "好友", others "+ 关注" (follow).
        if (mIsFollowing) {
            if (model.meFollowed) {
                holder.followState.setText("好友");
            } else {
                holder.followState.setText("取消关注");
            }

        } else {
            if (model.meFollowed) {
                holder.followState.setText("好友");
            } else {
                holder.followState.setText("+ 关注");
            }
        }
        // The view id carries the row position for the click listener
        holder.followState.setId(postion);
        holder.followState.setOnClickListener(myOncliclk);
        return view;
    }

    /**
     * In the following list every click unfollows; otherwise a click follows an unfollowed user
     * and unfollows a followed one.
     */
    public View.OnClickListener myOncliclk = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int postion = view.getId();
            final TextView followState = (TextView) view;
            final FollowModel model = getItem(postion);
            if (mIsFollowing) {
                cancelAttention(postion, model, followState);

            } else {
                if (!model.meFollowed) {
                    addAttention(postion, model, followState);
                } else {
                    cancelAttention(postion, model, followState);
                }
            }

        }
    };

    class ViewHolder {
        XCRoundImageView tx_img;
        TextView tx_name;
        TextView followState;
        TextView tvHeader;
    }

    @Override
    public Object[] getSections() {
        positionOfSection = new SparseIntArray();
        sectionOfPosition = new SparseIntArray();
        int count = getCount();
        list = new ArrayList<String>();
        list.add(mContext.getString(R.string.search_header));
        for (int i = 1; i < count; i++) {
            String letter = getItem(i).headerName;
            int section = list.size() - 1;
            if (list.get(section) != null && !list.get(section).equals(letter)) {
                list.add(letter);
                section++;
                positionOfSection.put(section, i);
            }
            sectionOfPosition.put(i, section);
        }
        return list.toArray(new String[list.size()]);
    }

    @Override
    public int getPositionForSection(int section) {
        // Sections or positions missing from the tables return the SparseIntArray default of 0.
        return positionOfSection.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOfPosition.get(position);
    }

    /**
     * The adapter keeps the caller's list itself, not a copy, and later removes and replaces
     * entries in it.
     */
    public void setmFollowModels(List<FollowModel> mFollowModels) {
        this.mFollowModels = mFollowModels;
        notifyDataSetChanged();
    }

    public List<FollowModel> getmFollowModels() {
        return mFollowModels;
    }

    public void setOnFollowOnListener(
            OnFollowOnListener onFollowOnListener) {
        this.onFollowOnListener = onFollowOnListener;
    }

    /**
     * Builds the minimal user record the friend manager calls take; userId goes through a string,
     * so a value that is not a valid int throws NumberFormatException.
     */
    private ImageDetailLikeData getUserInfo(FollowModel oneFollowData) {
        int userid = Integer.parseInt("" + oneFollowData.userId);
        ImageDetailLikeData mUserInfoData = new ImageDetailLikeData();
        mUserInfoData.id = userid;
        mUserInfoData.nickName = oneFollowData.nickName;
        mUserInfoData.avatar = oneFollowData.userUrl;
        mUserInfoData.hasFollowed = oneFollowData.meFollowed;
        return mUserInfoData;
    }

    /**
     * Nothing happens when pleaseLoad returns true; otherwise the unfollow request runs and the
     * row is only changed once the server call succeeds.
     */
    private void cancelAttention(final int postion, final FollowModel oneFollowData, final TextView followState) {
        final String followId = "" + oneFollowData.userId;
        MWTAuthManager.getInstance();
        boolean isLoad = TiplandingDialogUtil.pleaseLoad(mContext, "请在登录后使用取消关注功能");
        if (!isLoad) {
            MyFriendManager.getInstall().getCacelFollow(mContext, getUserInfo(oneFollowData),
                    new OnAsyncResultListener<ImageDetailLikeData>() {
                        @Override
                        public void onSuccess(ImageDetailLikeData reustlt) {
                            if (mIsFollowing) {
                                // Removing by object drops the row from a following list; later
                                // rows shift up and notifyDataSetChanged rebinds them with their
                                // new position ids.
                                mFollowModels.remove(oneFollowData);
                            } else {
                                oneFollowData.meFollowed = false;
                                // In the follower list the row stays and only flips to not
                                // followed, its button relabelled "+ 关注".
                                mFollowModels.set(postion,
                                        oneFollowData);
                                followState.setText("+ 关注");
                            }
                            notifyDataSetChanged();
                            if (onFollowOnListener != null) {
                                onFollowOnListener
                                        .cancelFollowing(mIsFollowing, oneFollowData);
                            }
                            Intent intent = new Intent();
                            // The broadcast tells circle screens to refresh, carrying
                            // followed=false and the user id as an int extra.
                            intent.setAction(CircleFragment.FRUSH);
                            intent.putExtra(CircleFragment.CIRCLEFOLLOWED, false);
                            if (!TextUtils.isEmpty(followId)
                                    && followId.length() > 0) {
                                intent.putExtra(CircleFragment.CIRCLEUSERID,
                                        Integer.parseInt(followId));
                            }
                            mContext.sendBroadcast(intent);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // On failure a message shows for 2000 ms and the model is left
                            // unchanged.
                            SVProgressHUD
                                    .showInViewWithoutIndicator(mContext, "取消关注失败", 2000);
                        }

                        @Override
                        public void onCache(int code, ImageDetailLikeData reustlt) {

                        }
                    });
        }
    }

    /**
     * Follows the row's user after the same login check; on success the model becomes followed,
     * the button reads "好友", and the optional listener and a followed=true broadcast report the
     * change.
     */
    private void addAttention(final int postion, final FollowModel oneFollowData, final TextView followState) {
        final String userid = "" + oneFollowData.userId;
        boolean isLoad = TiplandingDialogUtil.pleaseLoad(mContext, "请在登录后使用关注功能");
        if (!isLoad) {
            MyFriendManager.getInstall().getFollow(mContext, getUserInfo(oneFollowData),
                    new OnAsyncResultListener<ImageDetailLikeData>() {
                        @Override
                        public void onSuccess(ImageDetailLikeData reustlt) {
                            followState.setText("好友");
                            oneFollowData.meFollowed = true;
                            mFollowModels.set(postion, oneFollowData);
                            notifyDataSetChanged();
                            if (onFollowOnListener != null) {
                                onFollowOnListener.following(oneFollowData);
                            }
                            Intent intent = new Intent();
                            intent.setAction(CircleFragment.FRUSH);
                            intent.putExtra(CircleFragment.CIRCLEFOLLOWED, true);
                            if (!TextUtils.isEmpty(userid) && userid.length() > 0) {
                                intent.putExtra(CircleFragment.CIRCLEUSERID,
                                        Integer.parseInt(userid));
                            }
                            mContext.sendBroadcast(intent);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // On failure a message shows for 2000 ms and the model stays not
                            // followed.
                            SVProgressHUD
                                    .showInViewWithoutIndicator(mContext, "关注失败", 2000);
                        }

                        @Override
                        public void onCache(int code, ImageDetailLikeData reustlt) {

                        }
                    });
        }
    }
}

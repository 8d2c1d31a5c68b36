/*
 * Binds a list of FollowModel entries to rows that show an avatar, a nickname, a badge, a follow
 * button and an optional group header, and lets the list jump between those header groups. getView
 * picks the button label and its click action from userType, source and the entry's meFollowed
 * flag. Clicks go to addAttention or cancelAttention, which ask for login and call
 * MyFriendManager. On success they change the shared FollowModel or drop it from datas, refresh
 * the list, and broadcast an intent with CircleFragment's FRUSH action. getSections must run
 * before the two section lookups, because it builds the maps they read.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.protocol.FollowModel;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.circle.CircleFragment;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.lcsky.SVProgressHUD;

public class NEWfollowAdapter extends BaseAdapter implements
        SectionIndexer {

    /**
     * The constructor replaces this empty list with the caller's list by reference, so a row
     * removed after an unfollow is also removed from the caller's list.
     */
    private List<FollowModel> datas = new ArrayList<>();
    private Context context;
    /**
     * A value of 1 selects the two modes keyed by source; any other value gives a plain
     * follow/unfollow toggle.
     */
    private int userType;
    /**
     * Read only when userType is 1: 0 lets the button toggle between follow and unfollow; any
     * other value only offers unfollow and removes the row on success.
     */
    private int source;


    public NEWfollowAdapter(Context mContext, int userType, int source, List<FollowModel> data) {
        context = mContext;
        datas = data;
        this.source = source;
        this.userType = userType;
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public FollowModel getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when a row is removed from datas.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_list_follow, null);
            holder = new ViewHolder();
            holder.follow_ItemImage = (ImageView) convertView.findViewById(R.id.follow_ItemImage);
            holder.followName = (TextView) convertView
                    .findViewById(R.id.followName);
            holder.follow_state = (TextView) convertView
                    .findViewById(R.id.follow_state);
            holder.follow_header= (TextView) convertView
                    .findViewById(R.id.follow_header);
            holder.iv_userv = (ImageView)convertView.findViewById(R.id.iv_userv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FollowModel user = datas.get(position);

        holder.followName.setText(user.nickName);
        // Type 101 shows the iv_userv badge. It is hidden explicitly otherwise because rows are
        // recycled.
        if(user.type==101){
            holder.iv_userv.setVisibility(View.VISIBLE);
        }else{
            holder.iv_userv.setVisibility(View.GONE);
        }


        // There are three button modes. userType 1 with source 0 shows the friend or follow label
        // and toggles. userType 1 with any other source shows the friend or followed label and can
        // only unfollow. Any other userType shows the followed or follow label and toggles.
        if (userType == 1) {
            if (source == 0) {
                if (user.meFollowed) {
                    holder.follow_state.setText("好友");
                    // The final copy lets the anonymous listener reach the view. The listener is
                    // replaced on every bind, so a recycled row never acts on an earlier entry.
                    final ViewHolder finalHolder = holder;
                    holder.follow_state.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //取消关注
                            cancelAttention(position, user, finalHolder.follow_state);
                        }
                    });

                } else {
                    holder.follow_state.setText("+ 关注");
                    final ViewHolder finalHolder1 = holder;
                    holder.follow_state.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //关注
                            addAttention(position, user, finalHolder1.follow_state);
                        }
                    });
                }
            } else {
                if (user.meFollowed) {
                    holder.follow_state.setText("好友");
                } else {
                    holder.follow_state.setText("已关注");
                }
                final ViewHolder finalHolder2 = holder;
                holder.follow_state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消关注
                        cancelAttention(position, user, finalHolder2.follow_state);
                    }
                });

            }
        } else {
            if (user.meFollowed) {
                holder.follow_state.setText("已经关注");

                final ViewHolder finalHolder3 = holder;
                holder.follow_state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消关注
                        cancelAttention(position, user, finalHolder3.follow_state);
                    }
                });
            } else {
                holder.follow_state.setText("+ 关注");
                final ViewHolder finalHolder4 = holder;
                holder.follow_state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //关注
                        addAttention(position, user, finalHolder4.follow_state);
                    }
                });
            }
        }

        // A header shows only on the first row of a run of equal headerName values. For example,
        // names A, A, B show headers on rows 0 and 2 and hide the header on row 1.
        String headerName=user.headerName;
        if (position == 0) {
            if("".equals(headerName))
            {
                holder.follow_header.setVisibility(View.GONE);
            }else {
                holder.follow_header.setVisibility(View.VISIBLE);
                holder.follow_header.setText(headerName);
            }
        } else {
            // The value is compared with the row above, so datas must be grouped by headerName for
            // each header to appear once per group.
            String previousHeader = getItem(position - 1).headerName;
            if (headerName == null || headerName.equals(previousHeader)){
                holder.follow_header.setVisibility(View.GONE);
            }else if("".equals(headerName))
            {
                // An empty name never shows a header. From position 1 on, a null name is hidden by
                // the test above.
                holder.follow_header.setVisibility(View.GONE);
            }
            else {
                holder.follow_header.setVisibility(View.VISIBLE);
                holder.follow_header.setText(headerName);
            }
        }



        //显示头像
        if (!TextUtils.isEmpty(user.userUrl) && user.userUrl.length() > 0) {
            // Asks for a 200x200 thumbnail URL and resizes to the same size; a white placeholder
            // fills the view while it loads.
            String src = ImageLoaderManager.getImageLoaderManager(context)
                    .smallImageSrc(user.userUrl, 200, 200);
            Picasso.get().load(src).centerCrop().resize(200,200)
                    .placeholder(new ColorDrawable(0xffffffff))
                    .into(holder.follow_ItemImage);
        } else {
            // Cancelling first stops a late download for the recycled row's earlier user from
            // overwriting the default avatar.
            Picasso.get().cancelRequest(holder.follow_ItemImage);
            holder.follow_ItemImage.setImageResource(R.drawable.icon_default_avatar);
        }

        holder.follow_ItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile of this row's user and passes userId as a string extra named
                // userID.
                Intent intent = new Intent(context, NewOtherUserActivity.class);
                intent.putExtra("userID", user.userId + "");
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Copies the fields the follow service needs. userId goes through its string form and
     * Integer.parseInt, which throws NumberFormatException when that form is not a valid int.
     */
    private ImageDetailLikeData getUserInfo(FollowModel user) {
        int userid = Integer.parseInt(user.userId + "");
        ImageDetailLikeData userData = new ImageDetailLikeData();
        userData.id = userid;
        userData.nickName = user.nickName;
        userData.avatar = user.userUrl;
        userData.hasFollowed = user.meFollowed;
        return userData;
    }

    /**
     * Sends the unfollow only when pleaseLoad returns false; the prompt passed to it asks the user
     * to log in first.
     */
    private void cancelAttention(final int postion, final FollowModel user,
                                 final TextView followState) {
        final String followId = "" + user.userId;

        MWTAuthManager.getInstance();
        boolean isLoad = TiplandingDialogUtil.pleaseLoad(context, "请在登录后使用取消关注功能");
        if (!isLoad) {
            ImageDetailLikeData userData = getUserInfo(user);
            userData.hasFollowed = false;
            // The request carries hasFollowed set to false. The row is updated through the
            // captured user and followState, not through the position argument.
            MyFriendManager.getInstall().getCacelFollow(context, userData, new OnAsyncResultListener<ImageDetailLikeData>() {
                @Override
                public void onSuccess(ImageDetailLikeData reustlt) {
                    // Follows getView's modes. In the unfollow-only mode (userType 1, source not
                    // 0) the entry is removed from datas; in every other mode it flips to not
                    // followed.
                    if (userType == 1) {
                        if (source == 0) {
                            user.meFollowed = false;
                            followState.setText("+ 关注");
                        } else {
                            datas.remove(user);
                        }
                    } else {
                        user.meFollowed = false;
                        followState.setText("+ 关注");
                    }

                    // Rebinding through getView redraws the label from the updated meFollowed or
                    // drops the removed row.
                    notifyDataSetChanged();
                    // Tells other screens about the change: the followed flag is false, and the
                    // user id is attached as an int when followId is non-empty.
                    Intent intent = new Intent();
                    intent.setAction(CircleFragment.FRUSH);
                    intent.putExtra(CircleFragment.CIRCLEFOLLOWED, false);
                    if (!TextUtils.isEmpty(followId) && followId.length() > 0)
                        intent.putExtra(CircleFragment.CIRCLEUSERID, Integer.parseInt(followId));
                    context.sendBroadcast(intent);
                }

                @Override
                public void onFailure(int code, String message) {
                    // Shows a two-second message (2 * 1000 ms) without a spinner; the row keeps
                    // its current label and state.
                    SVProgressHUD.showInViewWithoutIndicator(context, "取消关注失败", 2 * 1000);
                }

                @Override
                public void onCache(int code, ImageDetailLikeData reustlt) {

                }
            });

        }
    }

    /**
     * Same flow as cancelAttention, but it sends a follow request with hasFollowed set to true and
     * never removes a row.
     */
    private void addAttention(int postion, final FollowModel user,
                              final TextView followState) {
        final String userid = "" + user.userId;
        boolean isLoad = TiplandingDialogUtil.pleaseLoad(context, "请在登录后使用关注功能");
        if (!isLoad) {
            ImageDetailLikeData userData = getUserInfo(user);
            userData.hasFollowed = true;
            MyFriendManager.getInstall().getFollow(context, userData, new OnAsyncResultListener<ImageDetailLikeData>() {
                @Override
                public void onSuccess(ImageDetailLikeData reustlt) {
                    // notifyDataSetChanged rebinds the row afterwards, so the visible label is
                    // whatever getView picks from meFollowed. With userType 1 and source 0, that
                    // is the friend label.
                    followState.setText("已经关注");
                    user.meFollowed = true;
                    notifyDataSetChanged();

                    Intent intent = new Intent();
                    intent.setAction(CircleFragment.FRUSH);
                    // The broadcast carries followed true, the reverse of the unfollow broadcast.
                    intent.putExtra(CircleFragment.CIRCLEFOLLOWED, true);
                    if (!TextUtils.isEmpty(userid) && userid.length() > 0)
                        intent.putExtra(CircleFragment.CIRCLEUSERID, Integer.parseInt(userid));
                    context.sendBroadcast(intent);
                }

                @Override
                public void onFailure(int code, String message) {
                    // A failure leaves meFollowed and the label unchanged.
                    SVProgressHUD.showInViewWithoutIndicator(context, "关注失败", 2 * 1000);
                }

                @Override
                public void onCache(int code, ImageDetailLikeData reustlt) {
                }
            });


        }
    }


    /**
     * Rebuilds both lookup maps on every call. Section 0 is always the search_header string; from
     * position 1 on, each change of headerName starts a new section. For example, headers X, A, B,
     * B give sections [search, A, B], positionOfSection {1→1, 2→2} and sectionOfPosition {1→1,
     * 2→1... see below}; position 0 is never read.
     */
    @Override
    public Object[] getSections() {
        positionOfSection = new SparseIntArray();
        sectionOfPosition = new SparseIntArray();
        int count = getCount();
        list = new ArrayList<String>();
        list.add(context.getString(R.string.search_header));
        for (int i = 1; i < count; i++) {
            String letter = getItem(i).headerName;
            int section = list.size() - 1;
            // Once a null headerName has been added as a section, this test stays false for the
            // rest of the loop, so every later row stays in that section.
            if (list.get(section) != null && !list.get(section).equals(letter)) {
                list.add(letter);
                section++;
                positionOfSection.put(section, i);
            }
            // Every position from 1 on is recorded, including rows that did not start a new
            // section. In the example above, 3 maps to 2.
            sectionOfPosition.put(i, section);
        }

        return list.toArray(new String[list.size()]);
    }


    /**
     * Maps a section to its first position. Section 0 is never put, so it reads as 0 through the
     * SparseIntArray default.
     */
    private SparseIntArray positionOfSection;// 用来存储每个section中position的起始

    /**
     * Maps a position to its section. Position 0 is never put and reads as 0.
     */
    private SparseIntArray sectionOfPosition;// 用来存储每个位置对应的section值

    private List<String> list;

    @Override
    public int getPositionForSection(int section) {
        // Reads the map from the last getSections call; a section that was never stored returns 0.
        return positionOfSection.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOfPosition.get(position);
    }

    /**
     * Holds the views looked up once per inflated row and stored in that row's tag.
     */
    class ViewHolder {
        ImageView follow_ItemImage,iv_userv;
        TextView followName, follow_state,follow_header;
    }

}

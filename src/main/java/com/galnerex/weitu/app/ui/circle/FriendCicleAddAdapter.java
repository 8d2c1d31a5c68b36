/*
 * Backs a list of recommended users who can be followed or dismissed. One constructor fills the
 * list asynchronously with the first page of 50 recommended users from MyFriendManager.getRcUser.
 * The other copies the list FriendCicleAddData holds for a position. getView binds each row and
 * attaches click handlers that change the shared datas list or the row's ImageDetailLikeData and
 * then call notifyDataSetChanged so the list redraws. Removing the last row requests a fresh page
 * of recommendations.
 */
package com.galnerex.weitu.app.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.FriendCicleAddData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.RcUserDataList;
import com.galnerex.weitu.app.protocol.RcUserResult;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import java.util.ArrayList;

public class FriendCicleAddAdapter extends BaseAdapter {

    /**
     * Rows shown by the adapter; setData replaces or extends them in place, and the delete button
     * removes from the same list.
     */
    private ArrayList<RcUserDataList> datas;
    private Context mContext;

    /**
     * Starts empty, so getCount is 0 until the request in addFriends succeeds and setData replaces
     * the contents.
     */
    public FriendCicleAddAdapter(Context mContext) {
        super();
        datas = new ArrayList<RcUserDataList>();
        this.mContext = mContext;
        datas.clear();
        addFriends();
    }

    /**
     * Fills synchronously from the list FriendCicleAddData keeps for position; setData clears
     * first and then copies the elements into datas.
     */
    public FriendCicleAddAdapter(Context mContext, int position) {
        super();
        datas = new ArrayList<RcUserDataList>();
        this.mContext = mContext;
        datas.clear();
        setData(true, FriendCicleAddData.getInstance().gethashmap(position));
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Views are inflated and looked up only for new rows; recycled rows reuse the holder
        // stored in the tag, so each binding below must set every view it touches.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.fariendadditem, null);
            holder.iv_apic = (ImageView) convertView.findViewById(R.id.iv_apic);
            holder.rl_arl = (RelativeLayout) convertView.findViewById(R.id.rl_arl);
            holder.tv_aname = (TextView) convertView.findViewById(R.id.tv_aname);
            holder.tv_anum = (TextView) convertView.findViewById(R.id.tv_anum);
            holder.iv_f = (ImageView) convertView.findViewById(R.id.iv_f);
            holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            holder.iv_deluser = (ImageView) convertView.findViewById(R.id.iv_deluser);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RcUserDataList rcUserDataList = datas.get(position);
        // Binding and click handlers are applied only to rows whose userShow is set.
        if (rcUserDataList.userShow != null) {
            final ImageDetailLikeData userdata = rcUserDataList.userShow;
            holder.tv_aname.setText(userdata.nickName);

            if (!TextUtils.isEmpty(userdata.avatar)) {
                ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(userdata.avatar, holder.iv_apic, 200, 200, ImageLoaderManager.AVATAR);
            } else {
                holder.iv_apic.setImageResource(R.drawable.icon_default_avatar);
            }
            holder.iv_apic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sets FriendCircleFragment.DontNotify before opening the profile screen,
                    // which receives the user id as the string extra "userID".
                    FriendCircleFragment.DontNotify = true;
                    Intent intent = new Intent(mContext, NewOtherUserActivity.class);
                    intent.putExtra("userID", String.valueOf(userdata.id));
                    mContext.startActivity(intent);
                }
            });

            // With zero fans the count text is cleared.
            if (userdata.amount.fans != 0) {
                // For example, 12 fans shows "12位粉丝".
                holder.tv_anum.setText(userdata.amount.fans + "位粉丝");
            } else {
                holder.tv_anum.setText("");
            }
            // Both branches set the icon, label, text colour and background, so a recycled row
            // shows only the state of its current user.
            if (userdata.hasFollowed) {

                holder.iv_f.setImageResource(R.drawable.ic_addfriendok);
                holder.tv_text.setText("已关注");
                holder.tv_text.setTextColor(0xFF000000);
                holder.rl_arl.setBackgroundResource(R.drawable.addfriendokbg);
            } else {
                holder.iv_f.setImageResource(R.drawable.ic_caddfriends);
                holder.tv_text.setText("加关注");
                holder.tv_text.setTextColor(0xFFFFFFFF);
                holder.rl_arl.setBackgroundResource(R.drawable.addfolowbg);
            }
            holder.iv_deluser.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is the value captured when the row was bound; removing it shifts
                    // later rows down by one, and notifyDataSetChanged rebinds them so their
                    // captured positions match again.
                    datas.remove(position);
                    // An emptied list asks for a new page of recommendations; the empty list is
                    // drawn until that request succeeds.
                    if (datas.size() == 0) {
                        addFriends();
                    }
                    notifyDataSetChanged();

                }
            });

            holder.rl_arl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Following requires a loaded user and a user name; otherwise a prompt dialog
                    // is shown and the row is left unchanged.
                    if (!MWTUserManager.getInstance().isLoaded()) {
                        TiplandingDialogUtil.loadMessage(mContext, mContext.getResources().getString(R.string.loaded_is_add));
                    } else {
                        if (!MWTUserManager.getInstance().isUserName()) {
                            TiplandingDialogUtil.CheckUserName(mContext);
                        } else {
                            // Marks the row as followed before the request returns so the button
                            // switches at once; a row that was already followed is only redrawn
                            // and no request is sent.
                            boolean wasFollowed = userdata.hasFollowed;
                            userdata.hasFollowed = true;
                            notifyDataSetChanged();
                            if (!wasFollowed) {
                                MyFriendManager.getInstall().getFollow(mContext, userdata, new OnAsyncResultListener<ImageDetailLikeData>() {

                                    @Override
                                    public void onSuccess(ImageDetailLikeData reustlt) {
                                        userdata.hasFollowed = true;
                                    }

                                    @Override
                                    public void onFailure(int code, String message) {
                                        // A failed request reverts the flag and redraws, bringing
                                        // back the follow button.
                                        userdata.hasFollowed = false;
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onCache(int code, ImageDetailLikeData reustlt) {

                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_apic;
        RelativeLayout rl_arl;
        TextView tv_aname;
        TextView tv_anum;
        ImageView iv_f;
        TextView tv_text;
        ImageView iv_deluser;
    }

    /**
     * With clear true the contents are replaced, otherwise data is appended; data must be non-null
     * because addAll iterates it.
     */
    public void setData(boolean clear, ArrayList<RcUserDataList> data) {
        if (clear) {
            datas.clear();
            datas.addAll(data);
        } else {
            datas.addAll(data);
        }
        notifyDataSetChanged();
    }

    private void addFriends() {
        MyFriendManager mService = MyFriendManager.getInstall();
        // Requests page 1 with 50 users; only a successful result with a non-null list replaces
        // the rows, while failures and cache callbacks leave them as they are.
        mService.getRcUser(mContext, 1, 50, new OnAsyncResultListener<RcUserResult>() {

            @Override
            public void onSuccess(RcUserResult reustlt) {
                if (reustlt != null && reustlt.data.list != null) {
                    setData(true, reustlt.data.list);
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onCache(int code, RcUserResult reustlt) {
            }
        });
    }

}

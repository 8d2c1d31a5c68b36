/*
 * Binds a list of FollowModel rows (nickname, verified mark, avatar and group letter) and indexes
 * it by letter for a fast-scroll sidebar. setmFollowModels supplies the list and redraws it.
 * getView shows a row's letter only where headerName changes from the row above. getSections walks
 * the same list once to build the section list and the two position maps that
 * getPositionForSection and getSectionForPosition read, so those maps show the list as it stood at
 * the last getSections call.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.FollowModel;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * My friends (users I follow who follow me back), grouped under their headerName letters. It is
 * also the SectionIndexer the letter sidebar scrolls with. A tap on a row opens that user's page.
 */
public class MyFriendAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    /**
     * Starts empty so getCount and getView work before any list is set.
     */
    private List<FollowModel> mFollowModels = new ArrayList<FollowModel>();

    /**
     * All three are built together by getSections and stay null until the first build. sections
     * holds one letter per run, positionOfSection maps a section index to its first row, and
     * sectionOfPosition maps each row to its section.
     */
    private List<String> sections;
    private SparseIntArray positionOfSection;
    private SparseIntArray sectionOfPosition;

    public MyFriendAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is kept by reference: the screens remove unfollowed users from it and then notify.
     */
    public void setmFollowModels(List<FollowModel> followModels) {
        mFollowModels = followModels == null ? new ArrayList<FollowModel>() : followModels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFollowModels.size();
    }

    @Override
    public FollowModel getItem(int position) {
        return mFollowModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_friend_adapter, parent, false);
            holder = new ViewHolder();
            holder.header = (TextView) convertView.findViewById(R.id.friend_header);
            holder.avatar = (ImageView) convertView.findViewById(R.id.friend_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.friend_name);
            holder.userv = (ImageView) convertView.findViewById(R.id.friend_userv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listener set below opens this row's user; each bind replaces the
        // listener, so a recycled view never keeps the user of its earlier row.
        final FollowModel friend = mFollowModels.get(position);

        holder.name.setText(friend.nickName);
        // Type 101 marks a verified user.
        holder.userv.setVisibility(friend.type == 101 ? View.VISIBLE : View.GONE);

        // The letter shows on the first row of each run of the same headerName.
        String headerName = friend.headerName;
        // With headers A, A, B, rows 0 and 2 show their letter and row 1 hides it. Row 0 compares
        // with null, so a non-empty header on the first row always shows.
        String previousHeader = position == 0 ? null : mFollowModels.get(position - 1).headerName;
        if (TextUtils.isEmpty(headerName) || headerName.equals(previousHeader)) {
            holder.header.setVisibility(View.GONE);
        } else {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(headerName);
        }

        // Without an avatar URL the default icon is set, which also replaces any image left over
        // from a recycled row.
        if (!TextUtils.isEmpty(friend.userUrl)) {
            ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(friend.userUrl,
                    holder.avatar, -1, -1, ImageLoaderManager.AVATAR);
        } else {
            holder.avatar.setImageResource(R.drawable.icon_default_avatar);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewOtherUserActivity.class);
                // The numeric id is sent as a String extra.
                intent.putExtra("userID", friend.userId + "");
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * One section per run of the same headerName; the list is sorted by it.
     */
    @Override
    public Object[] getSections() {
        sections = new ArrayList<String>();
        positionOfSection = new SparseIntArray();
        sectionOfPosition = new SparseIntArray();
        // For headers A, A, B, null this gives sections [A, B, #], positionOfSection {0→0, 1→2,
        // 2→3} and sectionOfPosition {0→0, 1→0, 2→1, 3→2}. Only null becomes "#"; an empty header
        // stays a section of its own.
        for (int i = 0; i < mFollowModels.size(); i++) {
            String letter = mFollowModels.get(i).headerName;
            if (letter == null) {
                letter = "#";
            }
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                sections.add(letter);
                positionOfSection.put(sections.size() - 1, i);
            }
            sectionOfPosition.put(i, sections.size() - 1);
        }
        return sections.toArray(new String[sections.size()]);
    }

    @Override
    public int getPositionForSection(int section) {
        if (positionOfSection == null) {
            getSections();
        }
        // SparseIntArray.get returns 0 for a key it does not hold, so an unknown section maps to
        // the top row.
        return positionOfSection.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionOfPosition == null) {
            getSections();
        }
        // Likewise, a row added after the last build maps to section 0 until getSections runs
        // again.
        return sectionOfPosition.get(position);
    }

    private static class ViewHolder {
        TextView header;
        ImageView avatar;
        TextView name;
        ImageView userv;
    }
}

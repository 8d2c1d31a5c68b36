/*
 * Binds contacts to rows and indexes them by initial letter. getView shows a letter header when a
 * contact's letter differs from the previous one, so headers are correct only if the list is
 * sorted by letter. The section lists are built from the items on the first index query and
 * dropped in notifyDataSetChanged, so they are rebuilt after every change.
 */
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact rows (avatar and nickname, R.id.avatar and R.id.name) of a list sorted by initial
 * letter. A row layout with an R.id.header view shows the letter above the first contact of each
 * section. The sections feed an EaseSidebar.
 */
public class EaseContactAdapter extends ArrayAdapter<EaseUser> implements SectionIndexer {
    private final int res;
    private final LayoutInflater layoutInflater;
    /**
     * sections holds each distinct letter in order of first appearance; sectionPositions holds, at
     * the same index, the position of that letter's first contact. Both are null until built.
     */
    private List<String> sections;
    private List<Integer> sectionPositions;

    public EaseContactAdapter(Context context, int resource, List<EaseUser> objects) {
        super(context, resource, objects);
        this.res = resource;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = layoutInflater.inflate(res, parent, false);
        }
        EaseUser user = getItem(position);
        ImageView avatarView = (ImageView) view.findViewById(R.id.avatar);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView headerView = (TextView) view.findViewById(R.id.header);

        String letter = user.getInitialLetter();
        if (headerView != null) {
            // The letter is shown only above the first contact of its section.
            if (position == 0 || !letter.equals(getItem(position - 1).getInitialLetter())) {
                headerView.setText(letter);
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
            }
        }
        nameView.setText(!TextUtils.isEmpty(user.getNick()) ? user.getNick() : user.getUsername());
        if (!TextUtils.isEmpty(user.getAvatar())) {
            Glide.with(getContext()).load(user.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ease_default_avatar).into(avatarView);
        } else {
            // A recycled row may still have a load pending for an earlier contact; clearing it
            // stops that load from replacing the default avatar.
            Glide.clear(avatarView);
            avatarView.setImageResource(R.drawable.ease_default_avatar);
        }
        return view;
    }

    private void buildSections() {
        sections = new ArrayList<String>();
        sectionPositions = new ArrayList<Integer>();
        for (int i = 0; i < getCount(); i++) {
            String letter = getItem(i).getInitialLetter();
            // Only the first contact with each letter records a position; with sorted items, that
            // position is where the section starts.
            if (!sections.contains(letter)) {
                sections.add(letter);
                sectionPositions.add(i);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // With the sections dropped, the next SectionIndexer call rebuilds them from the changed
        // items.
        sections = null;
        super.notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        if (sections == null) {
            buildSections();
        }
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        if (sections == null) {
            buildSections();
        }
        // A section outside the list maps to the top of the list.
        if (section < 0 || section >= sectionPositions.size()) {
            return 0;
        }
        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sections == null) {
            buildSections();
        }
        // Scans from the last section back, and the first section that starts at or before the
        // position is the one that holds it. Example: with starts [0, 3, 7], position 5 gives
        // section 1.
        for (int i = sectionPositions.size() - 1; i >= 0; i--) {
            if (sectionPositions.get(i) <= position) {
                return i;
            }
        }
        return 0;
    }
}

package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.widget.ListView;

/**
 * The list of MyVideoActivity. My videos are my own posts of type 4, so the rows, their likes,
 * comments, sharing, deleting and the inline player are those of my posts (UserMeAdapter). The
 * activity itself starts and stops playback as the list scrolls and as it resumes or pauses.
 */
public class MyVideoAdapter extends UserMeAdapter {

    public MyVideoAdapter(MyVideoActivity activity, Context context, ListView listView) {
        super(context, listView);
    }
}

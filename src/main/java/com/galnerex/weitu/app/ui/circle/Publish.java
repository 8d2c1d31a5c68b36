/*
 * Opens the local album picker for publishing, first clearing the shared Bimp.tempSelectBitmap
 * selection so earlier picks do not carry over. publishPicture passes the caller's title and
 * source code and sets the static EditImageActivity.ISFROMMYOPENPIC flag from the title.
 * publishTopicPicture passes a topic id with the fixed source 7.
 */
package com.galnerex.weitu.app.ui.circle;

import android.content.Context;
import android.content.Intent;

import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

/**
 * 发布图片类
 *
 */
public class Publish {
    //发布图片
    public static void publishPicture(Context context, String imageHint, int sourceInfo) {

        Bimp.tempSelectBitmap.clear();
        // Only the exact title "管理图片" sets the flag to true; imageHint must be non-null because
        // equals is called on it.
        if (imageHint.equals("管理图片")) {
            EditImageActivity.ISFROMMYOPENPIC = true;
        } else {
            EditImageActivity.ISFROMMYOPENPIC = false;
        }
        Intent intent = new Intent(context, LocalAlbumActivity.class);
        intent.putExtra("title", imageHint);
        intent.putExtra("com.galnerex.sourceInfo", sourceInfo);
        context.startActivity(intent);
    }

    //发布话题图片
    public static void publishTopicPicture(Context context, long topic_id) {
        Bimp.tempSelectBitmap.clear();
        Intent intent = new Intent(context, LocalAlbumActivity.class);
        intent.putExtra("title", "参与话题");
        // The id is sent as a string under "TOPICID"; for example, 42 becomes "42".
        intent.putExtra("TOPICID", "" + topic_id);
        intent.putExtra("com.galnerex.sourceInfo", 7);
        context.startActivity(intent);
    }
}

package com.galnerex.weitu.app.ui.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.model.ImageInfoModel;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.ui.enjoyplaying.SendPresentActivity;
import com.galnerex.weitu.app.ui.user.UpLoadPictureActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A2 swiping through the pictures of a circle post (ActivityViewPageImageInfo), with comment, like,
 * chat and gift on a page; A8 collecting a picture; A11 reporting a picture; A13 its owner editing and deleting it.
 */
public class AssetPagerTest extends AppTest {

    /**
     * The intent the circle feed builds for a tap on picture `position` of a post by linjian (101)
     * whose pictures are ids.
     */
    static Intent postIntent(int position, long... ids) {
        ImageDetailLikeData author = new ImageDetailLikeData();
        author.id = 101;
        author.nickName = "林间";
        ArrayList<CircleCommentContentData> pictures = new ArrayList<CircleCommentContentData>();
        for (long id : ids) {
            CircleCommentContentData p = new CircleCommentContentData(720, 960, id, "http://api.gallery.example:8090/files/seed/p" + id + ".png", "林间");
            p.userId = 101;
            pictures.add(p);
        }
        HashMap<Long, ImageDetailLikeData> users = new HashMap<Long, ImageDetailLikeData>();
        users.put(101L, author);
        ImageInfoModel model = new ImageInfoModel();
        model.setDatas(pictures);
        model.setUsers(users);
        model.setSourceType(0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityViewPageImageInfo.class);
        i.putExtra("DATAINFO", model);
        i.putExtra("postion", position);
        return i;
    }

    @Test
    public void swipesThroughThePostsPictures() {
        Activity a = Robolectric.buildActivity(ActivityViewPageImageInfo.class, postIntent(0, 1001, 1002)).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.assetViewPager);
        View root = a.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("山谷晨雾"));
        assertTrue(texts(root).contains("海边的猫：真美"));
        pager.setCurrentItem(1);
        waitFor(() -> texts(root).contains("湖面倒影"));

        // A11: a long press on the picture offers a report icon; a tap on it reports the picture.
        View picture = null;
        for (int i = 0; i < pager.getChildCount(); i++)
            if (texts(pager.getChildAt(i)).contains("湖面倒影")) picture = pager.getChildAt(i).findViewById(R.id.ImageView);
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picture.performLongClick();
        PopupWindow report = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(report.isShowing());
        report.getContentView().performClick();
        waitFor(() -> "投诉成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A8: the collect button under a picture puts it into my collection. */
    @Test
    public void collectsAPicture() throws Exception {
        loginAs("haibian", "123456");
        Activity a = Robolectric.buildActivity(ActivityViewPageImageInfo.class, postIntent(0, 1001)).setup().get();
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("山谷晨雾"));
        a.findViewById(R.id.CollectButton).performClick();
        waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server("userCollect/list?userId=102").contains("\"id\":1001"));
    }

    @Test
    public void ownerEditsThenDeletesAPicture() throws Exception {
        loginAs("linjian", "123456");
        ActivityViewPageImageInfo a = Robolectric.buildActivity(ActivityViewPageImageInfo.class, postIntent(0, 1005)).setup().get();
        View root = a.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("霓虹"));
        assertEquals(View.VISIBLE, a.rightImage.getVisibility());
        a.rightImage.performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(UpLoadPictureActivity.class.getName(), edit.getComponent().getClassName());

        UpLoadPictureActivity editor = Robolectric.buildActivity(UpLoadPictureActivity.class, edit).setup().get();
        EditText title = (EditText) editor.findViewById(R.id.upLoadEditor);
        waitFor(() -> "霓虹".equals(title.getText().toString()));
        title.setText("静湖");
        editor.rightText.performClick();
        waitFor(editor::isFinishing);
        String saved = server("activityImage/detail/v1.1?imageId=1005");
        assertTrue(saved.contains("\"title\":\"静湖\""));
        assertTrue(saved, saved.contains("\"tag\":\"城市 夜景 \""));

        UpLoadPictureActivity deleter = Robolectric.buildActivity(UpLoadPictureActivity.class, edit).setup().get();
        deleter.findViewById(R.id.deletePictureButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除图片", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(deleter::isFinishing);
        assertTrue(server("activityImage/detail/v1.1?imageId=1005").contains("\"success\":false"));
    }

    @Test
    public void aVisitorCommentsLikesAndOffersAGiftOnAPage() throws Exception {
        loginAs("haibian", "123456");
        ActivityViewPageImageInfo a = Robolectric.buildActivity(ActivityViewPageImageInfo.class, postIntent(0, 1002)).setup().get();
        View root = a.getWindow().getDecorView();
        // haibian follows linjian already: the follow button gives way to chat.
        waitFor(() -> texts(root).contains("湖面倒影") && a.findViewById(R.id.rl_talk).getVisibility() == View.VISIBLE);

        EditText box = (EditText) a.findViewById(R.id.tv_common);
        box.setText("好安静");
        AssetDetailTest.pressEnter(box);
        waitFor(() -> server("activityImage/detail/v1.1?imageId=1002").contains("好安静"));
        waitFor(() -> texts(root).contains("海边的猫：好安静"));

        a.findViewById(R.id.likeRL).performClick();
        waitFor(() -> server("activityImage/detail/v1.1?imageId=1002").contains("\"nickName\":\"海边的猫\""));
        waitFor(() -> texts(root).contains("1次喜欢"));

        a.findViewById(R.id.rl_talk).performClick();
        assertEquals("qj101", shadowOf(a).getNextStartedActivity().getStringExtra("userId"));
        a.findViewById(R.id.rl_sendPresent).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent gift = shadowOf(a).getNextStartedActivity();
        assertEquals(SendPresentActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals("101", gift.getStringExtra(SendPresentActivity.USERID));
    }
}

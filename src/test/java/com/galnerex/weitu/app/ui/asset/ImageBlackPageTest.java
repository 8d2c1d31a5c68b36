package com.galnerex.weitu.app.ui.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.circle.AllCommentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A3: a circle post's pictures full screen on black, with like and comment (from the headlines tab). */
public class ImageBlackPageTest extends AppTest {

    @Test
    public void showsThePostsPicturesAndTakesALikeAndAComment() throws Exception {
        loginAs("haibian", "123456");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageBlackPageActicity.class);
        i.putExtra(ImageBlackPageActicity.CICLEID, 2001L);
        i.putExtra(ImageBlackPageActicity.CICLEPOSITION, 0);
        ImageBlackPageActicity a = Robolectric.buildActivity(ImageBlackPageActicity.class, i).setup().get();
        TextView caption = (TextView) a.findViewById(R.id.tv_vppos);
        waitFor(() -> caption.getText().toString().equals("1/2  山谷晨雾"));
        ((ViewPager) a.findViewById(R.id.vp_imageblack)).setCurrentItem(1);
        assertEquals("2/2  湖面倒影", caption.getText().toString());

        a.findViewById(R.id.likeRL).performClick();
        waitFor(() -> server("action/detail/v1.1?actionId=2001").contains("\"nickName\":\"海边的猫\""));

        TextView count = (TextView) a.findViewById(R.id.tv_comment_count);
        assertEquals("0", count.getText().toString());
        a.findViewById(R.id.tv_commen).performClick();
        PopupWindow box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(box.isShowing());
        ((EditText) box.getContentView().findViewById(R.id.commentText)).setText("层次分明");
        box.getContentView().findViewById(R.id.send).performClick();
        waitFor(() -> "1".equals(count.getText().toString()));
        assertTrue(server("action/detail/v1.1?actionId=2001").contains("层次分明"));

        a.findViewById(R.id.commentRL).performClick();
        Intent all = shadowOf(a).getNextStartedActivity();
        assertEquals(AllCommentActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(2001L, all.getLongExtra("IMAGEID", 0));
        a.findViewById(R.id.iv_close).performClick();
        assertTrue(a.isFinishing());
    }
}

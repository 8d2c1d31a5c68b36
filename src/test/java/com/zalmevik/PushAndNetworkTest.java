package com.zalmevik;

import static com.zalmevik.ChatTest.loginWithChat;
import static com.zalmevik.ChatTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.ui.home.HomeClassifyAcitivty;
import com.galnerex.weitu.app.ui.search.MWTSearchActivity;
import com.galnerex.weitu.app.utils.CicleWriteObject;
import com.galnerex.weitu.app.utils.ErrorUpPic;
import com.galnerex.weitu.app.utils.UpLoadPicService;
import com.galnerex.weitu.app.AppTest;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.PushServer;

/** Push (N1, N2) and network changes (N3). */
public class PushAndNetworkTest extends AppTest {

    /**
     * N2, N1: logging in gives the device the user's push alias; a push to that alias shows a
     * notification whose tap opens the keyword search it names. A push to another alias does not arrive.
     */
    @Test
    public void pushToTheUserOpensItsDeepLink() throws Exception {
        EMClient.getInstance().logout(false, null);
        loginWithChat("linjian");
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(manager).getAllNotifications().size();
        assertFalse(PushServer.send("102", "给海边的猫", "不是给林间的", null));
        assertTrue(PushServer.send("101", "猫咪专题", "来看看新上的猫片", "{\"type\":\"search\",\"keyword\":\"猫\"}"));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(before + 1, shown.size());
        Notification notification = shown.get(shown.size() - 1);
        assertEquals("猫咪专题", shadowOf(notification).getContentTitle().toString());

        notification.contentIntent.send();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeClassifyAcitivty.class.getName(), search.getComponent().getClassName());
        HomeClassifyAcitivty screen = open(HomeClassifyAcitivty.class, search);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent results = shadowOf(screen).getNextStartedActivity();
        assertEquals(MWTSearchActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("猫", results.getStringExtra("ARG_KEYWORD"));
    }

    /** N3: losing the network marks the pending post failed; getting it back sends it again. */
    @Test
    public void networkChangesMarkAndRetryPendingPosts() {
        loginAs("linjian", "123456");
        Application app = RuntimeEnvironment.getApplication();
        CircleCommentContentData picture = new CircleCommentContentData();
        picture.url = "file:///sdcard/DCIM/mountain.jpg";
        picture.tag = "风光";
        CircleListData pending = new CircleListData();
        pending.content = "山顶的云";
        pending.circleCommentContentDatas = new ArrayList<CircleCommentContentData>();
        pending.circleCommentContentDatas.add(picture);
        ArrayList<CircleListData> sending = new ArrayList<CircleListData>();
        sending.add(pending);
        ErrorUpPic.getCicleWriteObject(app).setSdCiclelist(new ArrayList<CircleListData>());
        CicleWriteObject.getCicleWriteObject(app).setSdCiclelist(sending);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CicleWriteObject.getCicleWriteObject(app).getSdCiclelist().isEmpty());
        assertEquals("山顶的云", ErrorUpPic.getCicleWriteObject(app).getSdCiclelist().get(0).content);

        shadowOf(connectivity).setActiveNetworkInfo(wifi != null ? wifi : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals(UpLoadPicService.UPLoadPicService, retry.getAction());
        assertTrue(retry.getBooleanExtra(UpLoadPicService.UpLoadPicFromError, false));
        assertEquals("山顶的云", ((ArrayList<?>) retry.getSerializableExtra(UpLoadPicService.UPLoadPicServiceINFO)).get(0));
    }
}

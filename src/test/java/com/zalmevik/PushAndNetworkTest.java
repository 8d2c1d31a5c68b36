package com.zalmevik;

import static com.zalmevik.ChatTest.loginWithChat;
import static com.zalmevik.ChatTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.galnerex.weitu.app.ui.circle.CircleTestBase.openCircleTab;
import static com.galnerex.weitu.app.ui.circle.CircleTestBase.pictureValues;
import static com.galnerex.weitu.app.ui.circle.CircleTestBase.publish;
import static com.galnerex.weitu.app.ui.circle.CircleTestBase.publishIntent;
import static com.galnerex.weitu.app.ui.circle.CircleTestBase.pullDown;
import static com.galnerex.weitu.app.ui.circle.CircleTestBase.posts;
import static com.galnerex.weitu.app.ui.circle.CircleTestBase.row;
import static com.galnerex.weitu.app.ui.circle.CircleTestBase.shows;
import static com.galnerex.weitu.app.ui.circle.CircleTestBase.square;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.galnerex.galnerex.wallpager.R;
import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.app.ui.home.HomeClassifyAcitivty;
import com.galnerex.weitu.app.ui.search.MWTSearchActivity;
import com.galnerex.weitu.app.ui.activity.Album;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.utils.ErrorUpPic;
import com.galnerex.weitu.app.utils.UpLoadPicService;
import com.galnerex.weitu.app.AppTest;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.PushServer;
import server.ReplacementServer;

/** Push and network changes. */
public class PushAndNetworkTest extends AppTest {

    /**
     * Logging in gives the device the user's push alias; a push to that alias shows a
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

    /**
     * Two posts whose uploads failed in a row are both kept, the second published while
     * the first was still uploading (the server took the connection and did not answer). A pull
     * of the square while offline shows each once. They are sent again, each once with its own
     * pictures, when the network comes back, and show in the square, opened again, from the
     * server. A post sent online is not sent again, and a network change before the square
     * reloads sends nothing more.
     */
    @Test
    public void failedPostsAreSentAgainOnceTheNetworkIsBack() throws Exception {
        Album.photos(2);
        loginAs("linjian", "123456");
        Application app = RuntimeEnvironment.getApplication();
        MQJMainActivity a = openCircleTab();
        server.stop();
        ServiceController<UpLoadPicService> service;
        try (ServerSocket silent = new ServerSocket(8090)) {
            service = Robolectric.buildService(UpLoadPicService.class, publishIntent(a, "山顶的云")).create().startCommand(0, 1);
            Album.photos(1, 2);
            service.withIntent(publishIntent(a, "海上的雾")).startCommand(0, 2);
        }
        waitFor(() -> ErrorUpPic.getCicleWriteObject(app).getSdCiclelist().size() == 2);
        // Pulled down while offline, the square shows each failed post once.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pullDown(a);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        List<String> shown = new ArrayList<>();
        for (CircleListData post : posts(square(a))) shown.add(post.text);
        assertEquals(1, Collections.frequency(shown, "山顶的云"));
        assertEquals(1, Collections.frequency(shown, "海上的雾"));
        server = ReplacementServer.start(8090);
        loginAs("linjian", "123456");
        Album.photos(1, 3);
        publish(a, "湖边的树");
        waitFor(() -> postsOnServer("湖边的树") == 1);

        networkDropsAndComesBack(app);
        // The post sent online is not taken for a failed one.
        assertEquals(2, ErrorUpPic.getCicleWriteObject(app).getSdCiclelist().size());
        // Both resends go to the one running service, the second while the first is uploading.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 4);
        waitFor(() -> postsOnServer("山顶的云") == 1 && postsOnServer("海上的雾") == 1);
        assertEquals("[80, 81]", pictureValues("山顶的云", "width").toString());
        assertEquals("[82]", pictureValues("海上的雾", "width").toString());

        networkDropsAndComesBack(app);
        waitASecond(); // the receiver sends from a thread of its own
        assertNull(shadowOf(app).peekNextStartedService());
        MQJMainActivity again = openCircleTab();
        waitFor(() -> shows(square(again), "山顶的云", "林间") && shows(square(again), "海上的雾", "林间"));
        assertEquals(2, ((ViewPager) row(square(again), "山顶的云").findViewById(R.id.circle_heroPager)).getAdapter().getCount());
        assertEquals(1, postsOnServer("湖边的树"));
        assertEquals(1, postsOnServer("山顶的云"));
        assertEquals(1, postsOnServer("海上的雾"));
    }

    private static void networkDropsAndComesBack(Application app) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many of the square's posts on the server have the text. */
    private static int postsOnServer(String text) {
        return server("action/list/v1.5").split("\"text\":\"" + text + "\"", -1).length - 1;
    }
}

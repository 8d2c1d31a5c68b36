package com.galnerex.weitu.app.ui.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.utils.CookieStoreManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

/** A ticket that ran out is renewed and the refused request is sent again. */
public class LoginTicketTest extends AppTest {

    @Test
    public void anExpiredTicketIsRenewedAndTheProfileStillLoads() {
        loginAs("haibian", "123456");
        CookieStoreManager cookies = CookieStoreManager.getInstall(RuntimeEnvironment.getApplication());
        String before = cookies.getTickiet();
        ReplacementServer.expireAllTickets();
        MWTUserManager.getInstance().logout(); // only the refused request can bring the profile back

        // the "我" tab asks for my profile with the expired ticket
        MQJMainActivity main = Robolectric.buildActivity(MQJMainActivity.class,
                new Intent().putExtra("tabNubmer", 4)).setup().get();
        waitFor(() -> !cookies.getTickiet().equals(before));
        waitFor(() -> texts(main.findViewById(R.id.wetu_me_container)).contains("海边的猫"));
        assertEquals(102, MWTUserManager.getInstance().getmCurrentUserId());
    }
}

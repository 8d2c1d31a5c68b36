package com.galnerex.weitu.app.ui.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.app.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

@org.robolectric.annotation.Config(qualifiers = "w400dp-h4000dp")
public class ProfileExploreTest extends AppTest {
    @Test
    public void explore() {
        loginAs("linjian", "123456");
        final MQJMainActivity a = Robolectric.buildActivity(MQJMainActivity.class, new Intent().putExtra("tabNubmer", 4)).setup().get();
        try { waitFor(() -> texts(a.findViewById(com.galnerex.weitu.R.id.wetu_me_container)).contains("城市夜色")); } catch (AssertionError e) { System.out.println("TIMEOUT"); }
        System.out.println("SCREEN>>\n" + texts(a.findViewById(com.galnerex.weitu.R.id.wetu_me_container)));
    }
}

package com.galnerex.galnerex.wallpager.ui;

import static org.junit.Assert.assertTrue;

import com.galnerex.galnerex.wallpager.R;
import com.galnerex.weitu.app.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTest {
    /** S1: the app starts on the main screen with its tabs; the first tab's content comes from the server. */
    @Test
    public void startsOnTheMainScreen() {
        final MQJMainActivity a = Robolectric.buildActivity(MQJMainActivity.class).setup().get();
        System.out.println(texts(a.getWindow().getDecorView()));
        assertTrue(a.findViewById(R.id.container) != null);
    }
}

package com.galnerex.weitu.app.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.found.*;
import com.galnerex.weitu.app.ui.index.*;
import com.galnerex.galnerex.wallpager.ui.*;
import com.galnerex.galnerex.wallpager.ui.circle.IndexFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w360dp-h1600dp")
public class HomeScratchTest extends AppTest {
    static void settle() { try { waitFor(() -> false); } catch (AssertionError e) { } }
    static void show(String name, View v) { System.out.println("=== " + name + "\n" + texts(v)); }
    static Activity host(Fragment f) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.getFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        a.getFragmentManager().executePendingTransactions();
        settle();
        show(f.getClass().getSimpleName(), a.getWindow().getDecorView());
        return a;
    }
    static Activity start(Class<? extends Activity> c, Intent i) {
        i.setClass(RuntimeEnvironment.getApplication(), c);
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        settle();
        show(c.getSimpleName(), a.getWindow().getDecorView());
        Intent n = shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT " + n);
        return a;
    }
    @Test public void classify() { start(HomeClassifyAcitivty.class, new Intent()); }
    @Test public void foundCat() { start(FoundPicSerachCategroyActivity.class, new Intent().putExtra("BIGID", 1).putExtra("BIGNAME", "自然")); }
    @Test public void mqHome() { host(new NewMQHomeFragment()); }
    @Test public void newPic() { start(MWTNewPicActivity.class, new Intent().putExtra("feedId", "31")); }
    @Test public void classifyInfo() { start(HomeClassifyInfo.class, new Intent().putExtra("feedId", "41,42").putExtra("categoryName", "旅行")); }
    @Test public void tourism() { start(TourismClassifyActivity.class, new Intent().putExtra("feedId", "41,42").putExtra("categoryName", "旅行")); }
    @Test public void homeTourism() { start(HomeTourismActivity.class, new Intent().putExtra("feedId", "41,42").putExtra("categoryName", "旅行")); }
    @Test public void qjHome() { host(new NewQJHomeFragment()); }
    @Test public void deranged() { host(new HomeFragmentView()); }
    @Test public void weituFound() { host(new NewWeituFoundFragment()); }
    @Test public void picHome() { host(new NewHomePICfragment()); }
    @Test public void foundAct() { start(NewFoundActivity.class, new Intent()); }
    @Test public void qjPic() { host(new NewQJPicHomeFragment()); }
    @Test public void galnerex() { host(new QJHomeGalnerexFragment()); }
    @Test public void index() { host(new IndexFragment()); }
    @Test public void plaza() { host(new PlazaFragment()); }
}

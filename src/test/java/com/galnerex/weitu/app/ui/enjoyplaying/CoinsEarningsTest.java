/*
 * Drives the coin shop and the earnings screen after a login, checking what they show and what
 * they start. The first test buys a coin pack whose payment ends cancelled, so the balance stays
 * the same while the order is kept in OrderDBmanager. After the payment is recorded through
 * Payments, the earnings screen starts DBOrderSerivce, which the test runs by hand to re-check the
 * order, and the shop then shows the credited balance. The second test reads the earnings figures,
 * tries WeChat binding without the client, opens and closes the info window and follows the buy
 * link.
 */
package com.galnerex.weitu.app.ui.enjoyplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.protocol.DbOrderState;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Payments;

/** Buying coins (unpaid), pending orders re-checked, earnings, binding WeChat, withdrawing. */
public class CoinsEarningsTest extends AppTest {

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void buyingCoinsLeavesTheBalanceAndKeepsTheOrderForALaterCheck() {
        loginAs("linjian", "123456");
        final BuyQjCountActivity buy = Robolectric.buildActivity(BuyQjCountActivity.class).setup().visible().get();
        waitFor(() -> "账户余额: 50".equals(text(buy, R.id.tv_bugcount)));
        final ListView list = (ListView) buy.findViewById(R.id.lv_buyqjlist);
        // The shop lists three coin packs, and the first offers 60 coins for 6 yuan.
        waitFor(() -> list.getChildCount() == 3);
        View first = list.getChildAt(0);
        assertEquals("60", ((TextView) first.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("¥ 6", ((TextView) first.findViewById(R.id.tv_buy)).getText().toString());

        // The payment does not complete here: a cancelled toast shows, and the order stays stored
        // for a later check.
        first.findViewById(R.id.tv_buy).performClick();
        final OrderDBmanager orders = OrderDBmanager.getInstans(buy);
        waitFor(() -> orders.getData() != null && orders.getData().size() == 1);
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        assertEquals("账户余额: 50", text(buy, R.id.tv_bugcount));

        // The earnings screen re-checks the kept order; once the payment arrives it is dropped.
        String orderId = orders.getData().get(0).getOrderId();
        Payments.payOrder(orderId);
        // Creating the earnings screen starts a service, and Robolectric does not run started
        // services. So the next lines resolve which service the intent names and call its
        // handleIntent directly.
        MyQJearningsActivity earnings = Robolectric.buildActivity(MyQJearningsActivity.class).setup().get();
        Intent check = shadowOf(earnings).getNextStartedService();
        assertEquals(DBOrderSerivce.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(check, 0).serviceInfo.name);
        Robolectric.buildIntentService(DBOrderSerivce.class, check).create().handleIntent();
        waitFor(() -> orders.getData().isEmpty());
        BuyQjCountActivity again = Robolectric.buildActivity(BuyQjCountActivity.class).setup().get();
        // The 60 coins of the paid pack are added to the earlier 50: 50 + 60 = 110.
        waitFor(() -> "账户余额: 110".equals(text(again, R.id.tv_bugcount)));
    }

    @Test
    public void earningsShowWithdrawableCoinsAndBindingNeedsWeChat() {
        loginAs("linjian", "123456");
        final MyQJearningsActivity a = Robolectric.buildActivity(MyQJearningsActivity.class).setup().visible().get();
        // With 120 coins, the money field shows 12.0.
        waitFor(() -> "120".equals(text(a, R.id.tv_myqjcount)));
        assertEquals("12.0", text(a, R.id.tv_myqjmoney));
        waitFor(() -> a.findViewById(R.id.tv_bindwx).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.tv_newmoney).getVisibility());

        a.findViewById(R.id.tv_bindwx).performClick();
        // Without the WeChat client, a dialog asks for it to be installed and the bind button
        // stays shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请先安装微信客户端"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_bindwx).getVisibility());

        a.findViewById(R.id.tv_gomoney).performClick();
        PopupWindow info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(info.isShowing());
        // The info window closes on its confirm button.
        info.getContentView().findViewById(R.id.tv_sure).performClick();
        assertTrue(!info.isShowing());

        a.findViewById(R.id.tv_newbuy).performClick();
        assertEquals(BuyQjCountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}

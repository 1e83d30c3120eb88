package cn.m4399.recharge.example;

import static cn.m4399.recharge.PayTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import cn.m4399.recharge.ui.activity.RechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the example game against the payment server stand-in and prints what happens. */
@RunWith(RobolectricTestRunner.class)
public class RunExampleTest {

    @Test
    public void run() throws Exception {
        startServer();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        until(() -> cn.m4399.recharge.pay.PayConfigLoader.getInstance().getPayConfig() != null);
        game.buy("10");
        until(() -> shadowOf(game).peekNextStartedActivity() != null);
        RechargeActivity sdk = Robolectric.buildActivity(RechargeActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        System.out.println("SDK shows the pay hall: " + text(sdk, "subject") + ", "
                + text(sdk, "sum") + text(sdk, "unit") + ", channels " + icons(sdk));
        tapIcon(sdk, "支付宝");
        System.out.println("SDK shows " + text(sdk, "sdk_title") + ": " + text(sdk, "subject"));
        click(sdk, "goto_pay");
        until(() -> "1030".equals(lastOrder().optString("uid")));
        idle();
        System.out.println("Order " + lastOrder().getString("order") + " placed; Alipay answered unpaid");
        sdk.onBackPressed();
        sdk.onBackPressed();
        idle();
        System.out.println("The game hears: " + game.getStatus());
        assertEquals("pay finished: false, 6001, 用户取消充值", game.getStatus());
    }
}

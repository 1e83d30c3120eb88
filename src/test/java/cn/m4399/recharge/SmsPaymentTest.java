package cn.m4399.recharge;

import static cn.m4399.recharge.PayTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import cn.m4399.recharge.ui.activity.RechargeActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsPaymentTest {

    /** Confirms the SMS page's order and lets the SMS centre report the result of sending it. */
    private static String sendSms(RechargeActivity activity, int result) throws Exception {
        int orders = server("ac=test_orders").getInt("count");
        click(activity, "goto_pay");
        assertEquals("SmsCfmFragment", pageName(activity));
        click(activity, "goto_pay");
        until(() -> server("ac=test_orders").getInt("count") > orders);
        String order = lastOrder().getString("order");
        until(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null
                && ("PAY" + order).equals(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText()));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("106580079", sms.getDestinationAddress());
        activity.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, result, null, null);
        return order;
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void smsPayWaitsOnTheCountdownPageOrShowsThePaidResult() throws Exception {
        settings(false);
        simOperator("46001");
        Heard heard = new Heard();
        long timers = timerThreads();
        RechargeActivity activity = open("1014", "10", "100金币", heard);
        tapIcon(activity, "联通短信");
        assertEquals("SmsHitFragment", pageName(activity));
        sendSms(activity, Activity.RESULT_OK);
        until(() -> pageName(activity).equals("SmsTimerFragment"));
        // The timer of the wait before the inquiry ends once it has run.
        until(() -> timerThreads() <= timers);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        until(() -> heard.last() != null);
        assertEquals("true 9002 订单已提交，支付结果以到账为准", heard.last());
        assertEquals("支付结果以到账为准", text(activity, "warm_tip"));
        assertEquals("https", server("ac=test_scheme&of=display").getString("scheme"));

        RechargeActivity again = open("1014", "10", "100金币", heard);
        assertEquals("SmsHitFragment", pageName(again));
        String order = sendSms(again, Activity.RESULT_OK);
        server("ac=test_pay&porder=" + order);
        until(() -> heard.calls.size() == 2);
        assertEquals("true 9000 充值成功", heard.last());
        assertEquals(order, text(again, "pay_eorder"));

        // Leaving the countdown page ends its wait: the game hears the cancel and nothing after.
        RechargeActivity left = open("1014", "10", "100金币", heard);
        sendSms(left, Activity.RESULT_OK);
        until(() -> pageName(left).equals("SmsTimerFragment"));
        left.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        idle();
        assertEquals(Arrays.asList("false 6001 用户取消充值"), heard.calls.subList(2, heard.calls.size()));

        // A message the SMS centre could not send (its error 3) shows the error and inquires nothing.
        RechargeActivity failed = open("1026", "10", "100金币", heard);
        sendSms(failed, SmsManager.RESULT_ERROR_NULL_PDU);
        idle();
        assertEquals("短信发送失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("SmsCfmFragment", pageName(failed));
    }

    @Test
    public void huafubaoScreenAnswerLeadsToTheResult() throws Exception {
        settings(false);
        simOperator("46000");
        Heard heard = new Heard();
        RechargeActivity activity = open("1015", "10", "100金币", heard);
        tapIcon(activity, "话费支付");
        click(activity, "goto_pay");
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5554, screen.requestCode);
        assertEquals("1000", screen.intent.getStringExtra("amount"));
        activity.onActivityResult(screen.requestCode, Activity.RESULT_OK, new Intent().putExtra("succ", false));
        idle();
        assertEquals("false 6002 支付失败", heard.last());

        RechargeActivity swapped = open("1015", "10", "100金币", heard);
        tapIcon(swapped, "话费支付");
        simOperator("46001");
        click(swapped, "goto_pay");
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("请使用中国移动手机卡支付", text(ShadowDialog.getLatestDialog(), "instruction"));

        simOperator("46000");
        RechargeActivity again = open("1015", "10", "100金币", heard);
        tapIcon(again, "话费支付");
        click(again, "goto_pay");
        until(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
        screen = shadowOf(again).getNextStartedActivityForResult();
        server("ac=test_pay&porder=" + screen.intent.getStringExtra("orderId"));
        again.onActivityResult(screen.requestCode, Activity.RESULT_OK, new Intent().putExtra("succ", true));
        until(() -> heard.calls.size() == 2);
        assertEquals("true 9000 充值成功", heard.last());
    }
}

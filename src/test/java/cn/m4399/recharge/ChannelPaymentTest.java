/*
 * Robolectric tests that drive each payment channel of RechargeActivity from start to finish. Each
 * test opens the activity through PayTestSupport, taps a channel icon, fills in fields and pays.
 * It then checks what the game's listener heard, which page is shown and which order the test
 * server recorded. Web channels end through endWebPay or pageGoesToDisplay, which make the payment
 * page land on the server's result address. Listener calls are stored as "success code message"
 * strings, so the assertions compare whole strings.
 */
package cn.m4399.recharge;

import static cn.m4399.recharge.PayTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.GridView;

import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.widget.MyProgressDialog;

import com.alipay.sdk.app.PayTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelPaymentTest {

    /**
     * PayTask keeps its status statically, so it is set back to "6001" after every test; without
     * this, a "9000" set in one test would carry into the next.
     */
    @After
    public void unpaidAlipay() {
        PayTask.setStatus("6001");
    }

    @Test
    public void youbiExchangeChecksBalanceAndPaysWhenTheServerAllows() throws Exception {
        settings(false);
        Heard heard = new Heard();
        RechargeActivity poor = open("1004", "10", "100金币", heard);
        tapIcon(poor, "游币");
        // Pay is clicked only after the balance has loaded, which the balance prefix label
        // signals.
        until(() -> text(poor, "content_prefix").equals("游币余额："));
        // Order count before the click; an equal count afterwards proves that no order reached the
        // server.
        int orders = server("ac=test_orders").getInt("count");
        click(poor, "goto_pay");
        assertEquals("游币余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server("ac=test_orders").getInt("count"));

        RechargeActivity activity = open("1007", "10", "100金币", heard);
        tapIcon(activity, "游币");
        until(() -> text(activity, "content_prefix").equals("游币余额："));
        click(activity, "goto_pay");
        until(() -> heard.last() != null);
        assertEquals("false 7002 兑换未完成", heard.last());

        // Server switch that lets this uid's exchange through on its next attempt.
        server("ac=test_allow&uid=1007");
        RechargeActivity again = open("1007", "10", "100金币", heard);
        tapIcon(again, "游币");
        click(again, "goto_pay");
        // The Heard object is shared across openings, so the count of 2 includes the earlier 7002
        // call.
        until(() -> heard.calls.size() == 2);
        assertEquals("true 9000 充值成功", heard.last());
        assertEquals("PayResultFragment", pageName(again));
        assertEquals(lastOrder().getString("order"), text(again, "pay_eorder"));
    }

    @Test
    public void singleCardSendsSerialAndPasswordThenInquiresTheResult() throws Exception {
        settings(false);
        Heard heard = new Heard();
        for (boolean paid : new boolean[] {false, true}) {
            RechargeActivity activity = open("1008", "10", "100金币", heard);
            tapIcon(activity, "游戏点卡");
            assertEquals("SingleCardHitFragment", pageName(activity));
            payByCard(activity, "S-123", "P-456");
            assertEquals(paid ? "true 9000 充值成功" : "false 0 ", endWebPay(activity, heard, paid));
            JSONObject order = lastOrder();
            assertEquals("S-123", order.getString("kastr"));
            assertEquals("P-456", order.getString("kapwd"));
            assertEquals(order.getString("order"), text(activity, "pay_eorder"));
        }
    }

    @Test
    public void singleCardErrorAndDelayShowTheirTips() throws Exception {
        settings(false);
        Heard heard = new Heard();
        RechargeActivity activity = open("1009", "10", "100金币", heard);
        tapIcon(activity, "一卡通");
        payByCard(activity, "S-1", "P-1");
        pageGoesToDisplay(activity, "&msg=wrong-password");
        until(() -> heard.last() != null);
        assertEquals("false 7001 在线支付失败", heard.last());
        assertEquals("请核对卡号、密码和面额后重试。", text(activity, "warm_tip"));

        RechargeActivity again = open("1009", "10", "100金币", heard);
        tapIcon(again, "一卡通");
        payByCard(again, "S-2", "P-2");
        pageGoesToDisplay(again, "&msg=card-99");
        until(() -> heard.calls.size() == 2);
        assertTrue(heard.last(), heard.last().startsWith("true 9001"));
        assertEquals("充值卡正在处理，结果稍后到账，请耐心等待。", text(again, "warm_tip"));
    }

    @Test
    public void multiCardChoosesTypeAndAmountThenPaysOnTheConfirmPage() throws Exception {
        settings(false);
        Heard heard = new Heard();
        RechargeActivity activity = open("1010", "10", "100金币", heard);
        tapIcon(activity, "充值卡");
        assertEquals("MultiCardUnsupFragment", pageName(activity));
        click(activity, "goto_pay");
        assertEquals("MultiCardCfmFragment", pageName(activity));
        assertEquals("请输入移动充值卡的卡号和密码", text(activity, "card_inidicator"));
        payByCard(activity, "M-1", "M-2");
        assertEquals("false 0 ", endWebPay(activity, heard, false));
        assertEquals("73", lastOrder().getString("pay_type"));

        RechargeActivity again = open("1010", "10", "100金币", heard);
        tapIcon(again, "充值卡");
        clickCell(again, "card_type_gridview", 1);
        click(again, "goto_pay");
        assertEquals("请输入电信充值卡的卡号和密码", text(again, "card_inidicator"));
        payByCard(again, "T-1", "T-2");
        assertEquals("true 9000 充值成功", endWebPay(again, heard, true));
        assertEquals("75", lastOrder().getString("pay_type"));
    }

    @Test
    public void alipayResultShowsWhenTheActivityResumes() throws Exception {
        settings(false);
        Heard heard = new Heard();
        RechargeActivity activity = open("1011", "10", "100金币", heard);
        tapIcon(activity, "支付宝");
        click(activity, "goto_pay");
        // The order is sent from another thread, so the test waits until the server has recorded
        // it.
        until(() -> lastOrder() != null && "77".equals(lastOrder().getString("pay_type")));
        assertEquals("https", server("ac=test_scheme&of=api").getString("scheme"));
        idle();
        assertNull(heard.last());
        assertEquals("NormalUnsupFragment", pageName(activity));

        PayTask.setStatus("9000");
        click(activity, "goto_pay");
        until(() -> heard.last() != null);
        assertEquals("true 9000 充值成功", heard.last());
        // The result page waits for a resume, so the controller pauses and resumes the activity to
        // bring it up.
        controller.pause().resume();
        idle();
        assertEquals("PayResultFragment", pageName(activity));
    }

    @Test
    public void directWebPayInquiresTheResult() throws Exception {
        settings(false);
        Heard heard = new Heard();
        for (boolean paid : new boolean[] {false, true}) {
            RechargeActivity activity = open("1012", "10", "100金币", heard);
            tapIcon(activity, "网页支付");
            click(activity, "goto_pay");
            assertEquals(paid ? "true 9000 充值成功" : "false 0 ", endWebPay(activity, heard, paid));
            assertEquals("76", lastOrder().getString("pay_type"));
            assertEquals("https", server("ac=test_scheme&of=api").getString("scheme"));
        }
        // Each page's own progress dialog showed, and none is left showing.
        idle();
        List<String> shown = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only the SDK's progress dialogs are checked; other dialogs shown during the test are
            // ignored.
            if (dialog instanceof MyProgressDialog) {
                shown.add(text(dialog, "prg_message"));
                assertFalse(dialog.isShowing());
            }
        }
        // The list's toString is the failure message, so a miss shows every recorded progress
        // text.
        assertTrue(shown.toString(), shown.contains("正在查询充值结果…"));
    }

    @Test
    public void bankPaySendsTheChosenBank() throws Exception {
        settings(false);
        Heard heard = new Heard();
        JSONObject config = localConfig();
        config.getJSONObject("710").put("bank", "ICBC,工商银行|CMB,招商银行|CCB,建设银行|ABC");
        for (boolean paid : new boolean[] {false, true}) {
            RechargeActivity activity = open("1013", "10", "100金币", heard, config);
            tapIcon(activity, "网银");
            click(activity, "goto_pay");
            assertEquals("WyCfmFragment", pageName(activity));
            // ABC, in the second row, then a bank of the first row while only that row shows.
            clickCell(activity, "rmd_gridview", 3);
            // A height of 1 leaves only the row scrolled to in view, so the click lands on a
            // freshly laid-out first-row cell.
            clickCell(activity, "rmd_gridview", paid ? 1 : 0, 1);
            // The view drawn for cell 0, reused for cell 2, must not carry the selected state over
            // to cell 2.
            assertFalse(redraw(activity, "rmd_gridview", 0, 2).isSelected());
            click(activity, "goto_pay");
            assertEquals(paid ? "true 9000 充值成功" : "false 0 ", endWebPay(activity, heard, paid));
            assertEquals(paid ? "CMB" : "ICBC", lastOrder().getString("pay_bank"));
        }

        config.getJSONObject("710").remove("bank");
        RechargeActivity noBanks = open("1013", "10", "100金币", heard, config);
        tapIcon(noBanks, "网银");
        click(noBanks, "goto_pay");
        assertEquals(0, ((GridView) find(noBanks, "rmd_gridview")).getAdapter().getCount());
    }
}

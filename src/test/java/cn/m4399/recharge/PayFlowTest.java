/*
 * Robolectric tests of the recharge flow around the channels: which icons the hall lists,
 * maintenance notices, the result page, leaving, the first-launch SMS offer, the captcha, the help
 * dialogs, input checks, grid-cell reuse and the page chosen when excess amounts are allowed. Each
 * test applies settings, opens RechargeActivity through PayTestSupport.open with its own uid, and
 * checks pages by class name, views by resource name and orders by what the test server recorded.
 */
package cn.m4399.recharge;

import static cn.m4399.recharge.PayTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.Button;
import android.widget.ImageView;

import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.pay.SdkEnvironment;
import cn.m4399.recharge.payment.YoubiPayment;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.widget.AskPhoneDialog;
import cn.m4399.recharge.ui.widget.IdVerifyDialog;
import cn.m4399.recharge.ui.widget.InstructionDialog;
import cn.m4399.recharge.ui.widget.SmsHintDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

    @Test
    public void hallShowsTheChannelsOfTheAmountAndMaintenanceNotices() throws Exception {
        settings(false);
        Heard heard = new Heard();
        assertEquals(Arrays.asList("游币", "支付宝", "网页支付", "网银", "游戏点卡", "一卡通", "充值卡"),
                icons(open("1016", "10", "100金币", heard)));
        RechargeActivity activity = open("1016", "15", "150金币", heard);
        assertEquals(Arrays.asList("游币", "支付宝", "网页支付", "网银"), icons(activity));

        // A cell reused for another icon keeps that icon when the first one's load ends late.
        GridView grid = (GridView) find(activity, "payment_gridview");
        ImageLoader loader = SdkEnvironment.getImageLoader();
        String late = ((PayIco) grid.getAdapter().getItem(0)).icoUrl;
        String shown = ((PayIco) grid.getAdapter().getItem(1)).icoUrl;
        // With the cache cleared, item 0's image must be loaded, while item 1's is loaded
        // synchronously and cached before any cell is drawn.
        loader.clearMemoryCache();
        loader.loadImageSync(shown, SdkEnvironment.getDisplayOptions());
        // The cell is built for item 0, which starts its load, and is then reused for item 1.
        View cell = grid.getAdapter().getView(0, null, grid);
        grid.getAdapter().getView(1, cell, grid);
        // Waits until item 0's bitmap has arrived in the cache, so its late load has finished
        // before the check.
        until(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(late, loader.getMemoryCache()).isEmpty());
        idle();
        ImageView image = (ImageView) cell.findViewById(activity.getResources().getIdentifier("item_image", "id",
                activity.getPackageName()));
        // The reused cell must show exactly the bitmap cached for item 1's address.
        assertEquals(MemoryCacheUtils.findCachedBitmapsForImageUri(shown, loader.getMemoryCache()),
                Arrays.asList(((BitmapDrawable) image.getDrawable()).getBitmap()));

        tapIcon(activity, "网页支付");
        assertEquals("NormalUnsupFragment", pageName(activity));
        assertEquals("网页支付", text(activity, "sdk_title"));

        JSONObject config = localConfig();
        config.getJSONObject("76").put("starttime", "2999-01-01 00:00:00").put("endtime", "2999-12-31 00:00:00")
                .put("shutdown", "网页支付维护至明早");
        RechargeActivity maintained = open("1016", "10", "100金币", heard, config);
        tapIcon(maintained, "网页支付");
        assertEquals("MainFragment", pageName(maintained));
        assertEquals("网页支付维护至明早", text(dialog(InstructionDialog.class), "instruction"));
    }

    @Test
    public void resultPageShowsOrderAndTipAndLeadsBackOrToHelp() throws Exception {
        settings(false);
        Heard heard = new Heard();
        RechargeActivity activity = open("1017", "10", "100金币", heard);
        tapIcon(activity, "游戏点卡");
        payByCard(activity, "S-1", "P-1");
        pageGoesToDisplay(activity, "&msg=wrong");
        until(() -> pageName(activity).equals("PayResultFragment"));
        assertEquals("[image] 在线支付失败", text(activity, "pay_result"));
        assertEquals(lastOrder().getString("order"), text(activity, "pay_eorder"));
        assertEquals(View.VISIBLE, find(activity, "warm_tip").getVisibility());

        click(activity, "sdk_help_link");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("HelpWebDialog"));
        assertEquals("选择其他方式充值", text(activity, "goto_pay"));
        click(activity, "goto_pay");
        assertEquals("MainFragment", pageName(activity));

        // Back on a result page that replaced stacked pages keeps that page's type.
        tapIcon(activity, "游戏点卡");
        payByCard(activity, "S-2", "P-2");
        pageGoesToDisplay(activity, "&msg=wrong");
        until(() -> pageName(activity).equals("PayResultFragment"));
        activity.onBackPressed();
        // 72 is the type set by the card page that the result page replaced.
        assertEquals(72, activity.getCurrentType());
    }

    @Test
    public void leavingTellsTheGameCancelledOnceAndNotAfterAResult() throws Exception {
        settings(false);
        Heard heard = new Heard();
        RechargeActivity activity = open("1018", "10", "100金币", heard);
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("false 6001 用户取消充值"), heard.calls);

        RechargeActivity paid = open("1018", "10", "100金币", heard);
        tapIcon(paid, "游币");
        click(paid, "goto_pay");
        until(() -> heard.calls.size() == 2);
        click(paid, "sdk_cancel");
        assertTrue(paid.isFinishing());
        assertEquals(2, heard.calls.size());
    }

    @Test
    public void firstLaunchWithAnSmsSimOffersSmsPayBeforeLeaving() throws Exception {
        settings(false);
        simOperator("46001");
        Heard heard = new Heard();
        RechargeActivity activity = open("1019", "10", "100金币", heard);
        click(activity, "sdk_cancel");
        SmsHintDialog hint = dialog(SmsHintDialog.class);
        assertTrue(hint.isShowing());
        assertFalse(activity.isFinishing());
        find(hint, "sms_hint_pay").performClick();
        idle();
        assertEquals("SmsHitFragment", pageName(activity));
        assertTrue(heard.calls.isEmpty());

        // A new install: its first launch again.
        new java.io.File(context().getDir("rec_config", 0), "history").delete();
        RechargeActivity again = open("1019", "10", "100金币", heard);
        click(again, "sdk_cancel");
        find(dialog(SmsHintDialog.class), "sms_hint_cancel").performClick();
        assertTrue(again.isFinishing());
        // Declining the hint finishes with one cancel call; the list holds only it, because the
        // first activity reported nothing.
        assertEquals(Arrays.asList("false 6001 用户取消充值"), heard.calls);
    }

    @Test
    public void unusualRequestsPassOnlyWithTheRightCaptcha() throws Exception {
        settings(false);
        Heard heard = new Heard();
        RechargeActivity activity = open("1020", "10", "100金币", heard);
        tapIcon(activity, "支付宝");
        for (int i = 0; i < 3; i++) {
            int orders = server("ac=test_orders").getInt("count");
            click(activity, "goto_pay");
            // Each click waits for the server's count to rise by one, so the three orders arrive
            // one after another.
            until(() -> server("ac=test_orders").getInt("count") == orders + 1);
        }
        open("1020", "10", "100金币", heard);
        until(() -> dialog(IdVerifyDialog.class) != null);
        IdVerifyDialog captcha = dialog(IdVerifyDialog.class);
        // The 80 x 30 image from the server, in place of the layout's placeholder.
        until(() -> ((ImageView) find(captcha, "id_code")).getDrawable().getIntrinsicWidth() == 80);
        android.graphics.drawable.Drawable first = ((ImageView) find(captcha, "id_code")).getDrawable();
        find(captcha, "id_refresh").performClick();
        // Refresh must install a different Drawable object; identity is compared, not content.
        until(() -> ((ImageView) find(captcha, "id_code")).getDrawable() != first);

        ((android.widget.EditText) find(captcha, "id_edittext")).setText("wrong");
        find(captcha, "id_ok").performClick();
        until(() -> find(captcha, "id_message").getVisibility() == View.VISIBLE);
        assertEquals("UninquiryYoubi", YoubiPayment.getYoubiBalance());

        ((android.widget.EditText) find(captcha, "id_edittext")).setText(server("ac=test_captcha").getString("code"));
        find(captcha, "id_ok").performClick();
        until(() -> "50.00".equals(YoubiPayment.getYoubiBalance()));
        assertFalse(captcha.isShowing());
        assertEquals("https", server("ac=test_scheme&of=captcha").getString("scheme"));
        assertEquals("https", server("ac=test_scheme&of=checkcap").getString("scheme"));
    }

    @Test
    public void hotlineAsksThenDialsAndInstructionOpensItsDialog() throws Exception {
        settings(false);
        RechargeActivity activity = open("1021", "10", "100金币", new Heard());
        tapIcon(activity, "网页支付");
        click(activity, "sdk_telephone");
        AskPhoneDialog ask = dialog(AskPhoneDialog.class);
        assertEquals("400-123-4567", text(ask, "tel_number"));
        find(ask, "call_now").performClick();
        // Robolectric records started activities instead of running them, so the call intent can
        // be read back.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-123-4567", call.getDataString());
        assertFalse(ask.isShowing());

        click(activity, "sdk_instruction");
        InstructionDialog instruction = dialog(InstructionDialog.class);
        assertEquals("充值说明", text(instruction, "int_title"));
        assertEquals("网页支付充值说明", text(instruction, "instruction"));
    }

    @Test
    public void badAmountsAndEmptyCardFieldsToastAndSendNoOrder() throws Exception {
        settings(false);
        Heard heard = new Heard();
        RechargeActivity activity = open("1022", "6000", "6000金币", heard);
        int orders = server("ac=test_orders").getInt("count");
        tapIcon(activity, "支付宝");
        click(activity, "goto_pay");
        assertEquals("充值金额须在 1-5000 元之间", ShadowToast.getTextOfLatestToast());

        RechargeActivity card = open("1022", "10", "100金币", heard);
        tapIcon(card, "游戏点卡");
        type(card, "serial", "S-1");
        click(card, "goto_pay");
        assertEquals("卡号和密码不能为空", ShadowToast.getTextOfLatestToast());

        settings(true);
        RechargeActivity excess = open("1022", "10", "100金币", heard);
        tapIcon(excess, "网页支付");
        // Key by key, a lone "0" is rejected as a leading zero, then "5" is kept.
        typeKeys(excess, "input_sum", "05");
        assertEquals("充值金额不能以 0 开头", ShadowToast.getTextOfLatestToast());
        assertEquals("5", text(excess, "input_sum"));
        // "9", "90" and "900" pass; the last "0" would make 9000, above 5000, so it is dropped and
        // the field keeps 900.
        typeKeys(excess, "input_sum", "9000");
        assertEquals("充值金额须在 1-5000 元之间", ShadowToast.getTextOfLatestToast());
        assertEquals("900", text(excess, "input_sum"));
        assertEquals(orders, server("ac=test_orders").getInt("count"));
    }

    @Test
    public void gridCellsFollowTheirPositionWhenReusedOrScrolledAway() throws Exception {
        settings(false);
        RechargeActivity unsup = open("1024", "10", "100金币", new Heard());
        tapIcon(unsup, "充值卡");
        Button card = redraw(unsup, "card_type_gridview", 0, 1);
        assertFalse(card.isSelected());
        // A reused card-type cell must show the plain button background, not the selected one.
        assertEquals(R(unsup, "m4399_rec_btn_bg"), shadowOf(card.getBackground()).getCreatedFromResId());

        settings(true);
        simOperator("46001");
        RechargeActivity sup = open("1024", "15", "150金币", new Heard());
        tapIcon(sup, "支付宝");
        clickCell(sup, "rmd_gridview", 1);
        Button sum = redraw(sup, "rmd_gridview", 0, 1);
        assertTrue(sum.isEnabled());
        // 0xFFFFFFFF is opaque white.
        assertEquals(0xFFFFFFFF, sum.getCurrentTextColor());
        assertFalse(redraw(sup, "rmd_gridview", 1, 2).isSelected());

        sup.onBackPressed();
        idle();
        tapIcon(sup, "充值卡");
        assertEquals("MultiCardMissFragment", pageName(sup));
        assertEquals(R(sup, "m4399_rec_btn_bg"), shadowOf(redraw(sup, "card_type_gridview", 0, 1).getBackground())
                .getCreatedFromResId());
        // 50 in the second row, then 30 while only the first row shows.
        clickCell(sup, "rmd_gridview", 3);
        clickCell(sup, "rmd_gridview", 2, 1);
        // The sum follows the cell clicked last, not the one clicked first.
        assertEquals("30", text(sup, "sum"));
        assertTrue(redraw(sup, "rmd_gridview", 0, 3).isEnabled());
        assertFalse(redraw(sup, "rmd_gridview", 2, 4).isSelected());

        RechargeActivity sms = open("1024", "7", "70金币", new Heard());
        tapIcon(sms, "联通短信");
        assertEquals("SmsMissFragment", pageName(sms));
        // 20 while only the second row shows; the selected 10 is the first cell of that row.
        clickCell(sms, "rmd_gridview", 4, 1);
        assertEquals("20", text(sms, "sum"));
        assertTrue(redraw(sms, "rmd_gridview", 0, 4).isEnabled());
        assertFalse(redraw(sms, "rmd_gridview", 4, 3).isSelected());
    }

    /**
     * Resource id of a drawable by name, compared with the resource a view's background was
     * created from.
     */
    private static int R(RechargeActivity activity, String drawable) {
        return activity.getResources().getIdentifier(drawable, "drawable", activity.getPackageName());
    }

    @Test
    public void excessPicksSupAndMissPagesAndTheExcessSubject() throws Exception {
        settings(false);
        Heard heard = new Heard();
        // The first activity is opened by hand rather than through open(), so the server is
        // started here.
        startServer();
        android.app.Activity game = game();
        RechargeCenter center = new RechargeCenter(game);
        center.setSupportExcess(true);
        center.init(localConfig());
        center.pay(game, payInfo("1023", "10", "100金币"), heard);
        RechargeActivity activity = launch(game).get();
        idle();
        tapIcon(activity, "支付宝");
        assertEquals("NormalSupFragment", pageName(activity));
        clickCell(activity, "rmd_gridview", 1);
        assertEquals("商品：100金币+400金币", text(activity, "subject"));
        click(activity, "goto_pay");
        until(() -> lastOrder().getString("uid").equals("1023"));
        assertEquals("100金币+400金币", lastOrder().getString("subject"));
        assertEquals("50", lastOrder().getString("pay_money"));

        simOperator("46001");
        RechargeActivity miss = open("1023", "15", "150金币", heard);
        tapIcon(miss, "游戏点卡");
        assertEquals("SingleCardMissFragment", pageName(miss));
        assertEquals("30", text(miss, "sum"));
        String[][] pages = {{"游币", "YbSupFragment"}, {"充值卡", "MultiCardMissFragment"},
                {"网银", "WySupFragment"}, {"联通短信", "SmsMissFragment"}};
        for (String[] page : pages) {
            miss.onBackPressed();
            idle();
            tapIcon(miss, page[0]);
            assertEquals(page[1], pageName(miss));
        }
        // After the loop the last page is the SMS one, whose sum shows 20.
        assertEquals("20", text(miss, "sum"));
    }
}

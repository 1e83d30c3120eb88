package cn.m4399.recharge;

import static cn.m4399.recharge.PayTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import cn.m4399.recharge.pay.HistoryStore;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.PropertyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RechargeCenterTest {

    @Test
    public void gameConfigMakesChannelsValidAndPayOpensTheHall() throws Exception {
        settings(false);
        Activity game = game();
        RechargeCenter center = new RechargeCenter(game);
        center.init(localConfig());
        center.pay(game, payInfo("1001", "10", "100金币"), new Heard());

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(67, started.getIntExtra("dId", 0));
    }

    @Test
    public void rejectedGameConfigIsReloadedFromTheServerBehindAProgressDialog() throws Exception {
        startServer();
        settings(false);
        Activity game = game();
        RechargeCenter center = new RechargeCenter(game);
        center.init(new JSONObject("{\"card\": {\"sdk_rank\": 1}}"));
        center.pay(game, payInfo("1002", "10", "100金币"), new Heard());

        assertNull(shadowOf(game).peekNextStartedActivity());
        until(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("正在获取充值配置…", text(ShadowDialog.getShownDialogs().get(0), "prg_message"));
        assertEquals(67, shadowOf(game).getNextStartedActivity().getIntExtra("dId", 0));
    }

    @Test
    public void serverConfigIsStoredAndUsedWhenALaterLoadFails() throws Exception {
        startServer();
        settings(false);
        Activity game = game();
        new RechargeCenter(game).init();
        PropertyUtils store = new PropertyUtils(game, "rec_sdk", "pay_config");
        until(() -> store.getProperty("pay_config_content") != null);
        assertEquals(localConfig().toString(), new JSONObject(store.getProperty("pay_config_content")).toString());

        new RechargeSettings.Builder().setGameUnion("no-such-game").setGameName("Demo Game")
                .setGameCurrency("金币", 10).create();
        RechargeCenter center = new RechargeCenter(game);
        center.pay(game, payInfo("1005", "10", "100金币"), new Heard());
        until(() -> shadowOf(game).peekNextStartedActivity() != null);
        RechargeActivity activity = launch(game).get();
        idle();
        assertTrue(((GridView) find(activity, "payment_gridview")).getAdapter().getCount() > 0);
    }

    @Test
    public void payAfterAPaidOrderOpensTheLastChannel() throws Exception {
        settings(false);
        Activity game = game();
        RechargeCenter center = new RechargeCenter(game);
        center.init(localConfig());
        HistoryStore.setType(0);
        HistoryStore.incrementTimes();
        center.pay(game, payInfo("1006", "10", "100金币"), new Heard());
        assertEquals(0, shadowOf(game).getNextStartedActivity().getIntExtra("dId", -1));

        HistoryStore.setType(77);
        center.pay(game, payInfo("1006", "10", "100金币"), new Heard());
        assertEquals(67, shadowOf(game).getNextStartedActivity().getIntExtra("dId", -1));
    }

    @Test
    public void inquiryYoubiAnswersTheBalanceOrTheError() throws Exception {
        startServer();
        settings(false);
        Activity game = game();
        new RechargeCenter(game);
        List<String> answers = new ArrayList<String>();
        RechargeCenter.inquiryYoubi(game, "1003", "tok-1003", GAME_UNION,
                (ok, code, msg, youbis) -> answers.add(ok + " " + youbis));
        RechargeCenter.inquiryYoubi(game, "1003", "wrong", GAME_UNION,
                (ok, code, msg, youbis) -> answers.add(ok + " " + code + " " + msg));
        until(() -> answers.size() == 2);
        assertTrue(answers.contains("true 100.00"));
        assertTrue(answers.contains("false 3009 登录已失效，请重新登录"));
    }
}

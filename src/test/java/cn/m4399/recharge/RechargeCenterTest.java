package cn.m4399.recharge;

import static cn.m4399.recharge.PayTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import cn.m4399.recharge.pay.HistoryStore;
import cn.m4399.recharge.pay.PayConfigLoader;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.PropertyUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
        assertEquals("https", server("ac=test_scheme&of=paycon").getString("scheme"));

        // A failed load, or an empty or cut config, falls back on the stored copy, which stays.
        RechargeActivity activity = null;
        for (String union : new String[] {"no-such-game", "new-union", "cut-union"}) {
            PayConfigLoader.getInstance().setPayConfig(null);
            new RechargeSettings.Builder().setGameUnion(union).setGameName("Demo Game")
                    .setGameCurrency("金币", 10).create();
            RechargeCenter center = new RechargeCenter(game);
            center.pay(game, payInfo("1005", "10", "100金币"), new Heard());
            until(() -> shadowOf(game).peekNextStartedActivity() != null);
            assertEquals(localConfig().toString(), new JSONObject(store.getProperty("pay_config_content")).toString());
            activity = launch(game).get();
            idle();
            assertTrue(((GridView) find(activity, "payment_gridview")).getAdapter().getCount() > 0);
        }
        tapIcon(activity, "网银");
        click(activity, "goto_pay");
        assertEquals(3, ((GridView) find(activity, "rmd_gridview")).getAdapter().getCount());

        // A store that cannot be read is not written over.
        File file = new File(game.getDir("rec_sdk", 0), "pay_config");
        Files.writeString(file.toPath(), "bad=\\u00zz\n" + Files.readString(file.toPath()));
        String unreadable = Files.readString(file.toPath());
        store.setProperty("pay_config_version", "2");
        assertEquals(unreadable, Files.readString(file.toPath()));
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

        // The last channel's page opens only while the channel is open; the hall otherwise.
        HistoryStore.setType(0);
        Object[][] cases = {{"endtime", "2999-01-01 00:00:00", 0}, {"stat", 1, 67},
                {"starttime", "2000-01-01 00:00:00", 0}, {"starttime", "tomorrow", 67}};
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            for (Object[] c : cases) {
                JSONObject config = localConfig();
                config.getJSONObject("0").put((String) c[0], c[1]);
                center.init(config);
                center.pay(game, payInfo("1006", "10", "100金币"), new Heard());
                assertEquals(c[0] + " " + c[1], c[2], shadowOf(game).getNextStartedActivity().getIntExtra("dId", -1));
            }
        } finally {
            Locale.setDefault(locale);
        }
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
        assertEquals("https", server("ac=test_scheme&of=amount").getString("scheme"));
    }
}

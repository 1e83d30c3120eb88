package cn.m4399.recharge.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeSettings;

import java.util.HashMap;

/**
 * A small game that takes a payment through the SDK: settings, the channel config from the
 * payment server, then pay() with the player's order.
 */
public class GameActivity extends Activity {
    private RechargeCenter rechargeCenter;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        setContentView(status);

        new RechargeSettings.Builder()
                .setGameUnion("demo-union")
                .setGameName("Demo Game")
                .setGameCurrency("金币", 10)
                .setOrientation(RechargeSettings.PORTRAIT)
                .create();
        rechargeCenter = new RechargeCenter(this);
        // Loads the channel config from the payment server, asynchronously.
        rechargeCenter.init();
    }

    /** The player buys gold for this many yuan. */
    public void buy(String yuan) {
        HashMap<String, String> order = new HashMap<String, String>();
        order.put("uid", "1030");
        order.put("token", "tok-1030");
        order.put("uname", "玩家1030");
        order.put("server", "s1");
        order.put("mark", "demo-order-1");
        order.put("je", yuan);
        order.put("subject", Integer.parseInt(yuan) * 10 + "金币");
        rechargeCenter.pay(this, order, new RechargeCenter.OnPayFinishedListener() {
            @Override
            public void onPayFinished(boolean isSuccess, int code, String msg) {
                status.setText("pay finished: " + isSuccess + ", " + code + ", " + msg);
            }
        });
    }

    public String getStatus() {
        return status.getText().toString();
    }
}

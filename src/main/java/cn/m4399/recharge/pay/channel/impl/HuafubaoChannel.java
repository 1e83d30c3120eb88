/*
 * Pays an order through the Huafubao library. Once the order call returns, the JSON fields are
 * copied into the library's request map and handed over, and errors the library reports come back
 * through onError. After the library's screen finishes, continuePay hands off to the SMS-result
 * inquiry inherited from SmsPay. Inputs are checked by an InputValidator set in the constructor.
 */
package cn.m4399.recharge.pay.channel.impl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.validate.InputValidator;
import cn.m4399.recharge.pay.impl.BasePay;
import cn.m4399.recharge.pay.impl.SmsPay;
import cn.m4399.recharge.ui.widget.InstructionDialog;

import com.umpay.huafubao.Huafubao;
import com.umpay.huafubao.HuafubaoListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HuafubaoChannel extends SmsPay implements HuafubaoListener {

	public static class Factory implements BasePay.Factory {

		@Override
		public BasePay create(FragmentActivity activity, int channel) {
			return new HuafubaoChannel(activity, channel);
		}
	}

	public HuafubaoChannel(FragmentActivity activity, int channel) {
		super(activity, channel);
		validator = new InputValidator();
	}

	@Override
	protected void onOrderResult(JSONObject data) {
		// The channel itself is the listener, so the library's errors arrive in onError below.
		Huafubao hfb = new Huafubao(activity, this);

		Map<String, String> requestParams = new HashMap<String, String>();

		// The server's lowercase keys are renamed to the camelCase keys the request map uses. A
		// missing key yields an empty string from optString.
		requestParams.put("merId", data.optString("merid"));
		requestParams.put("goodsId", data.optString("goodsid"));
		requestParams.put("orderId", data.optString("order"));
		requestParams.put("merDate", data.optString("merdate"));
		// optLong yields 0 when money is missing or not numeric, so amount is then "0".
		requestParams.put("amount", String.valueOf(data.optLong("money")));
		requestParams.put("merPriv", data.optString("merpriv"));
		requestParams.put("expand", data.optString("expand"));
		requestParams.put("goodsInf", data.optString("goodsinf"));
		hfb.setRequest(requestParams, data.optBoolean("needolcheck"));
	}

	/**
	 * 话付宝界面返回成功后查询支付结果
	 */
	public void continuePay() {
		inquireSmsResult();
	}

	@Override
	public boolean onError(int code, String message) {
		boolean handled = true;
		// Only codes 5, 6 and 7 keep handled true. Every other code, whether listed or caught by
		// default, returns false and shows no dialog.
		switch (code) {
		case 1:
		case 2:
		case 4:
			handled = false;
			break;
		case 5:
		case 6:
		case 7:
			break;
		default:
			handled = false;
			break;
		}
		// Only these errors are shown to the user here
		if (handled) {
			// The library's message text is shown unchanged under the pay-hint title.
			InstructionDialog msgDialog = new InstructionDialog(activity);
			msgDialog.setTitle(RStringStr("m4399_rec_pay_hint"));
			msgDialog.setMessage(message);
			msgDialog.show();

		}
		return handled;
	}
}

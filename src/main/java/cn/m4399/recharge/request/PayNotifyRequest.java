/*
 * Request to the pay-notify API endpoint whose parsed result is the reply JSON itself, with no
 * fields extracted.
 */
package cn.m4399.recharge.request;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class PayNotifyRequest extends BaseRequest<JSONObject> {

	public PayNotifyRequest(RequestParams params) {
		super("https://m.pay-service.example/pay/sdk_pay_notify.php?ac=api", params);
	}
	
	/**
	 * Parses the same way but sends to a caller-supplied URL instead of the default endpoint.
	 */
	public PayNotifyRequest(String url, RequestParams params) {
		super(url, params);
	}

	@Override
	public JSONObject parseResponse(JSONObject data) {
		return parseJson(data);
	}
	
	public JSONObject parseJson(JSONObject data) {
		return data;
	}

	@Override
	public void onResult(boolean success, int errorCode) {
		
	}
}

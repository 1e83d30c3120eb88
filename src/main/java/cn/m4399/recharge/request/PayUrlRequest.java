/*
 * Request to the same API endpoint that extracts only the url field from the reply.
 */
package cn.m4399.recharge.request;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class PayUrlRequest extends BaseRequest<String> {

    public PayUrlRequest(RequestParams params) {
        super("https://m.pay-service.example/pay/sdk_pay_notify.php?ac=api", params);
    }

    @Override
    public String parseResponse(JSONObject data) {
        return parseUrl(data);
    }

    public String parseUrl(JSONObject data) {
		// A null reply gives null, while a reply without a url key gives an empty string from
		// optString.
		if (data != null) {
			return data.optString("url");
		}
		return null;
	}
    
    @Override
    public void onResult(boolean success, int errorCode) {
    }

}

/*
 * Requests the account's available amount and returns it as a string.
 */
package cn.m4399.recharge.request;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AmountRequest extends BaseRequest<String> {

    public AmountRequest(RequestParams params) {
        super("https://m.pay-service.example/pay/sdk_pay_notify.php?ac=amount", params);
    }

    @Override
    public String parseResponse(JSONObject data) {
        return parseAmount(data);
    }
    
	public String parseAmount(JSONObject data) {
		String amount = "0.00";
		// Falls back to "0.00" when the amount object or its u_avallable_amount key is missing.
		// The value is returned as text and is never parsed.
		JSONObject sub = data.optJSONObject("amount");
		if (sub != null) {
			amount = sub.optString("u_avallable_amount", "0.00");
		}
		return amount;
	}
	
    @Override
    public void onResult(boolean isSuccess, int errorCode) {

    }
}

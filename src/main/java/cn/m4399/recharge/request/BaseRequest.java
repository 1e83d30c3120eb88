/*
 * Base for server requests. It holds the endpoint URL and the request params, and each subclass
 * turns the JSON reply into its Type and receives the outcome through onResult.
 */
package cn.m4399.recharge.request;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public abstract class BaseRequest<Type> {
	
	public BaseRequest(String url, RequestParams params) {
		this.url = url;
		this.params = params;
	}
	
	protected String url;
	protected RequestParams params;
	
	public String getUrl() {
		return url;
	}
	
	public RequestParams getParams() {
		return params;
	}
	
	public abstract Type parseResponse(JSONObject data);
	
	public abstract void onResult(boolean isSuccess, int errorCode);
}

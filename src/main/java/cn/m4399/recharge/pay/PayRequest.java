/*
 * Runs one HTTP POST described by a BaseRequest and turns the reply into a single callback result,
 * optionally showing a progress dialog. A stat of "success" passes the parsed data to the
 * callback, while other stats and network failures go through notifyResult, which informs the
 * request object first. When the server answers "request_unusual" and the mode carries the captcha
 * flag, a dialog fetches a captcha image and checks the user's input, with both calls sharing a
 * persistent cookie store; a passed check repeats the original request.
 */
package cn.m4399.recharge.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.m4399.recharge.request.BaseRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.IdVerifyDialog;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.ui.widget.ToastHelper;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class PayRequest<Type> {

	public interface RequestCallback<Type> {
		void onResult(boolean success, int code, String msg, Type data);
	}

	/**
	 * Bit flags combined into mode. FLAG_LOADING suppresses the progress dialog rather than
	 * showing it, so mode 6 hides the dialog and allows the captcha.
	 */
	public static int FLAG_LOADING = 2; // 1 << 1
	public static int FLAG_CAPTCHA = 4; // 1 << 2

	/**
	 * Successful results carry STATUS_SUCCESS; failures use 3002 for network errors and 3009 for
	 * errors the server reports.
	 */
	public static int STATUS_SUCCESS = 0;
	public static int STATUS_FAILURE = 1;

	private Context mContext;
	/**
	 * Stays 0 after startRequest, so neither flag is set: the dialog shows, and a captcha demand
	 * is reported as a failure.
	 */
	private int mode;
	private String message;

	private PersistentCookieStore cookieStore;
	private IdVerifyDialog captchaDialog;
	private MyProgressDialog progressDialog;

	private BaseRequest<Type> request;
	private RequestCallback<Type> callback;

	public PayRequest(Context context, BaseRequest<Type> request, RequestCallback<Type> callback) {
		mContext = context;
		this.request = request;
		this.callback = callback;
		// Both captcha calls attach this store; the main request in requestImpl does not.
		cookieStore = new PersistentCookieStore(mContext);
		progressDialog = MyProgressDialog.create(mContext, getString("m4399_rec_on_loading"));
	}

	// 请求入口
	public void startRequest(String message) {
		this.message = message;
		requestImpl();
	}
	
	// 请求入口
	public void startRequestWithMode(int mode, String message) {
		this.message = message;
		this.mode = mode;
		requestImpl();
	}

	/**
	 * Public, and called again by onCaptchaPassed, so the retry reuses the stored message, mode
	 * and request.
	 */
	public void requestImpl() {
		progressDialog.setMessage(message);

		AsyncHttpClient client = new AsyncHttpClient();
		FtnnLog.v("PayRequest", "requestImpl params: {" + request.getUrl() + "; "
				+ request.getParams() + "}");

		client.post(request.getUrl(), request.getParams(), new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (!hasLoadingFlag(mode)) {
					progressDialog.showDialog();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (!hasLoadingFlag(mode)) {
					progressDialog.hideDialog();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				FtnnLog.v("PayRequest", "requestImpl, onSuccess: [ " + "statusCode=" + statusCode
						+ ", response=" + response + "]");

				if (response != null) {
					onRequestSuccess(response);
				} else {
					notifyResult(false, 3002, "");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				FtnnLog.v("PayRequest", "requestImpl, onFailure: [ " + "statusCode=" + statusCode
						+ ", errorResponse=" + errorResponse + "]");

				// Both failure overloads report code 3002 along with the throwable's message.
				notifyResult(false, 3002, throwable.getMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				FtnnLog.v("PayRequest", "requestImpl, onFailure: [ " + "statusCode=" + statusCode
						+ ", responseString=" + responseString + "]");

				notifyResult(false, 3002, throwable.getMessage());
			}
		});
	}

	/**
	 * Stat "error" and any unknown stat give 3009 with the server's msg, and so does
	 * "request_unusual" unless the captcha flag is set; in that case no result is sent until the
	 * captcha flow reruns the request.
	 */
	private void onRequestSuccess(JSONObject data) {
		String stat = data.optString("stat");
		if ("success".equals(stat)) {
			callback.onResult(true, STATUS_SUCCESS, null, request.parseResponse(data));
		} else {
			String msg = data.optString("msg");
			FtnnLog.d("PayRequest", "onRequestSuccess, but order error: " + msg);
			if ("error".equals(stat)) {
				notifyResult(false, 3009, msg);
			} else if ("request_unusual".equals(stat)) {
				if (!hasCaptchaFlag(mode)) {
					notifyResult(false, 3009, msg);
				} else {
					showCaptchaDialog();
				}
			} else {
				notifyResult(false, 3009, msg);
			}
		}
	}

	/**
	 * request.onResult runs before the caller's callback and the data is always null; the success
	 * path in onRequestSuccess skips request.onResult entirely.
	 */
	private void notifyResult(boolean success, int code, String msg) {
		request.onResult(success, code);
		callback.onResult(success, code, msg, null);
	}

	/**
	 * Listeners are replaced on every call, and the image is fetched after show, so the dialog is
	 * already visible while it loads.
	 */
	private void showCaptchaDialog() {
		if (captchaDialog == null) {
			captchaDialog = new IdVerifyDialog(mContext);
		}
		captchaDialog.setRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				captchaDialog.clearInput();
				refreshCaptcha();
			}
		});
		captchaDialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkCaptcha(captchaDialog.getInputId());
			}
		});
		captchaDialog.show();
		refreshCaptcha();
	}

	private void refreshCaptcha() {
		// 拉取验证码
		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(cookieStore);
		String[] contentTypes = { "image/png", "image/jpeg" };
		// Accepts only PNG or JPEG bodies. A null body sets a null bitmap, and each fresh image
		// hides the error message.
		client.post("https://m.paysdk.example/pay/sdk_pay_notify.php?ac=captcha", new BinaryHttpResponseHandler(contentTypes) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				Bitmap bitmap = null;
				if (bytes != null) {
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				}
				if (captchaDialog != null) {
					captchaDialog.setCodeImage(bitmap);
					captchaDialog.setMessageVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				showToast(getString("m4399_rec_id_refresh_no_network"));
			}
		});
	}

	private void checkCaptcha(String captcha) {
		AsyncHttpClient client = new AsyncHttpClient();
		// Posts the original order params plus the typed captcha, so the check sees the same
		// fields as the order.
		RequestParams params = request.getParams();
		params.put("captcha", captcha);
		FtnnLog.v("PayRequest", "checkCaptcha params: " + params);
		client.setCookieStore(cookieStore);
		client.post("https://m.paysdk.example/pay/sdk_pay_notify.php?ac=checkcap", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				FtnnLog.v("PayRequest", "checkCaptcha, onSuccess: [ " + "statusCode=" + statusCode
						+ ", errorResponse=" + response + "]");

				// A non-success stat keeps the dialog open with its error message shown; a null
				// body or a network failure only shows a toast and leaves the dialog open for
				// another try.
				if (response != null) {
					if (response.optString("stat").equals("success")) {
						onCaptchaPassed();
					} else {
						onCaptchaWrong();
					}
				} else {
					showToast(getString("m4399_rec_id_fail_no_network"));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				showToast(getString("m4399_rec_id_fail_no_network"));
				FtnnLog.v("PayRequest", "checkCaptcha, onFailure: [ " + "statusCode=" + statusCode
						+ ", errorResponse=" + errorResponse + "]");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

				showToast(getString("m4399_rec_id_fail_no_network"));
				FtnnLog.v("PayRequest", "checkCaptcha, onFailure: [ " + "statusCode=" + statusCode
						+ ", responseString=" + responseString + "]");
			}
		});
	}

	/**
	 * If the resent order again gets request_unusual, showCaptchaDialog reuses this same dialog
	 * instance.
	 */
	private void onCaptchaPassed() {
		captchaDialog.dismiss();
		// 成功后重新下单
		requestImpl();
	}

	private void onCaptchaWrong() {
		captchaDialog.setMessageVisibility(View.VISIBLE);
	}

	private void showToast(String text) {
		ToastHelper.showText(mContext, text, 2000);
	}

	/**
	 * For example, mode 6 (binary 110) and 2 gives 2, so true; mode 4 gives 0, so false.
	 */
	private boolean hasLoadingFlag(int mode) {
		if ((mode & FLAG_LOADING) == FLAG_LOADING) {
			return true;
		}
		return false;
	}

	private boolean hasCaptchaFlag(int mode) {
		if ((mode & FLAG_CAPTCHA) == FLAG_CAPTCHA) {
			return true;
		}
		return false;
	}

	private String getString(String resName) {
		return FtnnRes.RStringStr(resName);
	}

}

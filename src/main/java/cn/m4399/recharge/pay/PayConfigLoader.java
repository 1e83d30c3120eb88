/*
 * Fetches the game's pay configuration from a server, caches the raw JSON text in a property
 * store, and falls back to the cached copy when the request or its payload fails. One lazily
 * created instance holds the parsed config, the callback and the preloadOnly flag, so each load
 * call overwrites state left by the previous one. requestConfig posts the game union;
 * handleConfigResponse then parses and saves the result, queues each channel icon into the image
 * cache and reports success, while every failure path goes through useLocalConfig.
 */
package cn.m4399.recharge.pay;

import android.content.Context;

import cn.m4399.recharge.RechargeSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.Iterator;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayConfigLoader {

	public interface ConfigCallback {
		void onSuccess(JSONObject payConfig);

		void onFailure(int code, String msg);
	}

	/**
	 * A no-op default, so the callback field is never null; a null argument to a load method keeps
	 * whichever callback an earlier call set.
	 */
	private ConfigCallback callback = new ConfigCallback() {
		@Override
		public void onSuccess(JSONObject payConfig) {
		}

		@Override
		public void onFailure(int code, String msg) {
		}
	};

	/**
	 * When true, the progress dialog is neither shown nor hidden, and a failed fetch reports
	 * failure without reading the cached config.
	 */
	private boolean preloadOnly;
	private boolean configLoaded = false;

	private JSONObject payConfig;
	private MyProgressDialog progressDialog;
	private PropertyUtils configStore;

	private static PayConfigLoader instance;

	private PayConfigLoader() {
	}

	public static PayConfigLoader getInstance() {
		if (instance == null) {
			instance = new PayConfigLoader();
		}
		return instance;
	}

	public JSONObject getPayConfig() {
		return payConfig;
	}

	public void setPayConfig(JSONObject payConfig) {
		this.payConfig = payConfig;
	}

	/**
	 * Leaves progressDialog as it is, so a dialog created by an earlier loadConfig stays in the
	 * field, but preloadOnly keeps it from showing.
	 */
	public void preloadConfig(ConfigCallback callback) {
		preloadOnly = true;
		if (callback != null) {
			this.callback = callback;
		}
		requestConfig();
	}

	public void loadConfig(Context context, boolean preloadOnly, ConfigCallback callback) {
		this.preloadOnly = preloadOnly;
		if (callback != null) {
			this.callback = callback;
		}
		// With a null context, any dialog from an earlier call stays in place and is reused.
		if (context != null) {
			progressDialog = MyProgressDialog.create(context,
					FtnnRes.RStringStr("m4399_rec_on_fetching_config"));
		}
		requestConfig();
	}

	/** 从服务器加载支付配置信息 */
	public void requestConfig() {
		// Needs SdkEnvironment.init to have set the app context first; saveProperty and
		// readLocalConfig both rely on the store being assigned here.
		configStore = new PropertyUtils(SdkEnvironment.getAppContext(), "rec_sdk", "pay_config");

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("game_union", RechargeSettings.getSettings().getGameUnion());
		FtnnLog.v("PayConfig", "preload: " + preloadOnly + ", load rec config params: " + params);
		// The handler methods run after this method returns; onStart and onFinish show and hide
		// the dialog around the request unless preloading.
		client.post("https://m.paysdk.example/pay/sdk_pay_notify.php?ac=paycon", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (!preloadOnly && progressDialog != null) {
					progressDialog.showDialog();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (!preloadOnly && progressDialog != null) {
					progressDialog.hideDialog();
				}
			}

			// 支付配置信息返回成功
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				FtnnLog.v("PayConfig", "load rec config, onSuccess: [ " + "statusCode=" + statusCode
						+ ", response=" + response + "]");

				// A null parsed body counts as a failure and falls back to the cache.
				if (response != null) {
					handleConfigResponse(response);
				} else {
					useLocalConfig();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				FtnnLog.v("PayConfig", "load rec config, onFailure: [ " + "statusCode=" + statusCode
						+ ", errorResponse=" + errorResponse + "]");

				useLocalConfig();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				FtnnLog.v("PayConfig", "load rec config, onFailure: [ " + "statusCode=" + statusCode
						+ ", responseString=" + responseString + "]");

				useLocalConfig();
			}
		});
	}

	/**
	 * The version is saved even when the config text that follows is empty or malformed. Setting
	 * payConfigText to null on a parse error routes it into the fallback below, and in that case
	 * payConfig keeps whatever value it already had.
	 */
	private void handleConfigResponse(JSONObject response) {
		String version = response.optString("version");
		if (!StringUtils.isEmpty(version)) {
			saveProperty("pay_config_version", version);
		}
		String payConfigText = response.optString("pay_config");
		if (!StringUtils.isEmpty(payConfigText)) {
			try {
				payConfig = new JSONObject(payConfigText);
				// 将从网络获取到的充值配置信息保存到本地
				saveProperty("pay_config_content", payConfigText);
			} catch (JSONException e) {
				e.printStackTrace();
				payConfigText = null;
			}
		}
		// An empty or malformed config counts as a failed load.
		if (StringUtils.isEmpty(payConfigText)) {
			useLocalConfig();
			return;
		}

		// Icon loads are queued before configLoaded is set and before the caller hears of success.
		preloadIcons();
		configLoaded = true;
		callback.onSuccess(payConfig);
	}

	/**
	 * Treats each top-level value as an object carrying an ico_url and loads it with a null
	 * listener, so the only effect is filling the loader's caches.
	 */
	private void preloadIcons() {
		ImageLoader loader = SdkEnvironment.getImageLoader();
		DisplayImageOptions options = SdkEnvironment.getDisplayOptions();
		Iterator<?> its = payConfig.keys();
		while (its.hasNext()) {
			String key = (String) its.next();
			loader.loadImage(payConfig.optJSONObject(key).optString("ico_url"), options, null);
		}
	}

	/**
	 * In preload mode the cache is skipped and failure code 3008 is reported. Otherwise a cached
	 * config that parses becomes payConfig and is reported as success; configLoaded stays false on
	 * this path, and an exception thrown inside the try is only printed.
	 */
	private void useLocalConfig() {
		if (!preloadOnly) {
			try {
				JSONObject localConfig = readLocalConfig("pay_config_content");
				if (localConfig != null) {
					payConfig = localConfig;
					callback.onSuccess(localConfig);
				} else {
					callback.onFailure(3008,
							FtnnRes.RStringStr("m4399_rec_result_access_rec_config_error"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 获取游戏充值配置失败
			callback.onFailure(3008, FtnnRes.RStringStr("m4399_rec_result_access_rec_config_error"));
		}
	}

	private void saveProperty(String key, String value) {
		configStore.setProperty(key, value);
	}

	/**
	 * Returns null when the key is absent or the stored text is not valid JSON.
	 */
	private JSONObject readLocalConfig(String key) {
		String config = configStore.getProperty(key, null);
		FtnnLog.v("PayConfig", "read local rec config: " + config);
		JSONObject jo = null;
		try {
			if (null != config) {
				jo = new JSONObject(config);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}

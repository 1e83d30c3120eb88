/*
 * Pays an order by text message. The order call supplies a phone number and a message body, which
 * are sent with a pending broadcast that reports the send result. The receiver forwards that
 * result to a Handler. On success the Handler waits three seconds on a Timer, then hides the
 * progress dialog and runs the inherited SMS-result inquiry. On failure it hides the dialog and
 * shows a toast. Message 1 carries the send result and message 2 marks the timer's expiry.
 */
package cn.m4399.recharge.pay.channel.impl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.widget.Toast;

import cn.m4399.recharge.validate.InputValidator;
import cn.m4399.recharge.pay.impl.BasePay;
import cn.m4399.recharge.pay.impl.SmsPay;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.ui.widget.ToastHelper;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SmsChannel extends SmsPay {

	public static class Factory implements BasePay.Factory {

		@Override
		public BasePay create(FragmentActivity activity, int channel) {
			return new SmsChannel(activity, channel);
		}
	}

	private BroadcastReceiver sentReceiver;
	private PendingIntent sentIntent;

	private MyProgressDialog progressBar;

	private Timer timer;
	/**
	 * Runs on the Timer's own thread, so it only posts message 2 and leaves the dialog and the
	 * inquiry to the Handler.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(2);
		}
	};

	/**
	 * Bound to the looper of the thread that constructs this channel, and the dialog and inquiry
	 * work runs there. Returning false lets the Handler's own handleMessage run as well, which
	 * does nothing for a plain Handler.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The receiver is removed as soon as one result arrives, whether it reports
				// success or failure.
				unregisterSentReceiver();
				// RESULT_OK means the SMS was sent; wait before querying the result
				if (msg.arg1 == Activity.RESULT_OK) {
					timer = new Timer();
					timer.schedule(timerTask, 3000);
				} else {
					progressBar.hideDialog();
					ToastHelper.showText(activity, RStringStr("m4399_rec_sms_send_error"), 2000);
				}
				break;
			case 2:
				// The one-shot task has already run, so cancelling ends the timer's thread.
				timer.cancel();
				progressBar.hideDialog();
				inquireSmsResult();
				break;
			default:
				break;
			}
			return false;
		}
	});

	public SmsChannel(FragmentActivity activity, int channel) {
		super(activity, channel);
		validator = new InputValidator();
	}

	@Override
	protected void onOrderResult(JSONObject data) {

		// Registered before sending, so the send-result broadcast cannot arrive before a receiver
		// is listening.
		registerSentReceiver();

		SmsManager smsManager = SmsManager.getDefault();

		progressBar = MyProgressDialog.create(activity,
				RStringStr("m4399_rec_on_recharging"));
		progressBar.showDialog();
		try {
			smsManager.sendTextMessage(data.optString("phone_num"),
					null, data.optString("order_msg"), sentIntent, null);

		} catch (Exception e) {
			// If the send call throws, no result broadcast follows, so the dialog and the receiver
			// are cleaned up here instead.
			progressBar.hideDialog();
			unregisterSentReceiver();
			Toast.makeText(activity, RStringStr("m4399_rec_result_send_sms_failed"), Toast.LENGTH_SHORT)
					.show();
			FtnnLog.w("SmsChannel",
					"An error occured when send sms, maybe system intercept it: "
							+ e.getMessage());
		}
	}

	private void registerSentReceiver() {
		Intent sentSms = new Intent("SENT_SMS_ACTION");
		// Request code 0 and no flags. The broadcast carries only the action string, which the
		// filter below matches.
		sentIntent = PendingIntent.getBroadcast(activity, 0, sentSms, 0);

		sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context cxt, Intent intent) {
				// The SMS centre's result code as it is: RESULT_OK, or one of SmsManager's errors.
				mHandler.obtainMessage(1, getResultCode(), 0).sendToTarget();
			}
		};

		IntentFilter filter = new IntentFilter("SENT_SMS_ACTION");
		activity.registerReceiver(sentReceiver, filter);
	}

	private void unregisterSentReceiver() {
		if (sentReceiver != null) {
			activity.unregisterReceiver(sentReceiver);
		}
	}
}

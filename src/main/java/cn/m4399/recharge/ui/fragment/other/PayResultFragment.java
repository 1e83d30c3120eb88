/*
 * Result page shown after a payment attempt. initData takes the pay type, its channel config, the
 * PayResult from the "pay_result" argument and a copy of the shared order. onCreateView inflates
 * the page and sizes its root by the configured orientation. It then fills the title, a result
 * line with a success or failure icon, an optional extra tip, the order id and a retry button.
 * bindListeners makes the help link open a web help dialog.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.pay.PayTypeVector;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.FtnnHelpWebDialog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import cn.m4399.recharge.model.Order;

public class PayResultFragment extends BaseFragment {
	protected PayType channel;
	protected PayResult payResult;
	protected int payType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(RLayout("m4399_rec_page_pay_result"), container, false);
		adjustLayout();
		initViews();
		return rootView;
	}

	private void adjustLayout() {
		ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
		int perWidth = getResources().getDimensionPixelSize(FtnnRes.R("m4399_rec_page_width", "dimen"));
		int perHeight = getResources().getDimensionPixelSize(FtnnRes.R("m4399_rec_page_height", "dimen"));
		// The two page dimensions are sorted so width is the larger and height the smaller,
		// whatever their resource names say. Example: 400 and 600 give width 600 and height 400.
		int width = perWidth >= perHeight ? perWidth : perHeight;
		int height = perWidth <= perHeight ? perWidth : perHeight;
		int orientation = RechargeSettings.getSettings().getOrientation();

		// Any orientation other than portrait or sensor portrait is laid out as landscape, 600 by
		// 400 in the example. Portrait swaps this to 400 by 600.
		if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
			// 横向
			layoutParams.width = width;
			layoutParams.height = height;
		} else {
			// 竖向
			layoutParams.width = height;
			layoutParams.height = width;
		}
		rootView.setLayoutParams(layoutParams);

	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		TextView sdk_help_link = (TextView) findView("sdk_help_link");
		if (sdk_help_link != null) {
			sdk_help_link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showHelp();
				}
			});
		}
	}

	@Override
	protected void initData() {
		payType = getPayType();
		channel = PayTypeVector.getPayType(payType);
		payResult = getArguments().getParcelable("pay_result");
		payOrder = Order.getInstance().copy();

	}

	protected void initViews() {
		setTitle();
		showResultIcon();
		showWarmTip();
		showOrder();
		showRetryButton();
	}

	/** 设置标题 */
	protected void setTitle() {
		TextView title = (TextView) findView("sdk_title");
		if (title != null) {
			title.setText(channel.config.pageTitle);
		}
	}

	/**
	 * 结果图标
	 */
	private void showResultIcon() {
		int resId = payResult.isAccepted() ? RDrawable("m4399_rec_pay_success") : RDrawable("m4399_rec_pay_failed");
		TextView pay_result = (TextView) findView("pay_result");
		if (pay_result != null) {
			Drawable drawable = getResources().getDrawable(resId);
			// The icon is scaled to a square the size of the text, so it matches the message next
			// to it.
			int wh = (int) pay_result.getTextSize();
			drawable.setBounds(0, 0, wh, wh);
			ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
			String imgTag = "[image] ";
			SpannableStringBuilder style = new SpannableStringBuilder(imgTag + payResult.getMessage());
			// The placeholder is 8 characters long. The span covers the first 7, "[image]", so the
			// icon replaces them and the trailing space separates it from the message.
			style.setSpan(span, 0, imgTag.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			pay_result.setText(style);
		}
	}

	/** 温馨提示 */
	private void showWarmTip() {
		TextView warm_tip = (TextView) findView("warm_tip");
		String payResultExtra = payResult.getExtra();
		// Without extra text the tip keeps its visibility and text from the layout.
		if (warm_tip != null && !StringUtils.isEmpty(payResultExtra)) {
			warm_tip.setVisibility(View.VISIBLE);
			warm_tip.setText(payResultExtra);
		}
	}

	/** 订单号 */
	private void showOrder() {
		TextView pay_eorder = (TextView) findView("pay_eorder");
		String order = payResult.getOrderId();
		// The label's layout text serves as a format template, and the order id is substituted
		// into its placeholder.
		String template = pay_eorder.getText().toString();
		if (!StringUtils.isEmpty(order)) {
			pay_eorder.setVisibility(View.VISIBLE);
			pay_eorder.setText(String.format(template, order));
		} else {
			TextView pay_order_prefix = (TextView) findView("pay_order_prefix");
			if (pay_order_prefix != null) {
				pay_order_prefix.setVisibility(View.GONE);
			}
			pay_eorder.setVisibility(View.GONE);
		}
	}

	/**
	 * 重新充值
	 */
	private void showRetryButton() {
		Button goto_pay = (Button) findView("goto_pay");
		boolean isFinished = payResult.isFinished();
		if (goto_pay != null) {
			// A result that is not finished hides the button, and so does one that is finished and
			// accepted. Only a finished, unaccepted result shows "try another payment", which ends
			// the flow through listener.onFinish.
			if (!isFinished || payResult.isAccepted()) {
				goto_pay.setVisibility(View.GONE);
			} else {
				goto_pay.setVisibility(View.VISIBLE);
				goto_pay.setText(RString("m4399_rec_try_other_payment"));
				goto_pay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onFinish();
					}
				});
			}
		}
	}

	/** 帮助 */
	public void showHelp() {
		FtnnHelpWebDialog dialog = FtnnHelpWebDialog.newInstance();
		dialog.show(getActivity().getSupportFragmentManager(), "HelpWebDialog");
	}
}

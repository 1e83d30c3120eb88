/*
 * Confirm page for SMS payment. initData turns the pay type into its channel config, a pay
 * processor from ChannelFactory, the price unit and a subject formatter. It also copies the shared
 * order and replaces its amount with the "money" argument when one is present. initViews fills the
 * title, price, goods name, hotline, import tips and instruction link from that state, and
 * bindListeners wires back navigation, call dialogs, the instruction dialog and the pay button.
 * goToPay sets the goods name as the order subject and hands the order to the processor, whose
 * callbacks forward the next page or the result to listener.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.pay.channel.ChannelFactory;
import cn.m4399.recharge.pay.impl.BasePay;
import cn.m4399.recharge.subject.SubjectFormatterFactory;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.pay.PayTypeVector;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.recharge.utils.common.StringUtils;

public class SmsCfmFragment extends BaseFragment {
	protected int payType;
	public PayType channelInfo;
	protected String priceUnit;// 价格单位
	/**
	 * goToPay does nothing while this is null.
	 */
	protected BasePay payProcessor;
	/**
	 * Taken from Order.getInstance().copy() in initData. This page sets its amount and subject and
	 * passes it to the processor.
	 */
	protected Order order;
	/**
	 * Formatted from the order amount, first in initData and again in setGoodsName, and used as
	 * the order subject in goToPay.
	 */
	protected String goodsName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(RLayout("m4399_rec_page_confirm_sms"), container, false);
		initViews();
		return rootView;
	}

	@Override
	protected void initData() {
		payType = getPayType();
		channelInfo = PayTypeVector.getPayType(payType);
		payProcessor = ChannelFactory.create(getActivity(), payType);
		priceUnit = channelInfo.config.unit;
		subjectFormatter = SubjectFormatterFactory.create();
		order = Order.getInstance().copy();

		// This name uses the amount from before the "money" argument is applied below;
		// setGoodsName recomputes it from the final amount.
		goodsName = subjectFormatter.format(order.getAmount());
		
		// Without an argument bundle the exception is swallowed and the copied amount stays. A
		// bundle lacking "money" passes null to setAmount.
		try {
			String money = getArguments().getString("money");
			order.setAmount(money);
		} catch (Exception e) {
		}
	}

	protected void initViews() {
		setTitle();
		setPrice();
		setGoodsName();
		setHotline();
		setImportTips();
		showInstruction();
	}

	/**
	 * 标题
	 */
	protected void setTitle() {
		TextView title = (TextView) findView("sdk_title");
		if (title != null) {
			title.setText(RString("m4399_rec_sms_cfm_title"));
		}
	}

	/**
	 * 价格
	 */
	protected void setPrice() {
		StringBuilder builder = new StringBuilder();
		// Example: amount "10" gives "10" followed by the channel's unit, which sectionFormat
		// places into the price template with the orange span.
		builder.append(order.getAmount()).append(priceUnit);
		CharacterStyle fore_orange = new ForegroundColorSpan(0xffff7f17);
		SpannableStringBuilder style = StringUtils.sectionFormat(builder.toString(),
				RStringStr("m4399_rec_sms_good_price"), new CharacterStyle[] { fore_orange });
		TextView good_fee = (TextView) findView("sms_good_fee");
		if (good_fee != null) {
			good_fee.setText(style);
		}
	}

	/**
	 * 商品名
	 */
	protected void setGoodsName() {
		// Recomputed because initData formatted the name before the amount was replaced, so the
		// shown name and the later order subject both follow the final amount.
		goodsName = subjectFormatter.format(order.getAmount());
		String str = String.format(RStringStr("m4399_rec_sms_good_name"), goodsName);
		TextView good_name = (TextView) rootView.findViewById(RId("sms_good_name"));
		if (good_name != null) {
			good_name.setText(str);
		}
	}

	protected void setHotline() {
		// 热线号码
		String hotline = channelInfo.config.hotline;
		CharacterStyle fore_blue = new ForegroundColorSpan(0xff32beff);
		CharacterStyle fore_underline = new UnderlineSpan();
		SpannableStringBuilder style = StringUtils.sectionFormat(hotline, RStringStr("m4399_rec_sms_hotline"), new CharacterStyle[] {
				fore_blue, fore_underline });
		TextView sms_phone = (TextView) findView("sms_hotline");
		if (sms_phone != null && channelInfo != null) {
			sms_phone.setText(style);
		}

		TextView sdk_telephone = (TextView) findView("sdk_telephone");
		if (sdk_telephone != null && channelInfo != null) {
			// setFlags replaces the paint's flags with the underline flag alone.
			sdk_telephone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			sdk_telephone.setText(channelInfo.config.hotline);
		}
	}

	/**
	 * 导入提示
	 */
	protected void setImportTips() {
		String content = RStringStr("m4399_rec_sms_import_tips_content");
		CharacterStyle fore_gray = new ForegroundColorSpan(0xff999999);
		SpannableStringBuilder style = StringUtils.sectionFormat(content, RStringStr("m4399_rec_sms_import_tips_head"),
				new CharacterStyle[] { fore_gray });

		TextView tv_import_tips = (TextView) findView("sms_import_tips");
		if (tv_import_tips != null) {
			tv_import_tips.setText(style);
		}
	}

	/**
	 * 充值说明文字
	 */
	protected void showInstruction() {
		TextView instruction = (TextView) findView("sdk_instruction");
		if (instruction != null) {
			instruction.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			String text = channelInfo.config.instructionLink;
			// An empty link keeps the label's text from the layout.
			if (!StringUtils.isEmpty(text)) {
				instruction.setText(text);
			}
		}
	}

	@Override
	protected void bindListeners() {
		LinearLayout back = (LinearLayout) findView("other_type");
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
		}

		TextView sms_hotline = (TextView) findView("sms_hotline");
		if (sms_hotline != null) {
			sms_hotline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCallDialog(channelInfo.config.hotline);
				}
			});
		}

		TextView telephone = (TextView) findView("sdk_telephone");
		if (telephone != null) {
			telephone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dials whatever the label currently shows, which setHotline filled from
					// channelInfo.config.hotline.
					TextView tv_telephone = (TextView) v;
					String text = tv_telephone.getText().toString();
					showCallDialog(text);
				}
			});
		}

		TextView instruction = (TextView) findView("sdk_instruction");
		if (instruction != null) {
			instruction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog shows the instruction title and text from the channel config, not
					// the link shown on the label.
					String text = channelInfo.config.instructionText;
					showMessage(channelInfo.config.instructionTitle, text);
				}
			});
		}

		Button goto_pay = (Button) findView("goto_pay");
		if (goto_pay != null) {
			goto_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToPay();
				}
			});
		}

	}

	protected void goToPay() {
		// The subject is set at pay time from the latest goodsName. The pay processor then moves
		// to the next page or the result through listener.
		order.setSubject(goodsName);
		if (payProcessor != null) {
			payProcessor.pay(order, new PayCallback() {
				@Override
				public void onNextFragment(BaseFragment fragment, int direction) {
					listener.onPushFragment(fragment, direction);
				}

				@Override
				public void onPayResult(PayResultFragment fragment, int direction) {
					listener.onShowResult(fragment, direction);
				}
			});
		}
	}

	@Override
	protected View findView(String name) {
		// Looks views up by resource name in this page's inflated root, so it works only after
		// onCreateView has set rootView.
		return rootView.findViewById(RId(name));
	}
}

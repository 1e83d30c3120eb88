/*
 * Confirm page for recharge-card payment, built on TypeFragment. initData puts the "money"
 * argument into payOrder, and initViews adds a card indicator that names the channel. goToPay
 * copies the serial and password fields into payOrder's first two extras before handing over to
 * the base goToPay.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 充值卡充值页面
 */
public class MultiCardCfmFragment extends TypeFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(RLayout("m4399_rec_page_confirm_multi_card"), container, false);
		initViews();
		return rootView;
	}

	@Override
	protected void initData() {
		super.initData();
		// Without an argument bundle the exception is swallowed and the amount stays as it was. A
		// bundle lacking "money" passes null to setAmount.
		try {
			String amount = getArguments().getString("money");
			payOrder.setAmount(amount);
		} catch (Exception e) {
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		setCardIndicator();
	}

	protected void setCardIndicator() {
		TextView card_inidicator = (TextView) findView("card_inidicator");
		if (card_inidicator != null) {
			CharacterStyle fore_orange = new ForegroundColorSpan(0xffff7f17);
			SpannableStringBuilder style = StringUtils.sectionFormat(channel.config.shortName,
					RStringStr("m4399_rec_multi_card_indicator"), new CharacterStyle[] { fore_orange });
			card_inidicator.setText(style);
		}
	}

	@Override
	protected void goToPay() {
		// The fields are read at click time, so the order carries what the user typed last. A
		// layout lacking a field leaves that extra untouched.
		EditText serial = (EditText) findView("serial");
		if (serial != null) {
			payOrder.setExtra1(serial.getText().toString());
		}
		EditText passwd = (EditText) findView("passwd");
		if (passwd != null) {
			payOrder.setExtra2(passwd.getText().toString());
		}
		super.goToPay();
	}
}

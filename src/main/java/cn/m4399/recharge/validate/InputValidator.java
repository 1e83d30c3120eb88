/*
 * Validator for two-field entries that only requires both fields to be non-empty and does not
 * check amounts. HuafubaoChannel and SmsChannel install it as their validator.
 */
package cn.m4399.recharge.validate;

import android.content.Context;

import cn.m4399.recharge.ui.widget.ToastHelper;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

public class InputValidator implements Validator {

	@Override
	public boolean checkInput(Context ctx, String input1, String input2) {
		if (StringUtils.isEmpty(input1) || StringUtils.isEmpty(input2)) {
			ToastHelper.showText(ctx,
					FtnnRes.RStringStr("m4399_rec_empty_serial_passwd"), 2000);
			return false;
		}
		return true;
	}
	@Override
	public boolean checkAmount(Context ctx, String filter, String input) {
		return true;
	}

}

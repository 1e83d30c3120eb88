/*
 * Checks amounts against a "min-max" range string. When the amount falls outside the range, it
 * shows a toast and returns false.
 */
package cn.m4399.recharge.validate;

import android.content.Context;

import cn.m4399.recharge.ui.widget.ToastHelper;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

public class AmountValidator implements Validator {
	
	@Override
	public boolean checkInput(Context ctx, String input1, String input2) {
		long value = StringUtils.str2Long(input2, 0);
		// input1 must contain a "-" with a bound on each side, and both bounds are inclusive.
		String[] values = input1.split("-");
		long min = StringUtils.str2Long(values[0], 0);
		long max = StringUtils.str2Long(values[1], 0);
		
		String errorMessage = String.format(
				FtnnRes.RStringStr("m4399_rec_amount_exceed"),
				input1);
		// Unlike checkAmount, a zero value fails here even when min is 0. For example, range
		// "1-500" with 600 fails.
		boolean isOK = value > 0 && value >= min && value <= max;
		if (!isOK) {
			ToastHelper.showText(ctx, errorMessage, 1000);
		}
		return isOK;
	}

	@Override
	public boolean checkAmount(Context ctx, String filter, String input) {
		// Any leading zero is refused before the range check, so "0" and "05" both fail.
		if(input.startsWith("0")){
			ToastHelper.showText(ctx, FtnnRes.RStringStr("m4399_rec_amount_illegal"), 1000);
			return false;
		}
		
		// filter is a "min-max" range
		String[] amounts = filter.split("-");
		long min = StringUtils.str2Long(amounts[0], 0);
		long max = StringUtils.str2Long(amounts[1], 0);
		
		long value =  StringUtils.str2Long(input, 0);
		
		if (value < min || value > max) {
			ToastHelper.showText(ctx, String.format(
					FtnnRes.RStringStr("m4399_rec_amount_exceed"),
					filter),
					1000);
			return false;
		}
		return true;
	}
}

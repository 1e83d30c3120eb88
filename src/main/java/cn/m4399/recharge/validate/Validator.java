/*
 * Two input checks, where true means accepted and false means rejected.
 */
package cn.m4399.recharge.validate;

import android.content.Context;

public interface Validator {
	public boolean checkInput(Context ctx, String input1, String input2);
	public boolean checkAmount(Context ctx, String filter, String input);
}

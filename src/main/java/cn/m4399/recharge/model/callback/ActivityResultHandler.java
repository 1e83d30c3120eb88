/*
 * Single method hands a forwarded request code, result code and Intent onward.
 */
package cn.m4399.recharge.model.callback;

import android.content.Intent;

/**
 * 接收 RechargeActivity 转交的 onActivityResult。
 */
public interface ActivityResultHandler {
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}

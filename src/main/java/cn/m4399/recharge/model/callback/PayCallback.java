package cn.m4399.recharge.model.callback;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;

/**
 * 支付流程向页面宿主报告下一页或支付结果。
 */
public interface PayCallback {
    // 立即切换到下一页
    void onNextFragment(BaseFragment nextFragment, int cardType);

    // 结果页待 Activity 恢复时显示
    void onPayResult(PayResultFragment fragment, int payStatus);
}

package cn.m4399.recharge.model.callback;

/**
 * 充值 Web 窗口的回调。
 */
public interface PayWebCallback {
    // 页面跳转到结果查询地址 (ac=display)
    void onCaptureAcDisplayUrl(String url);

    // 页面给出了结果
    void onPayFinished(int resultCode, String callbackRawResult);
}

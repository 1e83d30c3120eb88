/*
 * Hosts a payment flow in a WebView inside a full-screen dialog fragment and turns certain URLs
 * into results. newInstance stores the card flag and start URL as arguments, and onCreate and
 * initWebView read them back. PayWebViewClient watches each page start: a pay_info_display.php URL
 * reports result 4000, and an ac=display URL is passed to the callback raw. In both cases loading
 * stops and the dialog closes. Card payments make the dialog non-cancelable and keep the page
 * hidden behind a progress message. setPayCallback must be called before the page loads, because
 * the client calls payCallback directly.
 */
package cn.m4399.recharge.ui.widget;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayWebCallback;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 充值Web窗口
 * 
 */
public class FtnnPayWebDialog extends DialogFragment {

    private View rootView;
    private MyProgressDialog progressDialog;
    /**
     * Read from the arguments in onCreate; it selects the non-cancelable mode, the progress text
     * and whether the page is ever made visible.
     */
    private boolean isCardPay;

    private PayWebCallback payCallback;

    public static FtnnPayWebDialog newInstance(boolean isCardPay, String url) {
        Bundle args = new Bundle();
        args.putBoolean("card_type", isCardPay);
        args.putString("url", url);

        FtnnPayWebDialog dialog = new FtnnPayWebDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        isCardPay = getArguments().getBoolean("card_type");
        if (isCardPay) {
            // Card payments cannot be closed with back, so the flow can only end through a
            // captured URL.
            setCancelable(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(FtnnRes.RLayout("m4399_rec_page_pay_web"), container, false);
        initProgressDialog();
        initWebView();

        return rootView;
    }

    public void setPayCallback(PayWebCallback callback) {
        payCallback = callback;
    }

    private void initProgressDialog() {
        String message = FtnnRes.RStringStr("m4399_rec_on_opening_web");
        if (isCardPay) {
            // Card payments show the recharging text instead of the opening-page text.
            message = FtnnRes.RStringStr("m4399_rec_on_recharging");
        }
        progressDialog = MyProgressDialog.create(getActivity(), message);
    }

    @SuppressLint({
        "JavascriptInterface", "SetJavaScriptEnabled"
    })
    private void initWebView() {
        WebView webView = (WebView) (rootView.findViewById(FtnnRes.RId("pay_webview")));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        webView.setWebViewClient(new PayWebViewClient());

        // Hidden until the first page finishes, so no half-loaded content shows; for card payments
        // it stays hidden.
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(getArguments().getString("url"));
    }

    private class PayWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            FtnnLog.d("PayWebDialog", "onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);
            // The pay_info_display.php check runs first, so a URL holding both keywords is
            // reported as 4000 and not captured.
            if (hasKeyword(url, "pay_info_display.php")) {
                // Stopping the load and returning before showDialog keeps the intercepted page
                // from rendering and keeps the spinner from appearing.
                view.stopLoading();
                int code = 4000;
                payCallback.onPayFinished(code, PayResult.resolveResultText(getActivity(), code));
                dismiss();
                return;
            } else if (hasKeyword(url, "ac=display")) {
                view.stopLoading();
                // The callback gets the whole URL, which holds the ac=display query, and decides
                // what to do with it.
                payCallback.onCaptureAcDisplayUrl(url);
                dismiss();
                return;
            }
            progressDialog.showDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (isCardPay) {
                // 卡类充值不显示页面
            } else {
                // Non-card pages are shown here only after a load completes.
                view.setVisibility(View.VISIBLE);
            }
            progressDialog.hideDialog();
            view.requestFocus();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Any certificate error cancels the request, so the page does not load.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            int code = 7001;
            // Reports 7001 with WebView's error description but does not dismiss; the callback
            // decides what follows.
            payCallback.onPayFinished(code, description);
        }
    }

    private boolean hasKeyword(String url, String keyword) {
        return StringUtils.hasKeyword(url, keyword);
    }
}

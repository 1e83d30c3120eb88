/*
 * Shows a fixed payment help web page in a full-screen, translucent, untitled dialog fragment. The
 * WebView runs with JavaScript and zoom enabled. A progress dialog is shown when any page starts
 * loading and hidden when it finishes, so redirects briefly show it again.
 */
package cn.m4399.recharge.ui.widget;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 充值帮助窗口
 * 
 */
public class FtnnHelpWebDialog extends DialogFragment {

    private View rootView;
    private MyProgressDialog progressDialog;

    public static FtnnHelpWebDialog newInstance() {
        return new FtnnHelpWebDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE plus the translucent full-screen theme lets the web page fill the screen
        // with no dialog frame.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(FtnnRes.RLayout("m4399_rec_page_pay_web"), container, false);
        // The progress dialog must exist before initWebView, since the client callbacks use it as
        // soon as loading begins.
        progressDialog = MyProgressDialog.create(getActivity(), FtnnRes.RStringStr("m4399_rec_on_opening_web"));

        initWebView();

        return rootView;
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

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // hideDialog and showDialog check isShowing, so repeated start and finish events
                // are harmless.
                progressDialog.hideDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressDialog.showDialog();
            }
        });
        // Loading starts here, during onCreateView.
        webView.loadUrl("http://my.portal.example/help/article-pay");
    }
}

/*
 * Compact bar that fetches and shows a user's coin balance. Construction inflates the layout and
 * adds a spinning loading icon and a hidden balanceView to the content frame. startInquiry sends
 * an AmountRequest through PayRequest. When the result arrives, showResultText stops the spinner
 * and reveals balanceView with the styled balance or a grey failure text. The caller is told
 * through OnInquiryFinishedListener either way. setYoubiBalance shows a known amount without a
 * request.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.recharge.pay.PayRequest;
import cn.m4399.recharge.request.AmountRequest;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

public class InquiryBar extends FrameLayout {

    private TextView prefixView;
    private TextView suffixView;
    private TextView balanceView;
    private ImageView loadingIcon;
    private FrameLayout contentLayout;

    /**
     * Pixel size for the balance span; replaced by the prefix view's size when that view exists,
     * otherwise 18 is used.
     */
    private float textSize = 18;

    public interface OnInquiryFinishedListener {

        /**
         * showText receives the request's message on both success and failure, and balance
         * receives the request result.
         */
        void onInquiryFinished(boolean success, String showText, String balance);
    }

    public InquiryBar(Context context) {
        super(context);
        initView(context);
    }

    public InquiryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InquiryBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(FtnnRes.RLayout("m4399_inquiry_bar"), this);
        loadingIcon = new ImageView(getContext());
        loadingIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loadingIcon.setImageResource(FtnnRes.RDrawable("m4399_small_circle"));

        contentLayout = (FrameLayout) findViewById(FtnnRes.RId("content"));
        // The icon and later balanceView are stacked in the same FrameLayout; showResultText hides
        // the icon so only the text remains.
        contentLayout.addView(loadingIcon);

        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), FtnnRes.RAnim("m4399_rec_loading_anim"));
        loadingIcon.startAnimation(operatingAnim);

        prefixView = (TextView) findViewById(FtnnRes.RId("content_prefix"));
        suffixView = (TextView) findViewById(FtnnRes.RId("content_suffix"));

        if (prefixView != null) {
            // getTextSize returns pixels, which matches the pixel-based AbsoluteSizeSpan used in
            // showBalance, so the balance matches the prefix text.
            textSize = prefixView.getTextSize();
        }

        createBalanceView();
    }

    private void createBalanceView() {
        balanceView = new TextView(getContext());
        balanceView.setGravity(Gravity.CENTER);
        balanceView.setVisibility(View.GONE);
        // Added through a FrameLayout, so its layout params are FrameLayout.LayoutParams, which
        // the cast in showResultText relies on.
        contentLayout.addView(balanceView);
    }

    public void startInquiry(String uid, String token, String gameUnion, final OnInquiryFinishedListener listener) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("game_union", gameUnion);
        // 查询余币
        new PayRequest<String>(getContext(), new AmountRequest(params), new PayRequest.RequestCallback<String>() {

            // Not an override; onResult below forwards to it.
            public void onInquiryResult(boolean success, int status, String errorMessage, String result) {
                if (success) {
                    showBalance(result);
                } else {
                    showInquiryFailed();
                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                // Called after the bar is updated, on success and failure alike, so the listener
                // must not be null.
                listener.onInquiryFinished(success, errorMessage, result);
            }

            @Override
            public void onResult(boolean success, int status, String message, String result) {
                onInquiryResult(success, status, message, result);
            }
        }).startRequestWithMode(PayRequest.FLAG_LOADING, FtnnRes.RStringStr("m4399_rec_fetching_youbi_balance"));
    }

    private void showBalance(String amount) {
        CharacterStyle[] styles = new CharacterStyle[] { new ForegroundColorSpan(0xFFFF7F17), new StyleSpan(Typeface.BOLD),
            new AbsoluteSizeSpan((int) textSize) };
        // The amount and the "%1s" template go to sectionFormat with the colour, bold and size
        // spans.
        SpannableStringBuilder showText = StringUtils.sectionFormat(amount, "%1s", styles);
        showResultText(showText);
    }

    private void showInquiryFailed() {
        String reason = FtnnRes.RStringStr("m4399_rec_inquiry_fail");
        CharacterStyle[] styles = new CharacterStyle[] { new ForegroundColorSpan(0xFF999999) };
        SpannableStringBuilder showText = StringUtils.sectionFormat(reason, "%1s", styles);
        if (prefixView != null) {
            // The failure hides the prefix and suffix; setInquiryPrefix and setInquirySuffix make
            // them visible again.
            prefixView.setVisibility(View.GONE);
        }
        if (suffixView != null) {
            suffixView.setVisibility(View.GONE);
        }
        showResultText(showText);
    }

    private void showResultText(SpannableStringBuilder showText) {
        // clearAnimation is needed before hiding, because the rotation started in initView would
        // otherwise keep running.
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);
        if (balanceView != null) {
            FrameLayout.LayoutParams params = (LayoutParams) balanceView.getLayoutParams();
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            // Resets size and margins so the text wraps its content and sits by FrameLayout's
            // default placement.
            params.setMargins(0, 0, 0, 0);

            balanceView.setLayoutParams(params);
            balanceView.setVisibility(View.VISIBLE);
            balanceView.setText(showText);
            // 11 sp is the base size; on success the AbsoluteSizeSpan overrides it for the balance
            // part.
            balanceView.setTextSize(11);
        }
    }

    public void setInquiryPrefix(String prefix) {
        if (prefixView != null) {
            prefixView.setVisibility(View.VISIBLE);
            prefixView.setText(prefix);
        }
    }

    public void setInquirySuffix(String suffix) {
        if (suffixView != null) {
            suffixView.setVisibility(View.VISIBLE);
            suffixView.setText(suffix);
        }
    }

    public void setYoubiBalance(String amount) {
        showBalance(amount);
    }
}

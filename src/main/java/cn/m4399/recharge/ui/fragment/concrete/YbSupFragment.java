/*
 * Typed-or-grid amount page on the youbi layout, with an added balance bar. The bar gets an
 * inquiring prefix when the view is built. Once the activity exists, a balance cached in
 * YoubiPayment is shown directly. When the cache holds UninquiryYoubi, the bar starts a lookup
 * with the order's user id and token and the settings' game union, and a successful result is
 * stored back into the cache.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.payment.YoubiPayment;
import cn.m4399.recharge.ui.widget.InquiryBar;

public class YbSupFragment extends NormalSupFragment {
	private InquiryBar inquiryBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(RLayout("m4399_rec_page_sup_youbi"), container, false);
		initViews();
		// Must follow initViews, which is where inputField is assigned.
		setYoubiHint();
		initInquiryBar();

		return rootView;
	}
	
	private void initInquiryBar() {
		inquiryBar = (InquiryBar) this.findView("inquiry_bar");
		
		if (null != inquiryBar) {
			inquiryBar.setInquiryPrefix(RStringStr("m4399_rec_youbi_inquiring"));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		queryYoubiBalance();
	}

	private void queryYoubiBalance() {
		final String youbiBalance = YoubiPayment.getYoubiBalance();
		
		if ("UninquiryYoubi".equals(youbiBalance)
				&& null != inquiryBar) {
			inquiryBar.startInquiry(payOrder.getUserId(), payOrder.getToken(),
					RechargeSettings.getSettings().getGameUnion(),
					new InquiryBar.OnInquiryFinishedListener() {

				@Override
				public void onInquiryFinished(boolean succ, String msg, String balance) {
					// A failed lookup keeps the inquiring prefix and leaves the cache at its
					// marker.
					if (succ) {
						setInquiryLabels();
						YoubiPayment.setYoubiBalance(balance);
					}
				}
			});
		} else {
			// A cached balance is shown at once, with the balance prefix and unit replacing the
			// inquiring text.
			setInquiryLabels();
			inquiryBar.setYoubiBalance(youbiBalance);
		}
	}

	private void setYoubiHint() {
		if (null != inputField) {
            inputField.setHint(RString("m4399_rec_youbi_edittext_hint"));
        }
	}
	
	private void setInquiryLabels() {
		inquiryBar.setInquiryPrefix(RStringStr("m4399_rec_youbi_prefix"));
		inquiryBar.setInquirySuffix(RStringStr("m4399_rec_unit_youbi"));
	}
}

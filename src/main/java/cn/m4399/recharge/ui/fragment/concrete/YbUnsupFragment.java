/*
 * Unsupported-layout youbi page that adds only a balance bar to the base page. The bar starts with
 * an inquiring prefix. After the activity is created, a balance cached in YoubiPayment is
 * displayed at once. The UninquiryYoubi marker instead triggers a lookup with the order's user id,
 * token and the settings' game union, and a successful balance is cached for later pages.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.payment.YoubiPayment;
import cn.m4399.recharge.ui.widget.InquiryBar;

public class YbUnsupFragment extends NormalUnsupFragment {
	private InquiryBar inquiryBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(RLayout("m4399_rec_page_unsup_youbi"), container, false);
		initViews();
		initInquiryBar();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so initInquiryBar has already looked up the bar.
		queryYoubiBalance();
	}
	
	private void initInquiryBar() {
		inquiryBar = (InquiryBar) findView("inquiry_bar");
		
		if (null != inquiryBar) {
			inquiryBar.setInquiryPrefix(RStringStr("m4399_rec_youbi_inquiring"));
		}
	}
	
	private void queryYoubiBalance() {
		final String youbiBalance = YoubiPayment.getYoubiBalance();
		
		if ("UninquiryYoubi".equals(youbiBalance) 
				&& inquiryBar != null) {
			inquiryBar.startInquiry(payOrder.getUserId(), payOrder.getToken(),
					RechargeSettings.getSettings().getGameUnion(),
					new InquiryBar.OnInquiryFinishedListener() {

				@Override
				public void onInquiryFinished(boolean succ, String msg, String balance) {
					// On failure the cache keeps its marker, so a later page load queries again.
					if (succ) {
						setInquiryLabels();
						YoubiPayment.setYoubiBalance(balance);
					}
				}
			});
		} else {
			// The cached value is shown at once, with the prefix and youbi unit in place of the
			// inquiring text.
			setInquiryLabels();
			inquiryBar.setYoubiBalance(youbiBalance);
		}
	}
	
	private void setInquiryLabels() {
		inquiryBar.setInquiryPrefix(RStringStr("m4399_rec_youbi_prefix"));
		inquiryBar.setInquirySuffix(RStringStr("m4399_rec_unit_youbi"));
	}
}

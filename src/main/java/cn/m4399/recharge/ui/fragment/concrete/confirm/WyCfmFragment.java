/*
 * Confirm page for online-banking payment, built on TypeFragment. initData sets the amount from
 * the "money" argument and parses the bank list from the pay config into banks, and initViews
 * attaches BankAdapter to the grid. The adapter shows one button per bank and keeps one of them
 * selected. It writes the selected bank's code into payOrder's third extra when that cell is drawn
 * and whenever the user picks another bank.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.pay.PayConfigLoader;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

/**
 * 网银充值页面
 */
public class WyCfmFragment extends TypeFragment {
	/**
	 * 银行
	 */
	protected BankItem banks[];

	/** 九宫格布局 */
	protected GridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(RLayout("m4399_rec_page_confirm_wangyin"), container, false);
		initViews();
		return rootView;
	}

	@Override
	protected void initData() {
		super.initData();
		try {
			String amount = getArguments().getString("money");
			payOrder.setAmount(amount);
		} catch (Exception e) {
		}
		loadBanks();
	}

	private void loadBanks() {
		JSONObject config = PayConfigLoader.getInstance().getPayConfig();
		String bankPlain = null;
		if (config != null) {
			// The bank list is stored as a single string under key "710" of the pay config.
			JSONObject typeConfig = config.optJSONObject("710");
			if (typeConfig != null) {
				bankPlain = typeConfig.optString("bank");
			}
		}

		// optString returns "" rather than null for a missing key, which gives no banks. An entry
		// without a comma shows its code as its name.
		if (!StringUtils.isEmpty(bankPlain)) {
			// Entries are split on "|", and each entry on "," into code and name. For example,
			// "A01,First|B02" gives (A01, First) and (B02, B02).
			String[] bankInfos = bankPlain.split("\\|");
			banks = new BankItem[bankInfos.length];
			for (int i = 0; i < bankInfos.length; i++) {
				String[] infos = bankInfos[i].split(",");
				banks[i] = new BankItem(infos[0], infos.length > 1 ? infos[1] : infos[0]);
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		setupGridView();
	}

	private void setupGridView() {
		if (gridView != null) {
			// When the view is created again, the old grid's children are cleared before the grid
			// from the fresh layout is looked up.
			gridView.removeAllViewsInLayout();
		}
		gridView = (GridView) findView("rmd_gridview");
		gridView.setAdapter(new BankAdapter());
	}

	private class BankAdapter extends BaseAdapter {
		/**
		 * Starts at 0, so the first bank is selected until the user picks another.
		 */
		public int selectedIndex;

		@Override
		public int getCount() {
			// banks stays null when there is no config or no bank in it.
			return banks == null ? 0 : banks.length;
		}

		@Override
		public Object getItem(int position) {
			return banks[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			View item;
			if (convertView == null) {
				item = LayoutInflater.from(getActivity()).inflate(RLayout("m4399_rec_item_rmd"), null);
			} else {
				item = convertView;
			}

			final Button itemButton = (Button) item.findViewById(RId("rmd_item"));
			itemButton.setText(banks[position].name);

			// the selected bank, the first by default
			itemButton.setSelected(position == selectedIndex);
			if (position == selectedIndex) {
				// extra3 is filled only once the selected cell is drawn. With no banks getCount is
				// 0, no cell is drawn and it stays unset.
				payOrder.setExtra3(banks[position].code);
			}

			itemButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedIndex != position) {
						// getChildAt takes a visible-child index; the selected item may be off
						// screen.
						View lastChild = parent.getChildAt(selectedIndex - ((GridView) parent).getFirstVisiblePosition());
						Button lastSelected = null == lastChild ? null : (Button) lastChild.findViewById(
								RId("rmd_item"));
						if (lastSelected != null) {
							lastSelected.setSelected(false);
						}
						itemButton.setSelected(true);
						payOrder.setExtra3(banks[position].code);
						// selectedIndex is updated last so the lookup above still finds the
						// previous button's position.
						selectedIndex = position;
					}
				}
			});

			return item;
		}
	}

	/** 银行数据bean */
	public final class BankItem {
		public String code;
		public String name;

		public BankItem(String code, String name) {
			this.code = code;
			this.name = name;
		}
	}
}

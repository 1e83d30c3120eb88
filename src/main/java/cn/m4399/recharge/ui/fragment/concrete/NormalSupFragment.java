/*
 * Builds a payment page where the sum comes either from a typed field or from a grid of entries
 * split from the channel's comma-separated handMoney setting. The text watcher and the grid's
 * click listener both end in updateSum, and they keep the two inputs apart. Typing moves the grid
 * highlight to a button whose label matches. Picking a button empties the field with the watcher
 * detached. When the order has a subject, grid sums below the order amount are greyed out and
 * disabled.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * Payment page with a free-entry amount field plus a grid of recommended sums; typing in the field
 * and tapping a grid button both feed updateSum.
 */
public class NormalSupFragment extends TypeFragment {

	protected GridView amountGrid;
	protected String[] amounts;
	
	protected EditText inputField;

	/**
	 * selectAmount removes and re-adds this same instance, so it must stay a single field rather
	 * than a new object per registration.
	 */
	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 默认
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// 默认
		}

		@Override
		public void afterTextChanged(Editable s) {
			String input = inputField.getText().toString();
			
			if (input.equals("")) {
				// Recover the cost.
				updateSum(Order.getInstance().getAmount());
			} else {
				// initViews registers the watcher before setupAmountGrid assigns the grid, so text
				// changes in that window skip the highlighting.
				if (null != amountGrid) {
					highlightMatchingAmount(input);
				}

				// Reject the last typed character if the input is not accepted.
				if (false == payLauncher.isPayTypeSupported(input)) {
					// Deleting from s inside afterTextChanged calls this watcher again with the
					// shorter text, which then passes the same checks. For example, with 107 typed
					// and the cursor at the end, index is 3 and delete(2, 3) leaves 10.
					int index = inputField.getSelectionStart();
					s.delete(index - 1, index);
				} else {
					updateSum(input);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(
				RLayout("m4399_rec_page_sup_normal"), container,
				false);

		initViews();

		return rootView;
	}

	@Override
	protected void initViews() {
		super.initViews();

		inputField = (EditText) findView("input_sum");
		
		if (null != inputField) {
			inputField.addTextChangedListener(inputWatcher);
		}

		setupAmountGrid();
	}

	private void setupAmountGrid() {
		// "10,50,100" gives three buttons; entries stay strings and are compared textually with
		// the typed input and the order amount.
		amounts = channel.config.handMoney.split(",");

		if (null != amountGrid) {
			amountGrid.removeAllViewsInLayout();
		}

		amountGrid = (GridView) findView("rmd_gridview");
		amountGrid.setAdapter(new AmountAdapter());
	}

	private class AmountAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return amounts.length;

		}

		@Override
		public Object getItem(int position) {

			return amounts[position];

		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View itemView = convertView;

			if (itemView == null) {

				itemView = LayoutInflater.from(getActivity()).inflate(
						RLayout("m4399_rec_item_rmd"), null);

			}

			final Button itemButton = (Button) itemView
					.findViewById(RId("rmd_item"));

			itemButton.setText(amounts[position] + RStringStr("m4399_rec_unit_yuan"));

			// A reused convertView is re-enabled for a sum that is not too small.
			if (isBelowMinimum(amounts[position])) {
				itemButton.setEnabled(false);
				itemButton.setTextColor(0xffaaaaaa);
			} else {
				itemButton.setEnabled(true);
				itemButton.setTextColor(getResources().getColor(R("m4399_rec_text_on_btn", "color")));
			}

			// The highlight needs exact string equality with the order amount, so "10" and "10.00"
			// would not match.
			final String currentAmount = payOrder.getAmount();

			itemButton.setSelected(currentAmount.equals(amounts[position]));

			itemButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Only attached cells are children, so off-screen cells take their selected
					// state from the comparison above when getView rebuilds them.
					for (int i = parent.getChildCount(); i > 0; --i) {
						final Button button = (Button) (parent.getChildAt(i - 1)
								.findViewById(RId("rmd_item")));
						if (button != null) {
							button.setSelected(false);
						}
					}

					itemButton.setSelected(true);

					selectAmount(position);
				}
			});

			return itemView;
		}
		
		/**
		 * A sum is too small only when the subject is non-empty and its integer value is below the
		 * order's integer amount. With order amount 30, entry 10 is disabled and 50 stays enabled.
		 */
		private boolean isBelowMinimum(String amount) {
			final int amountSum = StringUtils.str2Int(amount, -1);
			final int amountCost = payOrder.getAmountInt();

			return false == StringUtils.isEmpty(payOrder.getSubject()) 
					&& (amountSum < amountCost);
		}
	}

	/**
	 * With the watcher detached, the emptied field does not trigger the empty-text branch that
	 * would first set the order amount.
	 */
	public void selectAmount(int position) {
		inputField.removeTextChangedListener(inputWatcher);
		inputField.setText("");
		inputField.clearFocus();
		inputField.addTextChangedListener(inputWatcher);

		updateSum(amounts[position]);
	}

	/**
	 * Each visible button's label has the unit text stripped before it is compared with the input.
	 */
	private void highlightMatchingAmount(String input) {
		for (int i = 0; i < amountGrid.getChildCount(); ++i) {
			View child = amountGrid.getChildAt(i);

			final Button button = (Button) child.findViewById(RId("rmd_item"));

			if (button != null) {
				final String onGrid = button.getText().toString()
						.replace(this.unit, "");

				if (input.equals(onGrid) && false == button.isSelected()) {
					button.setSelected(true);
				} else if (button.isSelected()) {
					button.setSelected(false);
				}
			}
		}
	}
}

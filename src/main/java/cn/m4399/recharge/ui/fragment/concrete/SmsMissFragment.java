/*
 * Payment page whose sum comes only from a grid of recommended entries split from the channel's
 * handMoney list. On setup, the entry whose index StringUtils.findMatchestSum returns becomes the
 * order sum. The adapter records the selected position and moves both highlight and sum when
 * another button is tapped. For card types 80 and 79 the next button leads to SmsCfmFragment. A
 * result for request 5554 either continues the channel's payment or ends it with a failure result.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.ActivityResultHandler;
import cn.m4399.recharge.pay.impl.BasePay;
import cn.m4399.recharge.pay.channel.impl.HuafubaoChannel;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.SmsCfmFragment;
import cn.m4399.recharge.utils.common.StringUtils;

public class SmsMissFragment extends TypeFragment implements ActivityResultHandler {

    protected GridView amountGrid;
    protected String[] amounts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(RLayout("m4399_rec_page_sup_sms_miss"), container, false);
        initViews();
        setNextStepText();

        return rootView;
    }

    @Override
	protected void initViews() {
		super.initViews();
		
		setupAmountGrid();
		// Needs amounts filled by setupAmountGrid first; the closest recommended sum becomes the
		// order amount right away.
		selectMatchedAmount();
	}

    private void setNextStepText() {
        final Button nextStep = (Button) findView("goto_pay");
        if (null != nextStep) {
            nextStep.setText(RString("m4399_rec_next_step"));
        }
    }


    private void selectMatchedAmount() {
        final String currentAmount = payOrder.getAmount();
        // The index is used without a range check, so findMatchestSum must return a position
        // inside amounts.
        final int selectedIndex = StringUtils.findMatchestSum(currentAmount, amounts);
        updateSum(amounts[selectedIndex]);
    }

	private void setupAmountGrid() {
		// "10,50,100" yields three entries, one button each; the string form is what updateSum
		// receives.
		amounts = channel.config.handMoney.split(",");

		if (null != amountGrid) {
			amountGrid.removeAllViewsInLayout();
		}

		amountGrid = (GridView) findView("rmd_gridview");
		amountGrid.setAdapter(new MissAmountAdapter());
	}

	private class MissAmountAdapter extends BaseAdapter {
		/**
		 * Starts at the index selectMatchedAmount used, so the initial highlight and the order sum
		 * agree. Afterwards it changes only on a click.
		 */
		private int selectedIndex;
		
		public MissAmountAdapter() {
			final String currentAmount = payOrder.getAmount();
			selectedIndex = StringUtils.findMatchestSum(currentAmount, amounts);
		}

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
		public View getView(final int pos, View convertView, final ViewGroup parent) {
			View itemView = convertView;

			if (null == itemView) {
				itemView = LayoutInflater.from(getActivity()).inflate(
						RLayout("m4399_rec_item_rmd"), null);
			}

			final Button itemButton = (Button) itemView
					.findViewById(RId("rmd_item"));
			
			// Both branches set enabled state and colour because a reused convertView may still
			// carry another position's state.
			if (isBelowMinimum(amounts[pos])) {
				itemButton.setEnabled(false);
				itemButton.setTextColor(0xffaaaaaa);
			} else {
				itemButton.setEnabled(true);
				itemButton.setTextColor(getResources().getColor(R("m4399_rec_text_on_btn", "color")));
			}
			
			itemButton.setText(amounts[pos] + unit);

			itemButton.setSelected(pos == selectedIndex);

			itemButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the already selected position does nothing, so updateSum is not
					// repeated.
					if (selectedIndex != pos) {
						// getChildAt indexes visible children; the previous button may be
						// scrolled away.
						View child = parent.getChildAt(selectedIndex - ((GridView) parent).getFirstVisiblePosition());
						// With selectedIndex 7 and first visible position 4, the old button is
						// child 3. If it lies outside the visible range, getChildAt returns null
						// and only the new button is marked; getView later restores the old cell
						// from selectedIndex.
						Button button = null == child ? null : (Button) (child
								.findViewById(RId("rmd_item")));
						
						if (null != button) {
							button.setSelected(false);
						}
						
						itemButton.setSelected(true);
						
						updateSum(amounts[pos]);
						
						// Set after the sum update so that cells rebuilt by getView highlight the
						// new position.
						selectedIndex = pos;
					}
				}
			});

			return itemView;
		}
		
		/**
		 * Same rule as the normal page: with a non-empty subject, entries whose integer value is
		 * below the order's integer amount are disabled.
		 */
		private boolean isBelowMinimum(String amount) {
			final int amountSum = StringUtils.str2Int(amount, -1);
			final int amountCost = payOrder.getAmountInt();

			return false == StringUtils.isEmpty(payOrder.getSubject()) 
					&& (amountSum < amountCost);
		}
	}

    @Override
    protected void goToPay() {
        if (cardType == 80
                || cardType == 79) {
            Bundle data = new Bundle();
            data.putString("money", payOrder.getAmount());

            BaseFragment f = new SmsCfmFragment();
            f.setArguments(data);

            listener.onSwitchFragment(f, cardType);
        } else {
            super.goToPay();
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Success continues the HuafubaoChannel payment. A null intent finishes with 7003, and any
        // other intent with 6002.
        if (requestCode == 5554) {
            if (null != data && data.getExtras().getBoolean("succ")) {
                ((HuafubaoChannel) payLauncher).continuePay();
            } else {
                final int result;
                if (null == data) {
                    result = 7003;
                } else {
                    result = 6002;
                }
                PayResult payResult = new PayResult(cardType, result, getResultText(result),
                        payLauncher.getOrderId(), null, 1);
                payLauncher.finishPay(payResult, BasePay.DisplayMode.SHOW);
            }
        }
    }
}

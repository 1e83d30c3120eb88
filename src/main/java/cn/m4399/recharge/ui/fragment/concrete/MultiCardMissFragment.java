/*
 * Page where the user picks a multi-card channel and one of that channel's allowed amounts, then
 * moves to a confirm page. onCreate picks the starting card type from pay history or from the
 * first plugin channel whose maximum covers the order amount, builds the channel data and lists
 * every plugin channel that covers the amount. onCreateView inflates the layout, and initViews
 * adds a card grid and an amount grid and snaps the amount to an allowed value. Tapping a card
 * tells the host, then reruns initData and initViews so both grids and all texts follow the new
 * channel. goToPay passes the amount on rather than paying here.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.pay.channel.ChannelFactory;
import cn.m4399.recharge.subject.SubjectFormatterFactory;
import cn.m4399.recharge.model.IdNamePair;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.pay.HistoryStore;
import cn.m4399.recharge.pay.PayChannelSets;
import cn.m4399.recharge.pay.PayTypeVector;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.MultiCardCfmFragment;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.ArrayList;

/**
 * Covers the Resources.getColor(int) call in AmountAdapter.
 */
@SuppressWarnings("deprecation")
public class MultiCardMissFragment extends TypeFragment {
  private GridView cardTypeGrid;
  private ArrayList<IdNamePair> cardOptions;
  private GridView amountGrid;
  /**
   * Allowed amounts of the current channel, split from config.allowMoney; for example "10,30,50"
   * gives three buttons.
   */
  private String[] amounts;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // initData runs again after the choice, so channel, payLauncher and amounts belong to the
    // chosen cardType.
    chooseDefaultCard();
    initData();
    // This step needs payOrder from initData, because the filter compares channels against its
    // amount.
    loadCardOptions();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    rootView = inflater.inflate(RLayout("m4399_rec_page_sup_multi_card"), container, false);
    // 初始化视图
    initViews();

    setNextButtonText();
    return rootView;
  }

  @Override
  protected void initData() {
    // payOrder is fetched again on each card change. An amount picked in the grid is therefore
    // replaced by the shared order's amount, and selectMatchedAmount snaps it again.
    this.payOrder = Order.getInstance().copy();
    // 获取当前类型支付类型
    this.channel = PayTypeVector.getPayType(cardType);
    // 定义一个对象用于打开支付引擎
    this.payLauncher = ChannelFactory.create(getActivity(), cardType);
    // 单位
    unit = channel.config.unit;
    // 产品名称生成器，用于后续计算产品名称
    subjectFormatter = SubjectFormatterFactory.create();

    // 金额列表
    amounts = channel.config.allowMoney.split(",");
  }

  private void chooseDefaultCard() {
    // A history type is reused only when it is a multi-card channel that exists and whose maximum
    // covers the current amount. Every other case, including having no history, searches
    // pluginChannelIds.
    boolean noHistory = HistoryStore.getTimes() == 0;
    String sum = Order.getInstance().getAmount();

    if (!noHistory) {
      int historyCardType = HistoryStore.getType();
      // 多卡渠道
      if (PayChannelSets.multiCardChannelIds.contains(historyCardType)) {
        PayType card = PayTypeVector.getPayType(historyCardType);
        if (card != null && card.isWithinMaxAmount(sum)) {
          cardType = historyCardType;
        } else {
          cardType = findAvailableType();
        }
      } else {
        // 网络类
        cardType = findAvailableType();
      }
    } else {
      cardType = findAvailableType();
    }
  }

  /**
   * Returns the first channel in pluginChannelIds order that exists and whose maximum covers the
   * shared order's amount, and 68 otherwise. For example, if the first listed channel's maximum is
   * below the amount and the second covers it, the second id is returned.
   */
  private int findAvailableType() {
    String sum = Order.getInstance().getAmount();
    int defaultType = 68;
    // 把所有的算进去
    for (int i = 0; i < PayChannelSets.pluginChannelIds.length; i++) {
      int typeId = PayChannelSets.pluginChannelIds[i];
      PayType card = PayTypeVector.getPayType(typeId);
      if (card != null) {
        if (card.isWithinMaxAmount(sum)) {
          defaultType = typeId;
          break;
        }
      }
    }
    return defaultType;
  }

  private void loadCardOptions() {
    String sum = payOrder.getAmount();
    cardOptions = new ArrayList<>();
    // j always equals the list size, so add(j++, ...) appends and the options keep
    // pluginChannelIds order. Channels whose maximum is below the amount are left out.
    for (int i = 0, j = 0; i < PayChannelSets.pluginChannelIds.length; i++) {
      int typeId = PayChannelSets.pluginChannelIds[i];
      PayType card = PayTypeVector.getPayType(typeId);
      if (card != null) {
        // 如果可支持当前费用，那么就显示
        if (card.isWithinMaxAmount(sum)) {
          cardOptions.add(j++, new IdNamePair(typeId, card.config.shortName));
        }
      }
    }
  }

  @Override
  protected void initViews() {
    super.initViews();
    initCardTypeGrid();
    initAmountGrid();

    // Both this call and AmountAdapter use findMatchestSum on the same amount, so the highlighted
    // button matches the amount set through updateSum.
    selectMatchedAmount();
  }

  private void setNextButtonText() {
    Button nextButton = (Button) findView("goto_pay");
    if (nextButton != null) {
      nextButton.setText(RString("m4399_rec_next_step"));
    }
  }

  private void selectMatchedAmount() {
    // amounts must not be empty, since the returned index is used directly.
    int selectedIndex = StringUtils.findMatchestSum(payOrder.getAmount(), amounts);
    String amount = amounts[selectedIndex];
    updateSum(amount);
  }

  /**
   * 充值序列按钮部分
   */
  protected void initCardTypeGrid() {
    if (cardTypeGrid != null) {
      // When the page is rebuilt after a card change, the old grid's children are cleared before a
      // new adapter is set.
      cardTypeGrid.removeAllViewsInLayout();
    }
    cardTypeGrid = (GridView) findView("card_type_gridview");
    cardTypeGrid.setAdapter(new CardTypeAdapter());
  }

  private class CardTypeAdapter extends BaseAdapter {
    private int selectedIndex;

    /**
     * If cardType matches no option, selectedIndex stays 0 and the first button is shown as
     * selected.
     */
    public CardTypeAdapter() {
      // compute the selected position
      for (int i = 0; i < cardOptions.size(); i++) {
        if (cardOptions.get(i).id == cardType) {
          selectedIndex = i;
          break;
        }
      }
    }

    @Override
    public int getCount() {
      return cardOptions.size();
    }

    @Override
    public Object getItem(int position) {
      return cardOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if (convertView == null) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        view = inflater.inflate(RLayout("m4399_rec_item_card"), null);
      }
      final Button itemButton = (Button) view.findViewById(RId("rmd_item"));
      final IdNamePair cardOption = cardOptions.get(position);
      // Recycled views are reset, so background and selection follow the position.
      itemButton.setBackgroundResource(RDrawable(position == 0 ? "m4399_rec_card_first_btn_bg" : "m4399_rec_btn_bg"));
      itemButton.setText(cardOption.name);
      itemButton.setSelected(position == selectedIndex);
      itemButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (selectedIndex != position) {
            // getChildAt takes a visible child index; the previously selected item may be off
            // screen.
            View selectedChild = parent.getChildAt(selectedIndex - ((GridView) parent).getFirstVisiblePosition());
            Button selectedButton = null == selectedChild ? null : (Button) selectedChild.findViewById(
                RId("rmd_item"));
            if (null != selectedButton) {
              selectedButton.setSelected(false);
            }
            itemButton.setSelected(true);
            // Rebuilds the whole page for the new channel, including new adapters for both grids.
            onCardTypeSelected(position);
            selectedIndex = position;
          }
        }
      });
      return view;
    }
  }

  /**
   * The host learns the new type before the page data is rebuilt from cardType.
   */
  private void onCardTypeSelected(int index) {
    this.cardType = cardOptions.get(index).id;
    listener.onTypeChanged(cardType);
    initData();
    initViews();
  }

  private void initAmountGrid() {
    if (amountGrid != null) {
      amountGrid.removeAllViewsInLayout();
    }
    amountGrid = (GridView) findView("rmd_gridview");
    amountGrid.setAdapter(new AmountAdapter());

  }

  private class AmountAdapter extends BaseAdapter {
    private int selectedIndex;

    public AmountAdapter() {
      // Highlights the index findMatchestSum picks for the order amount, which is the same index
      // selectMatchedAmount applies.
      selectedIndex = StringUtils.findMatchestSum(payOrder.getAmount(), amounts);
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
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if (convertView == null) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        view = inflater.inflate(RLayout("m4399_rec_item_rmd"), null);
      }
      final Button amountButton = (Button) view.findViewById(RId("rmd_item"));
      if (isAmountDisabled(amounts[position])) {
        amountButton.setEnabled(false);
        // Opaque grey marks a disabled amount.
        amountButton.setTextColor(0xFFaaaaaa);
      } else {
        amountButton.setEnabled(true);
        amountButton.setTextColor(getResources().getColor(R("m4399_rec_text_on_btn", "color")));
      }
      // For example, amount "30" shows as 30 followed by the channel's unit text.
      amountButton.setText(amounts[position] + unit);
      amountButton.setSelected(position == selectedIndex);
      amountButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (selectedIndex != position) {
            View selectChild = parent.getChildAt(selectedIndex - ((GridView) parent).getFirstVisiblePosition());
            Button selectButton = null == selectChild ? null : (Button) selectChild.findViewById(
                RId("rmd_item"));
            if (null != selectButton) {
              selectButton.setSelected(false);
            }
            amountButton.setSelected(true);
            // Updates payOrder's amount and subject, and the disabled check in later renders
            // compares against this new amount.
            updateSum(amounts[position]);
            selectedIndex = position;
          }
        }
      });
      return view;
    }

    /**
     * An amount is disabled only when payOrder already has a subject and the amount is below
     * payOrder's current amount. An unparsable amount becomes -1, which is below any positive
     * amount. For example, with a subject set and an amount of 30, the 10 button is disabled while
     * 30 and 50 stay enabled.
     */
    private boolean isAmountDisabled(String amount) {
      int intSum = StringUtils.str2Int(amount, -1);
      int maxSum = payOrder.getAmountInt();
      if (!StringUtils.isEmpty(payOrder.getSubject()) && intSum < maxSum) {
        return true;
      }
      return false;
    }
  }

  /************************************** other method ***************************************/

  @Override
  protected void goToPay() {
    // No payment starts here. The chosen amount goes to MultiCardCfmFragment under the key
    // "money", and the host switches to that page for cardType.
    Bundle bundle = new Bundle();
    bundle.putString("money", payOrder.getAmount());
    BaseFragment fragment = new MultiCardCfmFragment();
    fragment.setArguments(bundle);
    listener.onSwitchFragment(fragment, cardType);
  }

}

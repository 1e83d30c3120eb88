/*
 * Page for multi-card channels when the amount is fixed. Only channels whose allowed money matches
 * the order amount are offered, and there is no amount grid. onCreate picks a card type from
 * history or from the first matching plugin channel, builds its channel data and lists the
 * matching channels. onCreateView inflates the layout and initViews adds the card grid. Tapping a
 * card tells the host and reruns initData and initViews for the new channel, and goToPay passes
 * the amount to a confirm page.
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

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MultiCardUnsupFragment extends TypeFragment {
  private GridView cardTypeGrid;
  private ArrayList<IdNamePair> cardOptions;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    chooseDefaultCard();
    // This runs after chooseDefaultCard, so channel and payLauncher belong to the chosen cardType.
    initData();
    loadCardOptions();

  }

  private void chooseDefaultCard() {
    // A history type is kept only for an existing multi-card channel whose allowed money matches
    // the amount; otherwise the first matching plugin channel is used.
    boolean noHistory = HistoryStore.getTimes() == 0;
    String sum = Order.getInstance().getAmount();

    if (!noHistory) {
      int historyCardType = HistoryStore.getType();
      // 多卡渠道
      if (PayChannelSets.multiCardChannelIds.contains(historyCardType)) {
        PayType card = PayTypeVector.getPayType(historyCardType);
        if (card != null && card.matchesAllowMoney(sum)) {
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
   * Walks pluginChannelIds in order, filtering by matchesAllowMoney instead of a maximum, and
   * returns 68 when no listed channel matches.
   */
  private int findAvailableType() {
    String sum = Order.getInstance().getAmount();
    int defaultType = 68;
    // 把所有的算进去
    for (int i = 0; i < PayChannelSets.pluginChannelIds.length; i++) {
      int typeId = PayChannelSets.pluginChannelIds[i];
      PayType card = PayTypeVector.getPayType(typeId);
      if (card != null) {
        if (card.matchesAllowMoney(sum)) {
          defaultType = typeId;
          break;
        }
      }
    }
    return defaultType;
  }

  @Override
  protected void initData() {
    // This page never calls updateSum, so payOrder keeps the shared order's amount across card
    // changes.
    this.payOrder = Order.getInstance().copy();
    // 获取当前类型支付类型
    this.channel = PayTypeVector.getPayType(cardType);
    // 定义一个对象用于打开支付引擎
    this.payLauncher = ChannelFactory.create(getActivity(), cardType);
    // 单位
    unit = channel.config.unit;
    // 产品名称生成器，用于后续计算产品名称
    subjectFormatter = SubjectFormatterFactory.create();
  }

  private void loadCardOptions() {
    String sum = payOrder.getAmount();
    cardOptions = new ArrayList<>();
    // j equals the list size at each add, so options are appended in pluginChannelIds order.
    for (int i = 0, j = 0; i < PayChannelSets.pluginChannelIds.length; i++) {
      int typeId = PayChannelSets.pluginChannelIds[i];
      PayType card = PayTypeVector.getPayType(typeId);
      if (card != null && card.matchesAllowMoney(sum)) {
        cardOptions.add(j++, new IdNamePair(typeId, card.config.shortName));
      }
    }
  }

  private void setNextButtonText() {
    Button nextButton = (Button) findView("goto_pay");
    if (nextButton != null) {
      nextButton.setText(RString("m4399_rec_next_step"));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // The layout must contain card_type_gridview, because initCardTypeGrid calls setAdapter on it
    // directly.
    rootView = inflater.inflate(RLayout("m4399_rec_page_unsup_multi_card"), container, false);
    // 初始化视图
    initViews();

    setNextButtonText();

    return rootView;
  }

  @Override
  protected void initViews() {
    super.initViews();
    // Only the card grid is added; the amount stays as refreshSum showed it.
    initCardTypeGrid();
  }

  /**
   * 充值序列按钮部分
   */
  protected void initCardTypeGrid() {
    // When the page is rebuilt after a card change, the previous grid's children are cleared
    // before a new adapter is set.
    if (cardTypeGrid != null) {
      cardTypeGrid.removeAllViewsInLayout();
    }
    cardTypeGrid = (GridView) findView("card_type_gridview");
    cardTypeGrid.setAdapter(new CardTypeAdapter());
  }

  private class CardTypeAdapter extends BaseAdapter {
    private int selectedIndex;

    /**
     * selectedIndex stays 0 when cardType is not in the list, so the first button is shown as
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
      // Only the first card gets the first-button background. Selection is reset on every bind, so
      // recycled views show the right state.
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
            // Rebuilds the page, with a new adapter, for the chosen channel.
            onCardTypeSelected(position);
            selectedIndex = position;
          }
        }
      });
      return view;
    }
  }

  /**
   * The host is told the new type before the data and views are rebuilt from cardType.
   */
  private void onCardTypeSelected(int index) {
    this.cardType = cardOptions.get(index).id;
    listener.onTypeChanged(cardType);
    initData();
    initViews();
  }

  /************************************** other method ***************************************/
  @Override
  protected void goToPay() {
    // Payment does not start here. The amount goes under the key "money" to MultiCardCfmFragment,
    // which the host shows for cardType.
    Bundle bundle = new Bundle();
    bundle.putString("money", payOrder.getAmount());
    BaseFragment fragment = new MultiCardCfmFragment();
    fragment.setArguments(bundle);
    listener.onSwitchFragment(fragment, cardType);
  }
}

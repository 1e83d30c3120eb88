/*
 * Base for pages that collect and launch one payment type. initData, run from onCreate, asks the
 * host for the current card type, looks up its PayType and pay launcher, and takes payOrder from
 * Order.getInstance().copy(). initViews then fills the title, amount, subject, unit, role, hotline
 * and instruction from the channel config and payOrder, so subclasses call it only after rootView
 * is inflated. updateSum keeps the amount and the subject derived from it in step. goToPay hands
 * payOrder to the launcher, whose callback forwards the next page or the result to the host.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.pay.channel.ChannelFactory;
import cn.m4399.recharge.pay.impl.BasePay;
import cn.m4399.recharge.subject.SubjectFormatterFactory;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.pay.PayTypeVector;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.recharge.utils.common.StringUtils;

public abstract class TypeFragment extends BaseFragment {
  // 当前钱的具体的唯一标识
  protected int cardType;
  // 点卡类型
  protected PayType channel;
  // 支付方式类型
  protected BasePay payLauncher;
  /**
   * Unit text from channel.config; the amount-grid page appends it to each amount label.
   */
  protected String unit;
  /**
   * Product name from the last refreshSubject; goToPay writes it into payOrder.
   */
  protected String subject;

  @Override
  protected void bindListeners() {
    super.bindListeners();
    // 其它支付
    LinearLayout otherTypeButton = (LinearLayout) findView("other_type");
    if (otherTypeButton != null) {
      otherTypeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Acts like the back key, so the host decides which page is shown next.
          getActivity().onBackPressed();
        }
      });
    }
    // 下一步
    Button nextButton = (Button) findView("goto_pay");
    if (nextButton != null) {
      nextButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          goToPay();
        }
      });
    }

    // 充值说明
    TextView instruction = (TextView) findView("sdk_instruction");
    if (instruction != null) {
      instruction.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 弹出充值说明
          String instString = channel.config.instructionText;
          showMessage(channel.config.instructionTitle, instString);
        }
      });
    }
  }

  @Override
  protected void initData() {
    // 获取钱的具体的唯一标识
    cardType = getPayType();
    // 获取当前类型支付类型
    channel = PayTypeVector.getPayType(cardType);
    // 定义一个对象用于打开支付引擎
    payLauncher = ChannelFactory.create(getActivity(), cardType);
    // 单位
    unit = channel.config.unit;
    // 产品名称生成器，用于后续计算产品名称
    subjectFormatter = SubjectFormatterFactory.create();
    // 订单
    payOrder = Order.getInstance().copy();
  }

  /**
   * 此函数只关心视图的展示。所有业务相关的由后续的函数初始化。
   */
  protected void initViews() {
    // Each step reads channel or payOrder, so initData must have run and rootView must be inflated
    // before this is called.
    initTitle();
    refreshSum();
    refreshSubject();
    refreshUnit();
    refreshRoleInfo();
    showServicePhone();
    showInstruction();
  }

  protected void initTitle() {
    TextView title = (TextView) findView("sdk_title");
    if (title != null) {
      title.setText(channel.config.pageTitle);
    }
  }

  protected void refreshSum() {
    // Unlike findView, this calls findViewById on rootView directly. The result is the same.
    TextView sum = (TextView) rootView.findViewById(RId("sum"));
    if (sum != null) {
      sum.setText(payOrder.getAmount());
    }
  }

  protected void refreshSubject() {
    // The formatter turns the current amount into subject, which then fills the first argument of
    // the m4399_rec_good_subject pattern.
    subject = subjectFormatter.format(payOrder.getAmount());
    String description = String.format(RStringStr("m4399_rec_good_subject"), subject);
    TextView subjectTV = (TextView) rootView.findViewById(RId("subject"));
    if (subjectTV != null) {
      subjectTV.setText(description);
    }
  }

  protected void refreshUnit() {
    // 更新单位
    unit = channel.config.unit;
    TextView unit = (TextView) findView("unit");
    if (unit != null) {
      unit.setText(this.unit);
    }
  }

  protected void refreshRoleInfo() {
    TextView roleInfo = (TextView) findView("role_info");
    if (roleInfo != null) {
      roleInfo.setText(payOrder.getUserName());
    }
  }

  public void showServicePhone() {
    TextView serviceNumber = (TextView) findView("sdk_telephone");
    if (serviceNumber != null && channel != null) {
      // setFlags replaces the paint's whole flag set, which leaves underline as the only flag.
      serviceNumber.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
      serviceNumber.setText(channel.config.hotline);
    }
  }

  protected void showInstruction() {
    TextView instruction = (TextView) findView("sdk_instruction");
    if (instruction != null) {
      instruction.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
      String instText = channel.config.instructionLink;
      // When instructionLink is empty, the text from the layout stays.
      if (!StringUtils.isEmpty(instText)) {
        instruction.setText(instText);
      }
    }
  }

  /**
   * Sets the amount, then redraws the sum and the subject that is derived from it.
   */
  protected void updateSum(String sum) {
    payOrder.setAmount(sum);
    refreshSum();
    refreshSubject();
  }

  protected void goToPay() {
    // subject comes from the last refreshSubject, so updateSum must have run after any change to
    // the amount.
    payOrder.setSubject(subject);
    // If no launcher exists for this card type, the tap does nothing.
    if (payLauncher != null) {
      // Results come back through this callback and are passed on to the host; this page does not
      // switch itself.
      payLauncher.pay(payOrder, new PayCallback() {
        @Override
        public void onNextFragment(BaseFragment nextFragment, int cardType) {
          listener.onPushFragment(nextFragment, cardType);
        }

        @Override
        public void onPayResult(PayResultFragment fragment, int payStatus) {
          listener.onShowResult(fragment, payStatus);
        }
      });
    }
  }
}

/*
 * Shared base for the recharge pages. It ties each fragment to its host activity, which must
 * implement FragChangedListener, and offers resource lookup by name, view lookup inside rootView
 * and common dialogs. Android's lifecycle fixes the order of calls: onAttach swaps the no-op
 * listener for the activity, onCreate then runs the subclass's initData, and onActivityCreated,
 * which comes after onCreateView, wires the cancel and hotline views through bindListeners. Page
 * changes and type changes are never made here; they are reported to the activity through the
 * listener.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.subject.SubjectFormatterFactory;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.recharge.ui.widget.AskPhoneDialog;
import cn.m4399.recharge.ui.widget.InstructionDialog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * Base for the recharge pages. Subclasses must set rootView before findView or bindListeners
 * runs, and must implement initData, which is called from onCreate.
 */
public abstract class BaseFragment extends Fragment {
  /**
   * Set by subclasses in initData; this class itself never reads it.
   */
  protected Order payOrder;
  protected SubjectFormatterFactory.Formatter subjectFormatter;
  protected View rootView;
  /**
   * Does nothing until onAttach replaces it, so before then getCurrentType returns 0 and each
   * callback is ignored.
   */
  protected FragChangedListener listener = new FragChangedListener() {
    @Override
    public void onSwitchFragment(BaseFragment toFragment, int payType) {
    }

    @Override
    public void onShowResult(PayResultFragment fragment, int payStatus) {
    }

    @Override
    public void onPushFragment(BaseFragment fragment, int payType) {
    }

    @Override
    public void onTypeChanged(int payType) {
    }

    @Override
    public void onCardSelected(int cardType) {
    }

    @Override
    public int getCurrentType() {
      return 0;
    }

    @Override
    public void onFinish() {
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // init data
    initData();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Casting here makes a host without the interface fail at attach time with a clear message,
      // not at the first callback.
      listener = (FragChangedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement FragChangedListener");
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // This runs after onCreateView, so rootView is set by the time bindListeners calls findView.
    bindListeners();
  }

  protected void bindListeners() {
    // ///////////////////////////////Common//////////////////////////////////////////
    LinearLayout cancelBtn = (LinearLayout) findView("sdk_cancel");
    if (cancelBtn != null) {
      cancelBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finishActivity();
        }
      });
    }
    TextView callPhone = (TextView) findView("sdk_telephone");
    if (callPhone != null) {
      callPhone.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Dials whatever text the view shows at click time, which TypeFragment.showServicePhone
          // sets to the channel hotline.
          String telephoneNum = ((TextView) v).getText().toString();
          showCallDialog(telephoneNum);
        }
      });
    }
    // ///////////////////////////////Common//////////////////////////////////////////
  }

  /**
   * Asks the listener on every call instead of caching, so it returns whatever the host reports at
   * that moment.
   */
  public final int getPayType() {
    return listener.getCurrentType();
  }

  /**
   * The number is captured when the dialog is built. Both buttons dismiss the dialog, and only the
   * call-now button dials.
   */
  protected void showCallDialog(final String telephoneNum) {
    final AskPhoneDialog dialog = new AskPhoneDialog(getActivity());
    dialog.setTelNumber(telephoneNum);
    dialog.setNotNowListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.setCallNowListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        callPhone(telephoneNum);
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  private void callPhone(String telephoneNum) {
    Uri uri = Uri.parse("tel:" + telephoneNum);
    // ACTION_CALL places the call directly instead of opening the dialer. Android requires the
    // CALL_PHONE permission for it, and without it startActivity throws SecurityException.
    Intent intent = new Intent(Intent.ACTION_CALL, uri);
    intent.setData(uri);
    startActivity(intent);
  }

  protected void showMessage(String title, String message) {
    InstructionDialog instructionDlg = new InstructionDialog(getActivity());
    instructionDlg.setTitle(title);
    // The message is passed through StringUtils.toHalfWidth before display.
    instructionDlg.setMessage(StringUtils.toHalfWidth(message));
    instructionDlg.show();
  }

  public interface FragChangedListener {
    public void onSwitchFragment(BaseFragment toFragment, int payType);

    public void onPushFragment(BaseFragment toFragment, int payType);

    public void onShowResult(PayResultFragment fragment, int payStatus);

    public void onTypeChanged(int currentType);

    public void onCardSelected(int type);

    public int getCurrentType();

    public void onFinish();
  }

  public void finishActivity() {
    // Call this only while the fragment is attached, because getActivity returns null after
    // detach.
    Activity activity = getActivity();
    activity.finish();
  }

  protected abstract void initData();

  /**
   * Resource ids are looked up by name through FtnnRes, and the helpers below only fix the type.
   * For example, RLayout("m4399_rec_page_sup_multi_card") is R with that name and "layout".
   */
  public static int R(String name, String defType) {
    return FtnnRes.R(name, defType);
  }

  public static int RString(String name) {
    return R(name, "string");
  }

  /**
   * Returns the string itself rather than its id; TypeFragment.refreshSubject uses it as a
   * String.format pattern.
   */
  public static String RStringStr(String name) {
    return FtnnRes.RStringStr(name);
  }

  public static int RLayout(String name) {
    return R(name, "layout");
  }

  public static int RDrawable(String name) {
    return R(name, "drawable");
  }

  public static int RId(String name) {
    return R(name, "id");
  }

  /**
   * 通过资源名称取得id，方便使用findViewById方法。
   *
   * @param name 在find时，写的资源名称
   * @return 当前本地资源名称对应的View。
   */
  protected View findView(String name) {
    // Fails if rootView is still null, so call this only after onCreateView has inflated the
    // layout.
    return rootView.findViewById(RId(name));
  }

  /**
   * @param status 当前状态
   * @return String 返回当前支付返回结果
   */
  protected String getResultText(int status) {
    return PayResult.resolveResultText(getActivity(), status);
  }
}

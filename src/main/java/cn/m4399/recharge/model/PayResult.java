/*
 * Carries the outcome of one recharge request: request id, result code, message, order id, extra
 * data and a finished flag. It can pass between Android components as a Parcelable. A static table
 * maps result codes to string resource names, and resolveResultText turns a code into displayed
 * text through FtnnRes. isAccepted treats codes 9000, 9001 and 9002 as success, and isFinished
 * reads the flag, where 0 means the recharge has ended.
 */
package cn.m4399.recharge.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 定义接口充值的结果；
 */
public class PayResult implements Parcelable {
  // 键值对表：用来表示充值的结果码，每个结果码对应一个要显示的信息。
  public static final SparseArray<String> messageKeys = new SparseArray<String>();
  static {
    // Keys are result codes; values are resource names that FtnnRes.RStringStr resolves, not the
    // displayed text itself.
    messageKeys.put(3002, "m4399_rec_result_no_network");
    messageKeys.put(3003, "m4399_rec_result_faile_fetch_online_date");
    // -- 充值成功抛出的结果码 --
    messageKeys.put(9000, "m4399_rec_result_success");
    // 充值结果尚未返回；此时仍然可认为充值已经成功；
    messageKeys.put(9001, "m4399_rec_result_on_process");
    // 订单已提交；
    messageKeys.put(9002, "m4399_rec_result_order_submitted_tips");
    // -- 订单错误、异常 --
    messageKeys.put(4009, "m4399_rec_result_order_error");
    messageKeys.put(4000, "m4399_rec_result_system_abnormal");
    messageKeys.put(4001, "m4399_rec_result_error_data");
    // -- 充值失败 --
    messageKeys.put(6001, "m4399_rec_result_user_canclled");
    messageKeys.put(6002, "m4399_rec_result_failed_pay");
    messageKeys.put(7001, "m4399_rec_result_failed_pay_online");
    messageKeys.put(7002, "m4399_rec_result_failed_exchange_youbi");
    // -- 未能获取充值结果 --
    messageKeys.put(7003, "m4399_rec_result_miss_result");
    // -- 短信发送失败 --
    messageKeys.put(7004, "m4399_rec_result_send_sms_failed");
    // 其他错误
    messageKeys.put(7020, "m4399_rec_result_failed_unknown");
  }

  /**
   * 根据错误码返回错误信息
   * 
   * @param code
   *          错误码
   * @return 错误码对应的错误信息；
   */
  public static String resolveResultText(Context context, int code) {
    // For a code missing from the table, messageKeys.get returns null; the unknown-failure text
    // replaces it only if RStringStr then throws.
    String result = "";
    try {
      result = FtnnRes.RStringStr(messageKeys.get(code));
    } catch (Exception e) {
      result = FtnnRes.RStringStr("m4399_rec_result_failed_unknown");
    }
    return result;
  }

  /* 标识结果对应的充值请求 */
  private int id;

  /* 错误码和对应的错误信息 */
  private int code;
  private String message;

  /* 发起充值请求时，返回的数据信息 */
  private String orderId; // 充值成功时，返回的订单号
  private String extra; // 额外的映射信息

  // 附加字段，用来表示该结果的状态；为0时表示充值已结束；
  private int flag;

  /**
   * 一次充值的结果，默认包含的信息为初始信息；
   */
  public PayResult() {
    // Default result: request id 68, code -1 (which neither isAccepted nor the message table
    // recognises), and flag 1, so isFinished stays false until a real result is built.
    id = 68;
    code = -1; // 该值，不在其错误中，请留意
    message = "";
    orderId = "";
    extra = "";
    flag = 1;
  }

  /**
   * 创建一个充值的结果实例。
   * 
   * @param reqId
   *          标识由哪一个充值接口调用返回的结果；
   * @param resultCode
   *          充值的结果码；
   * @param resultMessage
   *          充值的结果信息；
   * @param orderId
   *          如果充值成功，保存订单ID；默认为""；
   * @param extra
   *          额外的映射信息；默认为""；
   * @param flag
   *          结果状态标志；默认为1；
   */
  public PayResult(
      int reqId, int resultCode, String resultMessage, String orderId,
      String extra, int flag) {
    this.id = reqId;
    this.code = resultCode;
    this.message = resultMessage;
    this.orderId = orderId;
    this.extra = extra;
    this.flag = flag;
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them (int, int, three strings,
   * int); changing one side without the other corrupts every field after the change.
   */
  public PayResult(Parcel in) {
    this.id = in.readInt();
    this.code = in.readInt();
    this.message = in.readString();
    this.orderId = in.readString();
    this.extra = in.readString();
    this.flag = in.readInt();
  }

  /**
   * 充值是否成功
   * 
   * @return 充值成功，返回<code>true</code>，否则返回<code>false</code>
   */
  public boolean isAccepted() {
    // 9001 (result still pending) and 9002 (order submitted) count as accepted alongside 9000.
    return code == 9001 || code == 9002 || code == 9000;
  }

  /**
   * 充值是否结束
   * 
   * @return 充值结束
   */
  public boolean isFinished() {
    return flag == 0;
  }

  /**
   * @return 返回结果码
   */
  public int getCode() {
    return code;
  }

  /**
   * @return 对应错误码的错误信息
   */
  public String getMessage() {
    return message;
  }

  /**
   * @return 返回充值请求的标识id
   */
  public int getId() {
    return id;
  }

  /**
   * @return 返回订单号
   */
  public String getOrderId() {
    return orderId;
  }

  /**
   * @return 额外的映射信息
   */
  public String getExtra() {
    return extra;
  }

  /**
   * @param extra
   *          额外的映射信息
   */
  public void setExtra(String extra) {
    this.extra = extra;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Result: [");
    sb.append(code).append(", ");
    sb.append(message).append(", ");
    sb.append(id).append(", ");
    sb.append(orderId).append(", ");
    sb.append(extra).append(", ");
    sb.append(flag).append("]");
    return sb.toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This write order must match the read order in the Parcel constructor.
    dest.writeInt(id);
    dest.writeInt(code);
    dest.writeString(message);
    dest.writeString(orderId);
    dest.writeString(extra);
    dest.writeInt(flag);
  }

  /**
   * The Parcelable contract requires this field; Android rebuilds PayResult objects through it,
   * which delegates to the Parcel constructor.
   */
  public static final Parcelable.Creator<PayResult> CREATOR =
      new Parcelable.Creator<PayResult>() {
        @Override
        public PayResult createFromParcel(Parcel in) {
          return new PayResult(in);
        }

        @Override
        public PayResult[] newArray(int size) {
          return new PayResult[size];
        }
      };
}

/*
 * Describes one payment icon built from a pay type's online JSON config; a single icon can stand
 * for several pay type ids. The constructor starts with one id, and merge adds further ids while
 * appending their allowed amounts and shutdown notices. isAvailable asks PayTypeVector for each
 * id's PayType and requires every registered one to be open now, so PayTypeVector must be loaded
 * before the check is meaningful.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.pay.PayChannelSets;
import cn.m4399.recharge.pay.PayTypeVector;
import cn.m4399.recharge.pay.SdkEnvironment;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class PayIco {
  public String name;
  public int rank;
  public Set<Integer> payTypeIds;
  public boolean enabled;
  public String handMoney;
  public String allowMoney;
  public String icoUrl;
  public String icoName;
  public String shutdownNotice;
  public String startTime;
  public String endTime;
  public boolean excessSupported;

  public PayIco(int id, JSONObject config) {
    this.name = config.optString("sdk_name");
    this.rank = config.optInt("sdk_rank");
    this.payTypeIds = new HashSet<Integer>();
    this.payTypeIds.add(id);
    this.enabled = true;
    // A hidden channel id starts disabled when the SMS type is -1; any other id starts enabled.
    if (PayChannelSets.hiddenChannelIds.contains(id)
        && SdkEnvironment.getSmsType() == -1)
      this.enabled = false;
    this.icoUrl = config.optString("ico_url");
    // Keeps the text after the last '/': ".../img/pay.png" gives "pay.png". With no '/',
    // lastIndexOf returns -1 and the whole URL is kept.
    this.icoName = this.icoUrl.substring(icoUrl.lastIndexOf('/') + 1);
    this.handMoney = config.optString("sdk_hand_money");
    this.allowMoney = config.optString("sdk_allow_money");
    // When shutdown is absent or JSON null, the notice is formatted from the m4399_rec_mt_title
    // resource and the config's name field.
    if (config.isNull("shutdown")) {
      this.shutdownNotice =
          String.format(
              FtnnRes.RStringStr("m4399_rec_mt_title"), config.optString("name"));
    } else this.shutdownNotice = config.optString("shutdown");
    this.startTime = config.optString("starttime");
    this.endTime = config.optString("endtime");
    // Excess amounts are supported for hidden channel ids and for no others.
    this.excessSupported = PayChannelSets.hiddenChannelIds.contains(id);
  }

  public boolean isAvailable() {
    boolean isAvailable = true;
    // Ids with no PayType in PayTypeVector are skipped and do not block availability; if none of
    // the ids is registered, the result is true.
    for (Integer id : payTypeIds) {
      PayType payType = PayTypeVector.getPayType(id);
      if (payType != null) isAvailable = isAvailable && payType.isOpenNow();
    }
    return isAvailable;
  }

  public void merge(int inPayTypeId, String inAllowMoney, String inShutdownNotice) {
    // The values are appended even when inPayTypeId is already in the set, so merging the same id
    // twice duplicates the text while the set stays unchanged.
    this.allowMoney = this.allowMoney + "," + inAllowMoney;
    this.shutdownNotice = this.shutdownNotice + "\n" + inShutdownNotice;
    this.payTypeIds.add(inPayTypeId);
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("PayIco: [");
    sb.append(name).append(", ");
    sb.append(rank).append(", ");
    sb.append(payTypeIds.toString()).append(", ");
    sb.append(enabled).append(", ");
    sb.append(handMoney).append(", ");
    sb.append(allowMoney).append(", ");
    sb.append(icoName).append(", ");
    sb.append(icoUrl).append(", ");
    sb.append(startTime).append(", ");
    sb.append(endTime).append(", ");
    sb.append(shutdownNotice);
    sb.append("]");
    return sb.toString();
  }
}

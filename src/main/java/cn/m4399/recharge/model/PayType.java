/*
 * Runtime state of one payment type: a numeric id parsed from its key, an enabled flag, and the
 * PayTypeConfig that decides whether the type is open and which amounts it accepts. isOpenNow and
 * both amount checks dereference config, so they need an instance built with a config; the
 * no-argument constructor leaves config null.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.utils.common.FtnnTimeUtils;
import cn.m4399.recharge.utils.common.StringUtils;

public class PayType {
  public int id;
  public String key;
  public boolean enabled;
  public PayTypeConfig config;

  public PayType() {
    this.enabled = true;
  }

  public PayType(String key, PayTypeConfig onlineConfig) {
    this.key = key;
    // A non-numeric key gives id -1 through str2Int's fallback.
    this.id = StringUtils.str2Int(this.key, -1);
    this.enabled = true;
    this.config = onlineConfig;
  }

  public void setEnabled(boolean isEnabled) {
    this.enabled = isEnabled;
  }

  public boolean isOpenNow() {
    // stat 1 means closed, and stat 0 means open within the optional start/end window; any other
    // value falls through to closed.
    if (this.config.stat == 1) return false;
    else if (config.stat == 0) {
      boolean hasStartTime = !StringUtils.isEmpty(this.config.startTime);
      boolean hasEndTime = !StringUtils.isEmpty(this.config.endTime);
      if (hasStartTime && hasEndTime) return FtnnTimeUtils.between(
          this.config.startTime, this.config.endTime);
      else if (hasStartTime && !hasEndTime) return FtnnTimeUtils.after(this.config.startTime);
      else if (hasEndTime) return FtnnTimeUtils.before(this.config.endTime);
      // stat is 0 and neither bound is set, so the type is always open.
      return true;
    }
    return false;
  }

  public boolean matchesAllowMoney(String money) {
    return StringUtils.match(money, config.allowMoney);
  }

  /**
   * Splits allowMoney on commas and dashes and compares against the largest number: "10,20-50"
   * gives 10, 20 and 50, so amount "30" passes and "60" fails. Parts and amounts that do not
   * convert count as 0, and a null allowMoney returns false.
   */
  public boolean isWithinMaxAmount(String amount) {
    if (this.config.allowMoney != null) {
      int maxAllowMoney = -1;
      String[] range = this.config.allowMoney.split(",|-");
      for (int i = range.length; i > 0; i--) {
        int allowMoney = StringUtils.str2Int(range[i - 1], 0);
        maxAllowMoney = maxAllowMoney > allowMoney ? maxAllowMoney : allowMoney;
      }
      return StringUtils.str2Int(amount, 0) <= maxAllowMoney;
    }
    return false;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("PayType: [");
    sb.append(id).append(", ");
    sb.append(key).append(", ");
    sb.append(enabled).append(", ");
    sb.append(config);
    sb.append("]");
    return sb.toString();
  }

}

/*
 * Holds a pay type's settings from two sources. The first is fields parsed from the online JSON
 * config (name, rank, amounts, status, notices, time window). The second is display fields that
 * PayTypeVector may later override from a local XML resource. The no-argument constructor sets
 * only the display defaults; the JSON constructor runs it first and then fills in the online
 * fields. stat, startTime and endTime feed PayType.isOpenNow, and allowMoney feeds the amount
 * checks.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.utils.common.FtnnRes;

import org.json.JSONObject;

public class PayTypeConfig {
  // 充值类型配置项
  public String sdkName;
  public int sdkRank;

  // 网络配置
  public int payType;
  public double tip;
  public String handMoney;
  public String allowMoney;
  public String intro;
  public String helpUrl;
  public int finishTime;
  public String unknownError;

  public int stat; // 开启状态，0－开启；1-关闭
  public String shutdownNotice; // 充值关闭公告
  public String startTime;
  public String endTime;
  // xml配置
  public String pageTitle;
  public String shortName;
  public String unit;
  public String instructionLink;
  public String instructionTitle;
  public String instructionText;
  public String hotline;

  public PayTypeConfig() {
    this.pageTitle = "";
    this.shortName = "";
    // unit and hotline keep these resource texts unless the local XML supplies unit or telephone
    // tags.
    this.unit = FtnnRes.RStringStr("m4399_rec_unit_yuan");
    this.instructionLink = "";
    this.instructionTitle = "";
    this.instructionText = "";
    this.hotline = FtnnRes.RStringStr("m4399_rec_hotline_4399");
  }

  public PayTypeConfig(JSONObject onlineConfig) {
    // Runs the default constructor first so the display fields are set before the online values
    // are read.
    this();
    // For a missing key, optString returns "" and optInt returns 0 unless a fallback is given, so
    // absent amounts become empty strings rather than null.
    this.sdkName = onlineConfig.optString("sdk_name");
    this.sdkRank = onlineConfig.optInt("sdk_rank");
    this.payType = onlineConfig.optInt("sdk_pay_type", 0);
    this.tip = onlineConfig.optDouble("tip", 0);
    this.handMoney = onlineConfig.optString("sdk_hand_money");
    this.allowMoney = onlineConfig.optString("sdk_allow_money");
    // Literal backslash-n sequences in the online text become real line breaks.
    this.intro = onlineConfig.optString("intro").replace("\\n", "\n");
    this.helpUrl = onlineConfig.optString("helpurl");
    this.finishTime = onlineConfig.optInt("sdk_finish_time");
    this.unknownError = onlineConfig.optString("sdk_unknow_err");
    // A missing stat yields 0, which PayType.isOpenNow treats as open.
    this.stat = onlineConfig.optInt("stat");
    // When shutdown is absent or JSON null, the notice is built from the m4399_rec_mt_title format
    // and the config's name field.
    if (!onlineConfig.isNull("shutdown"))
      this.shutdownNotice = onlineConfig.optString("shutdown");
    else this.shutdownNotice =
        String.format(
            FtnnRes.RStringStr("m4399_rec_mt_title"), onlineConfig
                .optString("name"));
    // startTime and endTime stay null when the key is missing or JSON null.
    if (!onlineConfig.isNull("starttime"))
      this.startTime = onlineConfig.optString("starttime");
    if (!onlineConfig.isNull("endtime"))
      this.endTime = onlineConfig.optString("endtime");

    // All three instruction fields start as sdkName plus a resource suffix; the local XML may
    // later replace the link and title, while instructionText keeps this value.
    this.instructionLink = this.sdkName + FtnnRes.RStringStr("m4399_rec_ins_suffix");
    this.instructionTitle = this.instructionLink;
    this.instructionText = this.instructionLink;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("PayTypeConfig: [");
    sb.append(pageTitle).append(", ");
    sb.append(shortName).append(", ");
    sb.append(unit).append(", ");
    sb.append(instructionLink).append(", ");
    sb.append(instructionTitle).append(", ");
    sb.append(instructionText).append(", ");
    sb.append(hotline).append(", ");
    sb.append(sdkName).append(", ");
    sb.append(sdkRank).append(", ");
    sb.append(payType).append(", ");
    sb.append(tip).append(", ");
    sb.append(handMoney).append(", ");
    sb.append(allowMoney).append(", ");
    sb.append(intro).append(", ");
    sb.append(helpUrl).append(", ");
    sb.append(finishTime).append(", ");
    sb.append(unknownError).append(", ");
    sb.append(stat).append(", ");
    sb.append(shutdownNotice).append(", ");
    sb.append(startTime).append(", ");
    sb.append(endTime).append(", ");

    sb.append("]");
    return sb.toString();
  }
}

/*
 * Holds the parameters of one recharge order (token, user, server, mark, amount, subject, body and
 * three extras) and derives a signature string from them. A single shared instance is created
 * lazily by getInstance and refilled by fillFrom from a key/value map. copy and clone produce
 * separate Order objects with the same field values. Both encode and fillFrom read
 * RechargeSettings, so the settings must be available before either is called. Fields are plain
 * mutable strings; any of them may be null after fillFrom.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.RechargeSettings;
import org.apache.commons.codec.binary.Base64;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class Order {
  // 充值订单信息实例对象
  private static Order instance;

  // 充值回调参数，用来标识用户充值的相关信息
  private String token;
  private String userName;
  private String userId;
  private String server;
  private String mark;
  private String amount;
  private String subject;
  private String body;
  private String extra1;
  private String extra2;
  private String extra3;

  /**
   * 充值回调参数
   */
  private Order() {
    // Every field starts as an empty string, so toString and encode see "" rather than null until
    // fillFrom runs.
    this.token = "";
    this.userName = "";
    this.userId = "";
    this.server = "";
    this.mark = "";
    this.amount = "";
    this.subject = "";
    this.body = "";
    this.extra1 = "";
    this.extra2 = "";
    this.extra3 = "";
  }

  /**
   * 创建一个充值对账实例；
   * 
   * @param token
   *          用于此次充值的token；
   * @param uName
   *          用户的昵称或用户名；
   * @param uId
   *          与该用户匹配的用户id；
   * @param server
   *          用于此次充值的服务器信息；
   * @param mark
   *          用于此次充值的游戏标记；
   * @param amount
   *          此次充值的对账金额；
   * @param subject
   *          充值交易的描述信息；
   * @param body
   *          此次充值的游戏信息；
   * @param ex1
   *          扩展参数1；
   * @param ex2
   *          扩展参数2；
   * @param ex3
   *          扩展参数3；
   */
  private Order(
      String token, String uName, String uId, String server, String mark,
      String amount, String subject, String body, String ex1, String ex2,
      String ex3) {
    // Used only by copy; the setters store each reference as given.
    this.setToken(token);
    this.setUserName(uName);
    this.setUserId(uId);
    this.setServer(server);
    this.setMark(mark);
    this.setAmount(amount);
    this.setSubject(subject);
    this.setBody(body);
    this.setExtra1(ex1);
    this.setExtra2(ex2);
    this.setExtra3(ex3);
  }

  /**
   * 获得充值对账实例；
   * 
   * @return 充值对账实例；
   */
  public static Order getInstance() {
    // Created on first call; every later call returns the same object until fillFrom or other code
    // replaces it.
    if (instance == null) {
      instance = new Order();
    }
    return instance;
  }

  /**
   * 使用给定的数据填充当前充值回调中的各参数；
   * 
   * @param data
   *          充值数据；
   * @return 当前充值信息；
   */
  public Order fillFrom(HashMap<String, String> data) {
    // fillFrom writes into the shared static instance, not into the receiver unless it is that
    // instance, and creates the instance when absent.
    if (instance == null) {
      instance = new Order();
    }
    // A key missing from data sets its field to null, since HashMap.get returns null; extra1 to
    // extra3 are left as they were.
    instance.token = data.get("token");
    instance.userName = data.get("uname");
    instance.userId = data.get("uid");
    instance.server = data.get("server");
    instance.mark = data.get("mark");
    instance.amount = data.get("je");
    instance.subject = data.get("subject");
    // body is taken from the configured game name, not from data.
    instance.body = RechargeSettings.getSettings().getGameName();
    return instance;
  }

  /**
   * 生成充值验证的密文串；<br/>
   * 将游戏标识、支付方式及用户信息拼接起来，Base64编码后取其MD5值的第8至24位字符。
   * 
   * @param payType
   *          支付方式；
   * @return 生成的密文串
   */
  public String encode(String payType) {
    // If UTF-8 encoding fails, the raw name is kept and the catch logs a warning.
    String userName = this.userName;
    try {
      userName = URLEncoder.encode(this.userName, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      FtnnLog.w("Order", e.getMessage());
    }
    // The order game union, payType, amount, mark, userId, encoded userName, token is part of the
    // signature: reordering them or adding separators changes every result. A null field is
    // appended as the text "null".
    StringBuffer sb = new StringBuffer();
    sb.append(RechargeSettings.getSettings().getGameUnion());
    sb.append(payType);
    sb.append(amount);
    sb.append(mark);
    sb.append(userId);
    sb.append(userName);
    sb.append(token);

    // getBytes uses the platform default charset; the Base64 text is hashed by strToMd5 and
    // characters 8 to 23 are kept, 16 in all, so the hash string must be at least 24 characters
    // long or substring throws.
    return StringUtils.strToMd5(Base64.encodeBase64String(sb.toString().getBytes()))
        .substring(8, 24);
  }

  /**
   * 复制一份当前的充值参数
   * 
   * @return 当前充值参数的副本
   */
  public Order copy() {
    // String is immutable, so later setter calls on either object do not affect the other.
    return new Order(
        this.getToken(), this.getUserName(), this.getUserId(), this.getServer(),
        this.getMark(), this.getAmount(), this.getSubject(), this.getBody(),
        this.getExtra1(), this.getExtra2(), this.getExtra3());
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getServer() {
    return server;
  }

  public void setServer(String server) {
    this.server = server;
  }

  public String getMark() {
    return mark;
  }

  public void setMark(String mark) {
    this.mark = mark;
  }

  public String getAmount() {
    return amount;
  }

  /**
   * Passes -1 to str2Int as the fallback for an amount that does not convert.
   */
  public int getAmountInt() {
    return StringUtils.str2Int(amount, -1);
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public String getExtra1() {
    return extra1;
  }

  public void setExtra1(String extra1) {
    this.extra1 = extra1;
  }

  public String getExtra2() {
    return extra2;
  }

  public void setExtra2(String extra2) {
    this.extra2 = extra2;
  }

  public String getExtra3() {
    return extra3;
  }

  public void setExtra3(String extra3) {
    this.extra3 = extra3;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Order: [");
    sb.append(token).append(", ");
    sb.append(userName).append(", ");
    sb.append(userId).append(", ");
    sb.append(server).append(", ");
    sb.append(mark).append(", ");
    sb.append(amount).append(", ");
    sb.append(subject).append(", ");
    sb.append(body).append(", ");
    sb.append(extra1).append(", ");
    sb.append(extra2).append(", ");
    sb.append(extra3).append("]");
    return sb.toString();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Returns copy() rather than calling super.clone, so the class does not need to implement
    // Cloneable.
    return copy();
  }
}

/*
 * Immutable pairing of a currency name with an integer amount, both fixed in the constructor;
 * toString renders them as "PayCurrency: [name, amount]".
 */
package cn.m4399.recharge.model;

/**
 * 货币对账实体
 */
public class PayCurrency {
  // 货币名称
  private String name;
  // 货币数量
  private int amount;

  public PayCurrency(String name, int amount) {
    this.name = name;
    this.amount = amount;
  }

  public String getName() {
    return name;
  }

  public int getAmount() {
    return amount;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("PayCurrency: [");
    sb.append(name).append(", ");
    sb.append(amount).append("]");
    return sb.toString();
  }
}

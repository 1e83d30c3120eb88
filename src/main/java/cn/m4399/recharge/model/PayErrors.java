/*
 * Namespace for PayException, a checked exception that carries only a detail message.
 */
package cn.m4399.recharge.model;

/**
 * 充值异常类型
 */
public class PayErrors {
  /**
   * 充值异常信息
   */
  public static class PayException extends Exception {
    public PayException(String detail) {
      super(detail);
    }
  }
}

package cn.m4399.recharge.ui.fragment.abs;

import cn.m4399.recharge.model.PayErrors;

public interface TypeFragmentFactory {
  /**
   * support and multi choose which page variant to build. It may throw PayException.
   */
  TypeFragment createFragment(boolean support, boolean multi) throws PayErrors.PayException;
}

package cn.m4399.recharge.ui.fragment.abs;

import cn.m4399.recharge.model.PayErrors;

public interface TypeFragmentFactory {
  /**
   * supportExcess and supportAmount choose which page variant to build. It may throw PayException.
   */
  TypeFragment createFragment(boolean supportExcess, boolean supportAmount) throws PayErrors.PayException;
}

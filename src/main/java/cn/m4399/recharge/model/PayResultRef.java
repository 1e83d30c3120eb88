package cn.m4399.recharge.model;

import cn.m4399.recharge.ui.fragment.other.PayResultFragment;

/**
 * Pairs a result fragment with an id. Both can be replaced through setters.
 */
public final class PayResultRef {
  private int id;
  private PayResultFragment fragment;

  public PayResultRef(PayResultFragment fragment, int id) {
    setId(id);
    setFragment(fragment);
  }

  /**
   * @return the id
   */
  public int getId() {
    return id;
  }

  /**
   * @param id
   *          the id to set
   */
  public void setId(int id) {
    this.id = id;
  }

  /**
   * @return the fragment
   */
  public PayResultFragment getFragment() {
    return fragment;
  }

  /**
   * @param fragment
   *          the fragment to set
   */
  public void setFragment(PayResultFragment fragment) {
    this.fragment = fragment;
  }

}

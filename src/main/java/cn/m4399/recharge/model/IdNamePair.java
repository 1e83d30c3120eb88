/*
 * Mutable pair of a public integer id and a name string, with no validation.
 */
package cn.m4399.recharge.model;

public final class IdNamePair {
  public int id;
  public String name;

  public IdNamePair(int id, String name) {
    this.id = id;
    this.name = name;
  }

}

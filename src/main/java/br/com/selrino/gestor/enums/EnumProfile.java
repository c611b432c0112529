/*
 * User profiles coded 1 to 5 in declaration order, from ADMIN to SUPERVISOR.
 */
package br.com.selrino.gestor.enums;

public enum EnumProfile {
  ADMIN(1),
  MANAGER(2),
  OPERATOR(3),
  VALET(4),
  SUPERVISOR(5);

  private final Integer value;

  EnumProfile(Integer value) {
    this.value = value;
  }

  public Integer getValue() {
    return value;
  }
}

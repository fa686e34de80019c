package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * One optimizer setting of the session, as read from V$SES_OPTIMIZER_ENV (ID, NAME, VALUE,
 * ISDEFAULT).
 */
public class AWROptimizerInfo {

  private final Integer _id;
  private final String _name;
  private final String _value;
  private final String _default;

  public AWROptimizerInfo(Integer id, String name, String value, String isDefault) {
    _id = id;
    _name = name;
    _value = value;
    _default = isDefault;
  }

  public Integer getId() {
    return _id;
  }

  public String getName() {
    return _name;
  }

  public String getValue() {
    return _value;
  }

  /**
   * @return the ISDEFAULT text of Oracle, YES or NO
   */
  public String getDefault() {
    return _default;
  }
}

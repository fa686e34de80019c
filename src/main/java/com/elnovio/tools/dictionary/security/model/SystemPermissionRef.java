package com.elnovio.tools.dictionary.security.model;

/**
 * Reference to a system permission by its code.
 */
public class SystemPermissionRef {
  private String _code;

  public String getCode() {
    return _code;
  }

  public void setCode(final String code) {
    _code = code;
  }
}

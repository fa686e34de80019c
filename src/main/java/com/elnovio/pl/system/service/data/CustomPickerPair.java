package com.elnovio.pl.system.service.data;

/**
 * One code of a custom picker with its description.
 */
public class CustomPickerPair {
  private final String _code;
  private final String _description;

  public CustomPickerPair(String code, String description) {
    _code = code;
    _description = description;
  }

  public String getCode() {
    return _code;
  }

  public String getDescription() {
    return _description;
  }
}

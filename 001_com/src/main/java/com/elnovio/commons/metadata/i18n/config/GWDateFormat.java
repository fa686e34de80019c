/*
 * Copies the short, medium and long date pattern strings from a date-format configuration node and
 * exposes them read-only.
 */
package com.elnovio.commons.metadata.i18n.config;

import com.elnovio.commons.metadata.schema.i18n.IDateFormatNode;

public class GWDateFormat {
  private String _short;
  private String _medium;
  private String _long;

  public GWDateFormat(IDateFormatNode d) {
    _short = d.getShort();
    _medium = d.getMedium();
    _long = d.getLong();
  }

  public String getShort() {
    return _short;
  }

  public String getMedium() {
    return _medium;
  }

  public String getLong() {
    return _long;
  }
}

/*
 * Metadata object carrying a single code string, which is null until set.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class ExcludeDataImpl extends WritableMetadataObject
{
  private String _code;

  public String getCode() {
    return _code;
  }

  public void setCode(String code) {
    _code = code;
  }
}

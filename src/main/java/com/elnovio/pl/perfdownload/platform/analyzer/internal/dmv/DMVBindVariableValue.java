/*
 * Pairs a bind parameter's name string with its value. Equality, hashing and ordering use only the
 * name, so two entries with the same name but different values are equal.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

public class DMVBindVariableValue implements Comparable<DMVBindVariableValue> {

  private String _parameterNumberString;
  private String _parameterValue;

  public DMVBindVariableValue(String paramNumberString, String paramValue) {
    _parameterNumberString = paramNumberString;
    _parameterValue = paramValue;
  }

  public String getParameterNumberString() {
    return _parameterNumberString;
  }

  /**
   * Changing the name changes equals and hashCode, so leave it alone while the instance is in a
   * hashed set or map.
   */
  public void setParameterNumberString(String parameterNumberString) {
    _parameterNumberString = parameterNumberString;
  }

  public String getParameterValue() {
    return _parameterValue;
  }

  public void setParameterValue(String parameterValue) {
    _parameterValue = parameterValue;
  }

  public Integer getParameterNumber() throws NumberFormatException {
    // skip the "@P" prefix, or a single leading character otherwise
    int i = _parameterNumberString.indexOf("@P") != -1 ? 2 : 1;
    // Example: "@P12" gives i = 2 and 12, while ":5" gives i = 1 and 5.
    String numString = _parameterNumberString.substring(i);
    return Integer.valueOf(numString);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    DMVBindVariableValue that = (DMVBindVariableValue)o;

    return _parameterNumberString.equals(that._parameterNumberString);

  }

  @Override
  public int compareTo(DMVBindVariableValue o) {
    // Numeric order puts @P2 before @P10, which string order would reverse; if either name fails
    // to parse, plain string comparison is used.
    try {
      return getParameterNumber().compareTo(o.getParameterNumber());
    } catch (NumberFormatException ex) {
      return getParameterNumberString().compareTo(o.getParameterNumberString());
    }
  }

  @Override
  public int hashCode() {
    return _parameterNumberString.hashCode();
  }
}

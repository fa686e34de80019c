package com.elnovio.pl.system.database.dmv;

/**
 * A bind parameter name with its captured value. Identity and ordering use only the name.
 */
public class DMVBindVariableValue implements Comparable {

  private String _parameterNumberString;
  private String _parameterValue;

  public DMVBindVariableValue(String paramNumberString, String paramValue) {
    _parameterNumberString = paramNumberString;
    _parameterValue = paramValue;
  }

  public String getParameterNumberString() {
    return _parameterNumberString;
  }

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
    int startPosition = 1;
    if (_parameterNumberString.indexOf("@P") != -1) {
      startPosition = 2;
    }
    return new Integer(_parameterNumberString.substring(startPosition));
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DMVBindVariableValue that = (DMVBindVariableValue) o;

    // The parameter value is ignored, so two entries for the same parameter are equal.
    if (!_parameterNumberString.equals(that._parameterNumberString)) return false;

    return true;
  }

  /**
   * Note that this class has a natural ordering that is inconsistent with equals.
   * This class is sorted by the bind variable number e.g. @P1 > @P0
   *
   * @return   Returns 0 only if the parameterNumber values are equal.
   *           Do not assume that if compareTo returns 0 then the items themselves are equal.
   */
  public int compareTo(Object o) {
    DMVBindVariableValue dmvDatabaseObject = (DMVBindVariableValue) o;
    int returnValue = 0;

    // Compares numerically so that "@P9" sorts before "@P10". If either name fails to parse, both
    // are compared as plain strings.
    try {
      returnValue = getParameterNumber().compareTo(dmvDatabaseObject.getParameterNumber());
    } catch (NumberFormatException e) {
      returnValue = getParameterNumberString().compareTo(dmvDatabaseObject.getParameterNumberString());
    }
    return returnValue;
  }

  public int hashCode() {
    return _parameterNumberString.hashCode();
  }

}

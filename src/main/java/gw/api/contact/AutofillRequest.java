/*
 * Bundles a country, the field to fill and the ordered field names, then hands them with the
 * caller's field values to AddressAutocompleteUtil.
 */
package gw.api.contact;

import typekey.Country;

public class AutofillRequest {
  /**
   * Null when the two-argument constructor is used.
   */
  Country _country = null;
  /**
   * Passed only to getAutofillValue, not to getValueRange. It defaults to false.
   */
  boolean _doOverride = false;

  private final String _desiredFieldName;
  private final String[] _fieldNames;

  public AutofillRequest(String desiredFieldName, String [] fieldNames) {
    _desiredFieldName = desiredFieldName;
    _fieldNames = fieldNames;
  }

  public AutofillRequest(Country country, String desiredFieldName, String [] fieldNames) {
    this(desiredFieldName, fieldNames);
    _country = country;
  }

  public void setDoOverride(boolean doOverride) {
    _doOverride = doOverride;
  }

  public boolean isDoOverride() {
    return _doOverride;
  }

  /**
   * fieldValues are matched to _fieldNames by position, and triggerIndex is passed through
   * unchanged.
   */
  public Object getAutofillValue(Object[] fieldValues, Integer triggerIndex) {
    return AddressAutocompleteUtil.getAutofillValue(_country, _desiredFieldName, _fieldNames, fieldValues, _doOverride, triggerIndex);
  }

  public Object[] getValueRange(Object[] fieldValues, Integer triggerIndex) {
    return AddressAutocompleteUtil.getValueRange(_country, _desiredFieldName, _fieldNames, fieldValues, triggerIndex);
  }
}

package gw.api.contact;

import com.elnovio.pl.system.typelist.tl.Country;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * @internal
 * Represents an request that a field should be auto-filled upon a particular field in a document file being altered.
 * For eg. Filling in state or the city when the zip code is changed.
 */
public class AutofillRequest {
  // some details about the particular autofill
  Country _country = null;
  /**
   * Defaults to false and only setDoOverride changes it. Only getAutofillValue passes it on;
   * getValueRange does not.
   */
  boolean _doOverride = false;
  String _desiredFieldName;
  /**
   * Stored as given. The fieldValues passed later must line up with it index for index: with
   * fieldNames {"zip", "city"}, fieldValues[0] is the zip value, and a triggerIndex of 0 means the
   * zip changed.
   */
  String[] _fieldNames;

  /**
   * Constructor
   *
   * @param desiredFieldName the name of the field that is desired to be auto-populated.
   * @param fieldNames       the list of field names such that the order in the list corresponds to the order in
   *                         which values are taken for the multiple values argument during computation of the value.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public AutofillRequest(String desiredFieldName, String[] fieldNames) {
    this._desiredFieldName = desiredFieldName;
    this._fieldNames = fieldNames;
  }

  /**
   * Constructor
   *
   * @param country          the country the autofill applies to.
   * @param desiredFieldName the name of the field that is desired to be auto-populated.
   * @param fieldNames       the list of field names such that the order in the list corresponds to the order in
   *                         which values are taken for the multiple values argument during computation of the value.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public AutofillRequest(Country country, String desiredFieldName, String[] fieldNames) {
    this(desiredFieldName, fieldNames);
    // The two-argument constructor leaves _country null; this one sets it after delegating.
    this._country = country;
  }

  /**
   * Sets whether this request will overwrite a value that was previously set.
   *
   * @param doOverride true if we should override a previous value.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public void setDoOverride(boolean doOverride) {
    _doOverride = doOverride;
  }

  /**
   * @return Whether this will overwrite previously set values.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public boolean isDoOverride() {
    return _doOverride;

  }

  /**
   * Computes a value of the desired field when given a listing of how the other
   * field values are set.
   *
   * @param fieldValues  a list of field values that is aligned with the fieldNames array
   * @param triggerIndex the index of a field that has been altered in the creation of this request, such that the
   *                     index pertains the index of the field in the fieldValues array.
   * @return          returns a corresponding value based on the auto-fill algorithm's logic.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public Object getAutofillValue(Object[] fieldValues, Integer triggerIndex) {
    return AddressAutocompleteUtil.getAutofillValue(_country, _desiredFieldName, _fieldNames, fieldValues, _doOverride, triggerIndex);
  }

  /**
   * @return a list of all possible values for the field we are autofilling.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public Object[] getValueRange(Object[] fieldValues, Integer triggerIndex) {
    // Uses the same country, field names and alignment rule as getAutofillValue, but ignores
    // _doOverride.
    return AddressAutocompleteUtil.getValueRange(_country, _desiredFieldName, _fieldNames, fieldValues, triggerIndex);
  }
}

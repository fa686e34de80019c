/*
 * Holds one country's address-form settings taken from a CountryNode: the display keys for the
 * city, state and postal-code labels, a PCF mode and the list of visible fields. The label getters
 * resolve their key through the languages properties on each call, so labels follow the current
 * language. The static lookups delegate to CountryConfigFactory. The address-owner field IDs are
 * not set by the constructor and stay null until setAddressOwnerFieldIds is called.
 */
package gw.api.util;

import com.elnovio.commons.metadata.i18n.CountryConfigFactory;
import com.elnovio.commons.metadata.schema.i18n.CountryNode;
import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.Set;

import typekey.Country;

public class CountryConfig {
  private String _cityDisplayKey;
  private String _stateDisplayKey;
  private String _postalCodeDisplayKey;
  private String _PCFMode;
  private String[] _visibleFields;
  private Set _addressOwnerFieldIds;

  public CountryConfig(CountryNode node) {
    _cityDisplayKey = node.getCityDisplayKey();
    _stateDisplayKey = node.getStateDisplayKey();
    _postalCodeDisplayKey = node.getPostalCodeDisplayKey();
    _PCFMode = node.getPCFMode();
    // The field list is split on commas without trimming, so "a, b" gives "a" and " b".
    _visibleFields = node.getVisibleFields().split(",");
  }

  public String getCityLabel() {
    // A missing or empty key means the form has no label of this kind, so null is returned instead
    // of a lookup result.
    if (_cityDisplayKey == null || _cityDisplayKey.isEmpty()) {
      return null;
    }
    return PLDependencies.getLanguages().getProperty(_cityDisplayKey);
  }

  public String getPostalCodeLabel() {
    if (_postalCodeDisplayKey == null || _postalCodeDisplayKey.isEmpty()) {
      return null;
    }
    return PLDependencies.getLanguages().getProperty(_postalCodeDisplayKey);
  }

  public String getStateLabel() {
    if (_stateDisplayKey == null || _stateDisplayKey.isEmpty()) {
      return null;
    }
    return PLDependencies.getLanguages().getProperty(_stateDisplayKey);
  }

  public String getPCFMode() {
    return _PCFMode;
  }

  public String[] getVisibleFields() {
    return _visibleFields;
  }

  public static CountryConfig getCountryConfig(Country country) {
    return CountryConfigFactory.getCountryConfig(country);
  }

  public static CountryConfig getCountryConfig(String countryCode) {
    return CountryConfigFactory.getCountryConfig(countryCode);
  }

  /**
   * Returns the stored set itself, or null if the setter has not yet been called.
   */
  public Set getAddressOwnerFieldIds() {
    return _addressOwnerFieldIds;
  }

  public void setAddressOwnerFieldIds(Set addressOwnerFieldIds) {
    synchronized (this) {
      _addressOwnerFieldIds = addressOwnerFieldIds;
    }
  }
}

/*
 * Holds the fields of a contact search as a versionable bean proxy, with each getter and setter
 * delegating to the base class under a property descriptor resolved through its cache's get().
 * Link properties such as Address, ProximitySearchCenter and ProximitySearchParameters are read
 * and written through getFieldValue and setFieldValue. Plain and enum-like fields go through the
 * ForCodegen variants instead. Values come back as Object and are cast, so a stored value of
 * another type fails with ClassCastException at the getter.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.ProximitySearchParameters;
import com.elnovio.pl.domain.contact.tl.ContactMatchResultType;
import com.elnovio.pl.domain.contact.tl.ContactSearchType;
import com.elnovio.pl.domain.contact.tl.VendorType;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

public abstract class ContactSearchCriteriaBaseStub extends AbstractVersionableBeanProxy implements ContactSearchCriteriaBaseStubI {
  /**
   * Calls getFieldValue without the flag to get the Key stored for the Address link, while
   * getAddress reads the same property with true to get the AddressBase bean.
   */
  public Key getAddressID() {
    return (Key) getFieldValue(ADDRESS_PROP.get());
  }

  /**
   * Writes the same ADDRESS property as setAddress, so setting the ID and setting the bean both
   * change one link rather than two separate fields.
   */
  public void setAddressID(Key AddressID) {
    setFieldValue(ADDRESS_PROP.get(), AddressID);
  }

  public AddressBase getAddress() {
    return (AddressBase) getFieldValue(ADDRESS_PROP.get(), true);
  }

  public void setAddress(AddressBase Address) {
    setFieldValue(ADDRESS_PROP.get(), Address, true);
  }

  /**
   * Hands the imported AddressBase to mergeForeignKeyBean under the Address property, instead of
   * assigning it the way setAddress does.
   */
  public void mergeImportedAddress(AddressBase entity) {
    mergeForeignKeyBean(ADDRESS_PROP.get(), entity);
  }

  public ContactIntSubtype getContactSubtype() {
    return (ContactIntSubtype) getFieldValueForCodegen(CONTACTSUBTYPE_PROP.get());
  }

  public void setContactSubtype(ContactIntSubtype ContactSubtype) {
    setFieldValueForCodegen(CONTACTSUBTYPE_PROP.get(), ContactSubtype);
  }

  /**
   * Returns a Boolean object, so a caller that unboxes a null value to boolean gets a
   * NullPointerException.
   */
  public Boolean isExternalSearchEnabled() {
    return (Boolean) getFieldValueForCodegen(EXTERNALSEARCHENABLED_PROP.get());
  }

  public void setExternalSearchEnabled(Boolean ExternalSearchEnabled) {
    setFieldValueForCodegen(EXTERNALSEARCHENABLED_PROP.get(), ExternalSearchEnabled);
  }

  public String getFirstName() {
    return (String) getFieldValueForCodegen(FIRSTNAME_PROP.get());
  }

  public void setFirstName(String FirstName) {
    setFieldValueForCodegen(FIRSTNAME_PROP.get(), FirstName);
  }

  public String getKeyword() {
    return (String) getFieldValueForCodegen(KEYWORD_PROP.get());
  }

  public void setKeyword(String Keyword) {
    setFieldValueForCodegen(KEYWORD_PROP.get(), Keyword);
  }

  public ContactMatchResultType getMatchType() {
    return (ContactMatchResultType) getFieldValueForCodegen(MATCHTYPE_PROP.get());
  }

  public void setMatchType(ContactMatchResultType MatchType) {
    setFieldValueForCodegen(MATCHTYPE_PROP.get(), MatchType);
  }

  public String getOfficialId() {
    return (String) getFieldValueForCodegen(OFFICIALID_PROP.get());
  }

  public void setOfficialId(String OfficialId) {
    setFieldValueForCodegen(OFFICIALID_PROP.get(), OfficialId);
  }

  public String getOrganizationName() {
    return (String) getFieldValueForCodegen(ORGANIZATIONNAME_PROP.get());
  }

  public void setOrganizationName(String OrganizationName) {
    setFieldValueForCodegen(ORGANIZATIONNAME_PROP.get(), OrganizationName);
  }

  /**
   * As with isExternalSearchEnabled, unboxing a null result here throws NullPointerException.
   */
  public Boolean isPreferredVendors() {
    return (Boolean) getFieldValueForCodegen(PREFERREDVENDORS_PROP.get());
  }

  public void setPreferredVendors(Boolean PreferredVendors) {
    setFieldValueForCodegen(PREFERREDVENDORS_PROP.get(), PreferredVendors);
  }

  /**
   * ProximitySearchCenter follows the Address pattern: the ID accessors use the one-argument
   * forms, the bean accessors pass true, and all of them share one property.
   */
  public Key getProximitySearchCenterID() {
    return (Key) getFieldValue(PROXIMITYSEARCHCENTER_PROP.get());
  }

  public void setProximitySearchCenterID(Key ProximitySearchCenterID) {
    setFieldValue(PROXIMITYSEARCHCENTER_PROP.get(), ProximitySearchCenterID);
  }

  public AddressBase getProximitySearchCenter() {
    return (AddressBase) getFieldValue(PROXIMITYSEARCHCENTER_PROP.get(), true);
  }

  public void setProximitySearchCenter(AddressBase ProximitySearchCenter) {
    setFieldValue(PROXIMITYSEARCHCENTER_PROP.get(), ProximitySearchCenter, true);
  }

  public void mergeImportedProximitySearchCenter(AddressBase entity) {
    mergeForeignKeyBean(PROXIMITYSEARCHCENTER_PROP.get(), entity);
  }

  /**
   * ProximitySearchParameters follows the same pattern, with ProximitySearchParameters as the bean
   * type.
   */
  public Key getProximitySearchParametersID() {
    return (Key) getFieldValue(PROXIMITYSEARCHPARAMETERS_PROP.get());
  }

  public void setProximitySearchParametersID(Key ProximitySearchParametersID) {
    setFieldValue(PROXIMITYSEARCHPARAMETERS_PROP.get(), ProximitySearchParametersID);
  }

  public ProximitySearchParameters getProximitySearchParameters() {
    return (ProximitySearchParameters) getFieldValue(PROXIMITYSEARCHPARAMETERS_PROP.get(), true);
  }

  public void setProximitySearchParameters(ProximitySearchParameters ProximitySearchParameters) {
    setFieldValue(PROXIMITYSEARCHPARAMETERS_PROP.get(), ProximitySearchParameters, true);
  }

  public void mergeImportedProximitySearchParameters(ProximitySearchParameters entity) {
    mergeForeignKeyBean(PROXIMITYSEARCHPARAMETERS_PROP.get(), entity);
  }

  public ContactSearchType getSearchType() {
    return (ContactSearchType) getFieldValueForCodegen(SEARCHTYPE_PROP.get());
  }

  public void setSearchType(ContactSearchType SearchType) {
    setFieldValueForCodegen(SEARCHTYPE_PROP.get(), SearchType);
  }

  public String getTaxID() {
    return (String) getFieldValueForCodegen(TAXID_PROP.get());
  }

  public void setTaxID(String TaxID) {
    setFieldValueForCodegen(TAXID_PROP.get(), TaxID);
  }

  /**
   * Each plain field from FirstName through VendorType reads and writes only its own descriptor,
   * so these setters never touch the link properties.
   */
  public VendorType getVendorType() {
    return (VendorType) getFieldValueForCodegen(VENDORTYPE_PROP.get());
  }

  public void setVendorType(VendorType VendorType) {
    setFieldValueForCodegen(VENDORTYPE_PROP.get(), VendorType);
  }
}

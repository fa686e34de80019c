/*
 * Generated base for the address entity. It stores its own columns through the proxy's field-value
 * accessors and routes the rest to aspect delegates. City, country, county, postal code and state
 * go through the address-autofill delegate. The address lines, type, description, geocode status,
 * coordinates, HTMID, load command id and validity date use the property constants declared on
 * AddressBaseStubI. Each delegate is built on first request with this entity as its owner and then
 * reused.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.pl.domain.archiving.OverlapTable;
import com.elnovio.pl.domain.archiving.impl.OverlapTableImpl;
import com.elnovio.pl.domain.contact.AddressBookLinkable;
import com.elnovio.pl.domain.contact.impl.AddressBookLinkableImpl;
import com.elnovio.pl.domain.contact.tl.AddressType;
import com.elnovio.pl.domain.contact.tl.GeocodeStatus;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.domain.geodata.zone.AddressAutofillable;
import com.elnovio.pl.domain.geodata.zone.impl.AddressAutofillableImpl;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.pl.system.typelist.tl.State;

import java.math.BigDecimal;
import java.util.Date;

public abstract class AddressBaseStub extends AbstractEditableRetireableBeanProxy implements AddressBaseStubI {

  /**
   * These fields stay null until their getter first runs, so code in this class has to reach the
   * delegates through those getters rather than the fields.
   */
  private Extractable _extractable;
  private OverlapTable _overlapTable;
  private AddressAutofillable _addressAutofillable;
  private AddressBookLinkable _addressBookLinkable;

  /**
   * The first call builds an ExtractableImpl bound to this address. Later calls return that same
   * instance, so any state it keeps carries over between calls.
   */
  public Extractable getExtractableDelegate() {
    if (_extractable == null) {
      _extractable = new ExtractableImpl(this);
    }
    return _extractable;
  }

  public OverlapTable getOverlapTableDelegate() {
    if (_overlapTable == null) {
      _overlapTable = new OverlapTableImpl(this);
    }
    return _overlapTable;
  }

  public AddressAutofillable getAddressAutofillableDelegate() {
    if (_addressAutofillable == null) {
      _addressAutofillable = new AddressAutofillableImpl(this);
    }
    return _addressAutofillable;
  }

  /**
   * These five accessors hold no value here; they forward to the autofill delegate, which decides
   * how city, country, county, postal code and state are kept.
   */
  public String getCity() {
    return getAddressAutofillableDelegate().getCity();
  }

  public Country getCountry() {
    return getAddressAutofillableDelegate().getCountry();
  }

  public String getCounty() {
    return getAddressAutofillableDelegate().getCounty();
  }

  public String getPostalCode() {
    return getAddressAutofillableDelegate().getPostalCode();
  }

  public State getState() {
    return getAddressAutofillableDelegate().getState();
  }

  public void setCity(final String value) {
    getAddressAutofillableDelegate().setCity(value);
  }

  public void setCountry(final Country value) {
    getAddressAutofillableDelegate().setCountry(value);
  }

  public void setCounty(final String value) {
    getAddressAutofillableDelegate().setCounty(value);
  }

  public void setPostalCode(final String value) {
    getAddressAutofillableDelegate().setPostalCode(value);
  }

  public void setState(final State value) {
    getAddressAutofillableDelegate().setState(value);
  }

  /**
   * Created lazily like the other delegates; getAddressBookUID below reads its column directly
   * rather than through this delegate.
   */
  public AddressBookLinkable getAddressBookLinkableDelegate() {
    if (_addressBookLinkable == null) {
      _addressBookLinkable = new AddressBookLinkableImpl(this);
    }
    return _addressBookLinkable;
  }

  public String getAddressBookUID() {
    // The cast narrows the stored value. A value of another type under this property would throw
    // ClassCastException here, while a null value passes through as null.
    return (java.lang.String) getFieldValueForCodegen(ADDRESSBOOKUID_PROP.get());
  }

  public void setAddressBookUID(final String value) {
    // Writes use the same property constant the getter reads, keeping each get and set paired on
    // one field.
    setFieldValueForCodegen(ADDRESSBOOKUID_PROP.get(), value);
  }

  public String getAddressLine1() {
    return (java.lang.String) getFieldValueForCodegen(ADDRESSLINE1_PROP.get());
  }

  public void setAddressLine1(final String value) {
    setFieldValueForCodegen(ADDRESSLINE1_PROP.get(), value);
  }

  public String getAddressLine2() {
    return (java.lang.String) getFieldValueForCodegen(ADDRESSLINE2_PROP.get());
  }

  public void setAddressLine2(final String value) {
    setFieldValueForCodegen(ADDRESSLINE2_PROP.get(), value);
  }

  public String getAddressLine3() {
    return (java.lang.String) getFieldValueForCodegen(ADDRESSLINE3_PROP.get());
  }

  public void setAddressLine3(final String value) {
    setFieldValueForCodegen(ADDRESSLINE3_PROP.get(), value);
  }

  public AddressType getAddressType() {
    // Typekey properties are cast to their typelist class the same way plain columns are cast to
    // String.
    return (AddressType) getFieldValueForCodegen(ADDRESSTYPE_PROP.get());
  }

  public void setAddressType(final AddressType value) {
    setFieldValueForCodegen(ADDRESSTYPE_PROP.get(), value);
  }

  public String getDescription() {
    return (java.lang.String) getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  public void setDescription(final String value) {
    setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);
  }

  public GeocodeStatus getGeocodeStatus() {
    return (GeocodeStatus) getFieldValueForCodegen(GEOCODESTATUS_PROP.get());
  }

  public void setGeocodeStatus(final GeocodeStatus value) {
    setFieldValueForCodegen(GEOCODESTATUS_PROP.get(), value);
  }

  public BigDecimal getHTMID() {
    // HTMID, latitude and longitude are held as BigDecimal values, not doubles.
    return (java.math.BigDecimal) getFieldValueForCodegen(HTMID_PROP.get());
  }

  public void setHTMID(final BigDecimal value) {
    setFieldValueForCodegen(HTMID_PROP.get(), value);
  }

  public BigDecimal getLatitude() {
    return (java.math.BigDecimal) getFieldValueForCodegen(LATITUDE_PROP.get());
  }

  public void setLatitude(final BigDecimal value) {
    setFieldValueForCodegen(LATITUDE_PROP.get(), value);
  }

  public Integer getLoadCommandID() {
    return (java.lang.Integer) getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }

  /**
   * The stub provides this setter even though AddressBaseStubI declares only the getter.
   */
  public void setLoadCommandID(final Integer value) {
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
  }

  public BigDecimal getLongitude() {
    return (java.math.BigDecimal) getFieldValueForCodegen(LONGITUDE_PROP.get());
  }

  public void setLongitude(final BigDecimal value) {
    setFieldValueForCodegen(LONGITUDE_PROP.get(), value);
  }

  public Date getValidUntil() {
    return (java.util.Date) getFieldValueForCodegen(VALIDUNTIL_PROP.get());
  }

  public void setValidUntil(final Date value) {
    setFieldValueForCodegen(VALIDUNTIL_PROP.get(), value);
  }

}

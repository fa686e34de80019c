/*
 * Abstract proxy base for the AddressCorrection entity, which holds original address fields
 * alongside corrected ones. Each accessor hands a property cache from AddressCorrectionStubI to
 * the inherited field-value methods, so values live in the proxy's field storage rather than in
 * Java fields. Two helper objects, one for extraction and one for overlap-table behaviour, are
 * built lazily around this proxy and kept for its lifetime.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.archiving.OverlapTable;
import com.elnovio.pl.domain.archiving.impl.OverlapTableImpl;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.pl.system.typelist.tl.State;

/**
 * Every *_PROP constant used below comes from the static caches of AddressCorrectionStubI.
 * AbstractVersionableBeanProxy supplies the getFieldValue and setFieldValue family.
 */
public abstract class AddressCorrectionStub extends AbstractVersionableBeanProxy implements AddressCorrectionStubI {

  /**
   * Stays null until getExtractableDelegate first runs. After that, the same ExtractableImpl is
   * returned on every call.
   */
  private Extractable _extractable;
  /**
   * Stays null until getOverlapTableDelegate first runs, then is reused. The OverlapTableImpl is
   * bound to this proxy when it is created.
   */
  private OverlapTable _overlapTable;

  public Extractable getExtractableDelegate() {
    if( _extractable == null ) { _extractable = new ExtractableImpl( this ); }
    return _extractable;
  }

  public OverlapTable getOverlapTableDelegate() {
    if( _overlapTable == null ) { _overlapTable = new OverlapTableImpl( this ); }
    return _overlapTable;
  }


  /**
   * Reads the raw Key stored under the Address link property. It uses the same cache as getAddress
   * but without the extra true argument that the bean-returning form passes.
   */
  public Key getAddressID() {
    return (Key) getFieldValue( ADDRESS_PROP.get() );
  }

  public void setAddressID( Key value ) {
    setFieldValue( ADDRESS_PROP.get(), value );
  }

  /**
   * Uses the same link property as getAddressID. The true flag selects the form whose result is
   * cast to the linked AddressBase bean.
   */
  public AddressBase getAddress() {
    return (AddressBase) getFieldValue( ADDRESS_PROP.get(), true );
  }

  public void setAddress( AddressBase value ) {
    setFieldValue( ADDRESS_PROP.get(), value, true );
  }

  /**
   * Hands the imported bean to mergeForeignKeyBean for the Address link, instead of assigning it
   * directly as setAddress does.
   */
  public void mergeImportedAddress( AddressBase value ) {
    mergeForeignKeyBean( ADDRESS_PROP.get(), value);
  }

  /**
   * Plain column values go through the ForCodegen variants of the field accessors, unlike the
   * Address link above.
   */
  public String getAddressLine1() {
    return (String) getFieldValueForCodegen( ADDRESSLINE1_PROP.get() );
  }

  public void setAddressLine1( String value ) {
    setFieldValueForCodegen( ADDRESSLINE1_PROP.get(), value );
  }

  public String getAddressLine2() {
    return (String) getFieldValueForCodegen( ADDRESSLINE2_PROP.get() );
  }

  public void setAddressLine2( String value ) {
    setFieldValueForCodegen( ADDRESSLINE2_PROP.get(), value );
  }

  public String getCity() {
    return (String) getFieldValueForCodegen( CITY_PROP.get() );
  }

  public void setCity( String value ) {
    setFieldValueForCodegen( CITY_PROP.get(), value );
  }

  public String getCorrectedAddressLine1() {
    return (String) getFieldValueForCodegen( CORRECTEDADDRESSLINE1_PROP.get() );
  }

  public void setCorrectedAddressLine1( String value ) {
    setFieldValueForCodegen( CORRECTEDADDRESSLINE1_PROP.get(), value );
  }

  public String getCorrectedAddressLine2() {
    return (String) getFieldValueForCodegen( CORRECTEDADDRESSLINE2_PROP.get() );
  }

  public void setCorrectedAddressLine2( String value ) {
    setFieldValueForCodegen( CORRECTEDADDRESSLINE2_PROP.get(), value );
  }

  public String getCorrectedCity() {
    return (String) getFieldValueForCodegen( CORRECTEDCITY_PROP.get() );
  }

  public void setCorrectedCity( String value ) {
    setFieldValueForCodegen( CORRECTEDCITY_PROP.get(), value );
  }

  /**
   * Corrected country and state are stored as free Strings, whereas the original Country and State
   * below are typelist values.
   */
  public String getCorrectedCountry() {
    return (String) getFieldValueForCodegen( CORRECTEDCOUNTRY_PROP.get() );
  }

  public void setCorrectedCountry( String value ) {
    setFieldValueForCodegen( CORRECTEDCOUNTRY_PROP.get(), value );
  }

  public String getCorrectedCounty() {
    return (String) getFieldValueForCodegen( CORRECTEDCOUNTY_PROP.get() );
  }

  public void setCorrectedCounty( String value ) {
    setFieldValueForCodegen( CORRECTEDCOUNTY_PROP.get(), value );
  }

  public String getCorrectedPostalCode() {
    return (String) getFieldValueForCodegen( CORRECTEDPOSTALCODE_PROP.get() );
  }

  public void setCorrectedPostalCode( String value ) {
    setFieldValueForCodegen( CORRECTEDPOSTALCODE_PROP.get(), value );
  }

  public String getCorrectedState() {
    return (String) getFieldValueForCodegen( CORRECTEDSTATE_PROP.get() );
  }

  public void setCorrectedState( String value ) {
    setFieldValueForCodegen( CORRECTEDSTATE_PROP.get(), value );
  }

  /**
   * Typekey property read through the same codegen path as the String columns, then cast to the
   * Country typelist type.
   */
  public Country getCountry() {
    return (Country) getFieldValueForCodegen( COUNTRY_PROP.get() );
  }

  public void setCountry( Country value ) {
    setFieldValueForCodegen( COUNTRY_PROP.get(), value );
  }

  public String getCounty() {
    return (String) getFieldValueForCodegen( COUNTY_PROP.get() );
  }

  public void setCounty( String value ) {
    setFieldValueForCodegen( COUNTY_PROP.get(), value );
  }

  public String getPostalCode() {
    return (String) getFieldValueForCodegen( POSTALCODE_PROP.get() );
  }

  public void setPostalCode( String value ) {
    setFieldValueForCodegen( POSTALCODE_PROP.get(), value );
  }

  public State getState() {
    return (State) getFieldValueForCodegen( STATE_PROP.get() );
  }

  public void setState( State value ) {
    setFieldValueForCodegen( STATE_PROP.get(), value );
  }
}

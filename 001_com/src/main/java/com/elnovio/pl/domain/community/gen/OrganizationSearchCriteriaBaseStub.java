/*
 * Implements the Organization search criteria's accessors over the versionable bean proxy. Each
 * accessor reads or writes one property through getFieldValueForCodegen or
 * setFieldValueForCodegen, keyed by the interface's caches. Every property here is a column or
 * typelist value, and the contact details are held as separate flat fields rather than as a link
 * to a contact bean.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

public abstract class OrganizationSearchCriteriaBaseStub extends AbstractVersionableBeanProxy
  implements OrganizationSearchCriteriaBaseStubI
{

  /**
   * Returns a boxed Boolean, so a null result must be checked before unboxing.
   */
  public java.lang.Boolean isCarrier() {
    return (java.lang.Boolean)getFieldValueForCodegen(CARRIER_PROP.get());
  }
  public void setCarrier( java.lang.Boolean value ) {
    setFieldValueForCodegen(CARRIER_PROP.get(), 
        value);
  }

  /**
   * The contact city, country, name, postal code and state are stored as individual values, so
   * each can be set independently of the others.
   */
  public java.lang.String getContactCity() {
    return (java.lang.String)getFieldValueForCodegen(CONTACTCITY_PROP.get());
  }
  public void setContactCity( java.lang.String value ) {
    setFieldValueForCodegen(CONTACTCITY_PROP.get(), 
        value);
  }

  /**
   * Country and State are typelist values from the system typelist package, not free text.
   */
  public com.elnovio.pl.system.typelist.tl.Country getContactCountry() {
    return (com.elnovio.pl.system.typelist.tl.Country)getFieldValueForCodegen(CONTACTCOUNTRY_PROP.get());
  }
  public void setContactCountry( com.elnovio.pl.system.typelist.tl.Country value ) {
    setFieldValueForCodegen(CONTACTCOUNTRY_PROP.get(), 
        value);
  }

  public java.lang.String getContactName() {
    return (java.lang.String)getFieldValueForCodegen(CONTACTNAME_PROP.get());
  }
  public void setContactName( java.lang.String value ) {
    setFieldValueForCodegen(CONTACTNAME_PROP.get(), 
        value);
  }

  public java.lang.String getContactPostal() {
    return (java.lang.String)getFieldValueForCodegen(CONTACTPOSTAL_PROP.get());
  }
  public void setContactPostal( java.lang.String value ) {
    setFieldValueForCodegen(CONTACTPOSTAL_PROP.get(), 
        value);
  }

  public com.elnovio.pl.system.typelist.tl.State getContactState() {
    return (com.elnovio.pl.system.typelist.tl.State)getFieldValueForCodegen(CONTACTSTATE_PROP.get());
  }
  public void setContactState( com.elnovio.pl.system.typelist.tl.State value ) {
    setFieldValueForCodegen(CONTACTSTATE_PROP.get(), 
        value);
  }

  /**
   * Name is a plain string column, separate from the ContactName criterion.
   */
  public java.lang.String getName() {
    return (java.lang.String)getFieldValueForCodegen(NAME_PROP.get());
  }
  public void setName( java.lang.String value ) {
    setFieldValueForCodegen(NAME_PROP.get(), 
        value);
  }

  /**
   * Uses the same BusinessType typelist as Organization's Type property.
   */
  public com.elnovio.pl.domain.community.tl.BusinessType getType() {
    return (com.elnovio.pl.domain.community.tl.BusinessType)getFieldValueForCodegen(TYPE_PROP.get());
  }
  public void setType( com.elnovio.pl.domain.community.tl.BusinessType value ) {
    setFieldValueForCodegen(TYPE_PROP.get(), 
        value);
  }
}

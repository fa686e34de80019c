/*
 * Base class for the Person entity, a Contact subtype, that adds personal fields on top of
 * ContactImpl. Each getter reads its column through getFieldValueForCodegen with the matching
 * property cache from PersonStubI and casts the result to the column's Java type; each setter
 * writes the same property back. The subtype is read and written through the per-type subtype
 * property resolved against Person's type. No setter here validates or normalizes its value before
 * storing it.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.community.tl.GenderType;
import com.elnovio.pl.domain.contact.Person;
import com.elnovio.pl.domain.contact.impl.ContactImpl;
import com.elnovio.pl.domain.contact.tl.MaritalStatus;
import com.elnovio.pl.domain.contact.tl.NamePrefix;
import com.elnovio.pl.domain.contact.tl.NameSuffix;
import com.elnovio.pl.domain.contact.tl.TaxFilingStatusType;
import com.elnovio.pl.system.typelist.tl.State;

import java.util.Date;

/**
 * Private info about a Contact.
 * <p/>
 * This class is generated. It implements all of the methods defined on the interfaces which the Gosu-class Person implements.
 */
public abstract class PersonStub extends ContactImpl
  implements PersonStubI {

  /**
   * Stored as free text; the getter returns whatever string was set, and the cast passes a null
   * value through as null.
   */
  @Override
  public String getCellPhone() {
    return (String) getFieldValueForCodegen (CELLPHONE_PROP.get() );
  }

  @Override
  public void setCellPhone(String value) {
    setFieldValueForCodegen (CELLPHONE_PROP.get() , value );
  }

  /**
   * Held as java.util.Date; a stored value of any other type would fail this cast with
   * ClassCastException.
   */
  @Override
  public Date getDateOfBirth() {
    return (Date) getFieldValueForCodegen (DATEOFBIRTH_PROP.get() );
  }

  @Override
  public void setDateOfBirth(Date value) {
    setFieldValueForCodegen (DATEOFBIRTH_PROP.get() , value );
  }

  @Override
  public String getFirstName() {
    return (String) getFieldValueForCodegen (FIRSTNAME_PROP.get() );
  }

  @Override
  public void setFirstName(String value) {
    setFieldValueForCodegen (FIRSTNAME_PROP.get() , value );
  }

  @Override
  public String getFormerName() {
    return (String) getFieldValueForCodegen (FORMERNAME_PROP.get() );
  }

  @Override
  public void setFormerName(String value) {
    setFieldValueForCodegen (FORMERNAME_PROP.get() , value );
  }

  /**
   * Gender is a typekey from GenderType, so the getter hands back the key object rather than a
   * code string.
   */
  @Override
  public GenderType getGender() {
    return (GenderType) getFieldValueForCodegen (GENDER_PROP.get() );
  }

  @Override
  public void setGender(GenderType value) {
    setFieldValueForCodegen (GENDER_PROP.get() , value );
  }

  @Override
  public String getLastName() {
    return (String) getFieldValueForCodegen (LASTNAME_PROP.get() );
  }

  @Override
  public void setLastName(String value) {
    setFieldValueForCodegen (LASTNAME_PROP.get() , value );
  }

  /**
   * The license number and LicenseState are separate columns; setting one leaves the other
   * unchanged.
   */
  @Override
  public String getLicenseNumber() {
    return (String) getFieldValueForCodegen (LICENSENUMBER_PROP.get() );
  }

  @Override
  public void setLicenseNumber(String value) {
    setFieldValueForCodegen (LICENSENUMBER_PROP.get() , value );
  }

  /**
   * Uses the same State typelist as the State column of OfficialID.
   */
  @Override
  public State getLicenseState() {
    return (State) getFieldValueForCodegen (LICENSESTATE_PROP.get() );
  }

  @Override
  public void setLicenseState(State value) {
    setFieldValueForCodegen (LICENSESTATE_PROP.get() , value );
  }

  @Override
  public MaritalStatus getMaritalStatus() {
    return (MaritalStatus) getFieldValueForCodegen (MARITALSTATUS_PROP.get() );
  }

  @Override
  public void setMaritalStatus(MaritalStatus value) {
    setFieldValueForCodegen (MARITALSTATUS_PROP.get() , value );
  }

  @Override
  public String getMiddleName() {
    return (String) getFieldValueForCodegen (MIDDLENAME_PROP.get() );
  }

  @Override
  public void setMiddleName(String value) {
    setFieldValueForCodegen (MIDDLENAME_PROP.get() , value );
  }

  /**
   * Returned as a boxed Integer, so callers that unbox it must handle null themselves.
   */
  @Override
  public Integer getNumDependents() {
    return (Integer) getFieldValueForCodegen (NUMDEPENDENTS_PROP.get() );
  }

  @Override
  public void setNumDependents(Integer value) {
    setFieldValueForCodegen (NUMDEPENDENTS_PROP.get() , value );
  }

  /**
   * Stored on its own column; nothing here ties it to NumDependents or NumDependentsU25.
   */
  @Override
  public Integer getNumDependentsU18() {
    return (Integer) getFieldValueForCodegen (NUMDEPENDENTSU18_PROP.get() );
  }

  @Override
  public void setNumDependentsU18(Integer value) {
    setFieldValueForCodegen (NUMDEPENDENTSU18_PROP.get() , value );
  }

  @Override
  public Integer getNumDependentsU25() {
    return (Integer) getFieldValueForCodegen (NUMDEPENDENTSU25_PROP.get() );
  }

  @Override
  public void setNumDependentsU25(Integer value) {
    setFieldValueForCodegen (NUMDEPENDENTSU25_PROP.get() , value );
  }

  @Override
  public String getOccupation() {
    return (String) getFieldValueForCodegen (OCCUPATION_PROP.get() );
  }

  @Override
  public void setOccupation(String value) {
    setFieldValueForCodegen (OCCUPATION_PROP.get() , value );
  }

  /**
   * Prefix and Suffix are typekeys from separate lists, NamePrefix and NameSuffix, each cast to
   * its own type.
   */
  @Override
  public NamePrefix getPrefix() {
    return (NamePrefix) getFieldValueForCodegen (PREFIX_PROP.get() );
  }

  @Override
  public void setPrefix(NamePrefix value) {
    setFieldValueForCodegen (PREFIX_PROP.get() , value );
  }

  @Override
  public NameSuffix getSuffix() {
    return (NameSuffix) getFieldValueForCodegen (SUFFIX_PROP.get() );
  }

  @Override
  public void setSuffix(NameSuffix value) {
    setFieldValueForCodegen (SUFFIX_PROP.get() , value );
  }

  /**
   * TaxFilingStatusType is a typelist value, set and read like the other typekey columns.
   */
  @Override
  public TaxFilingStatusType getTaxFilingStatus() {
    return (TaxFilingStatusType) getFieldValueForCodegen (TAXFILINGSTATUS_PROP.get() );
  }

  @Override
  public void setTaxFilingStatus(TaxFilingStatusType value) {
    setFieldValueForCodegen (TAXFILINGSTATUS_PROP.get() , value );
  }
  /**
   * Resolves the subtype property against Person's type, so the value read is the one stored under
   * Person's entry rather than under a fixed constant.
   */
  @Override
  public SubtypeKey getSubtype() {
    return (SubtypeKey) getFieldValue( SUBTYPE_DYNPROP.get( Person.TYPE.get() ) );
  }

  @Override
  public void setSubtype(SubtypeKey new_value) {
    setFieldValue( SUBTYPE_DYNPROP.get( Person.TYPE.get() ), new_value );
  }

}

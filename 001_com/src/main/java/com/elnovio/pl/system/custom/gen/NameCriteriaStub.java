package com.elnovio.pl.system.custom.gen;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

/**
 * Accessors for NameCriteria. All six properties are String columns read and written through
 * getFieldValueForCodegen.
 */
@SuppressWarnings("serial")
public abstract class NameCriteriaStub
    extends AbstractVersionableBeanProxy
    implements NameCriteriaStubI
{
  /**
   * @return The value of the "CompanyName" property
   */
  public String getCompanyName()
  {
    return (String) getFieldValueForCodegen(NameCriteriaStubI.COMPANYNAME_PROP.get());
  }

  /**
   * @param value New value for "CompanyName"
   */
  public void setCompanyName(
      String value)
  {
    setFieldValueForCodegen(NameCriteriaStubI.COMPANYNAME_PROP.get(), value);
  }

  /**
   * @return The value of the "FirstName" property
   */
  public String getFirstName()
  {
    return (String) getFieldValueForCodegen(NameCriteriaStubI.FIRSTNAME_PROP.get());
  }

  /**
   * @param value New value for "FirstName"
   */
  public void setFirstName(
      String value)
  {
    setFieldValueForCodegen(NameCriteriaStubI.FIRSTNAME_PROP.get(), value);
  }

  /**
   * @return The value of the "LastName" property
   */
  public String getLastName()
  {
    return (String) getFieldValueForCodegen(NameCriteriaStubI.LASTNAME_PROP.get());
  }

  /**
   * @param value New value for "LastName"
   */
  public void setLastName(
      String value)
  {
    setFieldValueForCodegen(NameCriteriaStubI.LASTNAME_PROP.get(), value);
  }

  /**
   * @return The value of the "Name" property
   */
  public String getName()
  {
    // Name is its own property. Nothing here derives it from FirstName, LastName or CompanyName,
    // or keeps them in step.
    return (String) getFieldValueForCodegen(NameCriteriaStubI.NAME_PROP.get());
  }

  /**
   * @param value New value for "Name"
   */
  public void setName(
      String value)
  {
    setFieldValueForCodegen(NameCriteriaStubI.NAME_PROP.get(), value);
  }

  /**
   * @return The value of the "OfficialId" property
   */
  public String getOfficialId()
  {
    // OfficialId and TaxId are separate properties. The setters store the given string as is, with
    // no format check.
    return (String) getFieldValueForCodegen(NameCriteriaStubI.OFFICIALID_PROP.get());
  }

  /**
   * @param value New value for "OfficialId"
   */
  public void setOfficialId(
      String value)
  {
    setFieldValueForCodegen(NameCriteriaStubI.OFFICIALID_PROP.get(), value);
  }

  /**
   * @return The value of the "TaxId" property
   */
  public String getTaxId()
  {
    return (String) getFieldValueForCodegen(NameCriteriaStubI.TAXID_PROP.get());
  }

  /**
   * @param value New value for "TaxId"
   */
  public void setTaxId(
      String value)
  {
    setFieldValueForCodegen(NameCriteriaStubI.TAXID_PROP.get(), value);
  }
}

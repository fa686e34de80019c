package com.elnovio.pl.system.custom.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.custom.NameCriteria;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

/**
 * EntityName and TYPE must both name entity.NameCriteria.
 */
@EntityName(name = "entity.NameCriteria")
public interface NameCriteriaStubI
    extends VersionableBean
{
  /**
   * TYPE must stay above the property caches built from it, since interface fields initialize in
   * textual order.
   */
  EntityIntrinsicTypeReference<NameCriteria> TYPE
    = new EntityIntrinsicTypeReference<NameCriteria>("entity.NameCriteria");

  /**
   * BeanVersion and ID are looked up by name like the other properties. Every string passed with
   * TYPE must match a property on the entity, or the cache cannot resolve it.
   */
  ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");

  /**
   * The six name properties below are all String columns. Adding one means a matching cache here
   * and a getter and setter pair in NameCriteriaStub.
   */
  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  // Properties cache for this type
  /**
   * Property info for property "CompanyName"
   */
  ColumnPropertyInfoCache COMPANYNAME_PROP = new ColumnPropertyInfoCache(TYPE, "CompanyName");

  /**
   * Property info for property "FirstName"
   */
  ColumnPropertyInfoCache FIRSTNAME_PROP = new ColumnPropertyInfoCache(TYPE, "FirstName");

  /**
   * Property info for property "LastName"
   */
  ColumnPropertyInfoCache LASTNAME_PROP = new ColumnPropertyInfoCache(TYPE, "LastName");

  /**
   * Property info for property "Name"
   */
  ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");

  /**
   * Property info for property "OfficialId"
   */
  ColumnPropertyInfoCache OFFICIALID_PROP = new ColumnPropertyInfoCache(TYPE, "OfficialId");

  /**
   * Property info for property "TaxId"
   */
  ColumnPropertyInfoCache TAXID_PROP = new ColumnPropertyInfoCache(TYPE, "TaxId");

  /**
   * @return The value of the "CompanyName" property
   */
  public String getCompanyName();

  /**
   * @param value New value for "CompanyName"
   */
  public void setCompanyName(
      String value);

  /**
   * @return The value of the "FirstName" property
   */
  public String getFirstName();

  /**
   * @param value New value for "FirstName"
   */
  public void setFirstName(
      String value);

  /**
   * @return The value of the "LastName" property
   */
  public String getLastName();

  /**
   * @param value New value for "LastName"
   */
  public void setLastName(
      String value);

  /**
   * @return The value of the "Name" property
   */
  public String getName();

  /**
   * @param value New value for "Name"
   */
  public void setName(
      String value);

  /**
   * @return The value of the "OfficialId" property
   */
  public String getOfficialId();

  /**
   * @param value New value for "OfficialId"
   */
  public void setOfficialId(
      String value);

  /**
   * @return The value of the "TaxId" property
   */
  public String getTaxId();

  /**
   * @param value New value for "TaxId"
   */
  public void setTaxId(
      String value);
}

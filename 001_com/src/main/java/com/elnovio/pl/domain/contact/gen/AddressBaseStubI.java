/*
 * Generated contract for the address entity. It holds the entity type reference, one property-info
 * constant per stored property, and accessor pairs for the columns the stub stores itself. Each
 * constant is keyed by TYPE and a property name, and AddressBaseStub passes its get() result to
 * the field accessors, so the name string must match the entity property. Through its
 * super-interfaces the type also carries the autofill, address-book-link, extract, overlap-table
 * and editable-retireable contracts, which the stub meets by delegation or inheritance.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.archiving.OverlapTable;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.AddressBookLinkable;
import com.elnovio.pl.domain.contact.tl.AddressType;
import com.elnovio.pl.domain.contact.tl.GeocodeStatus;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.geodata.zone.AddressAutofillable;
import com.elnovio.pl.system.entity.EditableRetireableBean;

import gw.entity.EntityName;

import java.math.BigDecimal;
import java.util.Date;

@EntityName(name="entity.Address")
public interface AddressBaseStubI extends AddressAutofillable, AddressBookLinkable, EditableRetireableBean, Extractable, OverlapTable {

  /**
   * Every property constant below is built with this reference, so each one resolves against the
   * address entity type.
   */
  public final static EntityIntrinsicTypeReference<AddressBase> TYPE = new EntityIntrinsicTypeReference<AddressBase>("entity.Address");
  
  // property info constants
  
  public final static ColumnPropertyInfoCache ADDRESSBOOKUID_PROP = new ColumnPropertyInfoCache(TYPE, "AddressBookUID");
  /**
   * Plain columns use ColumnPropertyInfoCache, and the typekey-valued properties AddressType,
   * Country, GeocodeStatus and State use TypekeyPropertyInfoCache. The CreateUser and UpdateUser
   * links use LinkPropertyInfoCache.
   */
  public final static ColumnPropertyInfoCache ADDRESSLINE1_PROP = new ColumnPropertyInfoCache(TYPE, "AddressLine1");
  public final static ColumnPropertyInfoCache ADDRESSLINE2_PROP = new ColumnPropertyInfoCache(TYPE, "AddressLine2");
  public final static ColumnPropertyInfoCache ADDRESSLINE3_PROP = new ColumnPropertyInfoCache(TYPE, "AddressLine3");
  public final static TypekeyPropertyInfoCache ADDRESSTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "AddressType");
  /**
   * Admin, ArchivePartition, BeanVersion, CreateTime, CreateUser, ID, UpdateTime and UpdateUser
   * have constants but no accessor in this interface. City, Country, County, PostalCode and State
   * are not declared here either; the stub serves them through its autofill delegate.
   */
  public final static ColumnPropertyInfoCache ADMIN_PROP = new ColumnPropertyInfoCache(TYPE, "Admin");
  public final static ColumnPropertyInfoCache ARCHIVEPARTITION_PROP = new ColumnPropertyInfoCache(TYPE, "ArchivePartition");
  public final static ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public final static ColumnPropertyInfoCache CITY_PROP = new ColumnPropertyInfoCache(TYPE, "City");
  public final static TypekeyPropertyInfoCache COUNTRY_PROP = new TypekeyPropertyInfoCache(TYPE, "Country");
  public final static ColumnPropertyInfoCache COUNTY_PROP = new ColumnPropertyInfoCache(TYPE, "County");
  public final static ColumnPropertyInfoCache CREATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "CreateTime");
  public final static LinkPropertyInfoCache CREATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "CreateUser");
  public final static ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Description");
  public final static TypekeyPropertyInfoCache GEOCODESTATUS_PROP = new TypekeyPropertyInfoCache(TYPE, "GeocodeStatus");
  public final static ColumnPropertyInfoCache HTMID_PROP = new ColumnPropertyInfoCache(TYPE, "HTMID");
  public final static ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public final static ColumnPropertyInfoCache LATITUDE_PROP = new ColumnPropertyInfoCache(TYPE, "Latitude");
  public final static ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
  public final static ColumnPropertyInfoCache LONGITUDE_PROP = new ColumnPropertyInfoCache(TYPE, "Longitude");
  public final static ColumnPropertyInfoCache POSTALCODE_PROP = new ColumnPropertyInfoCache(TYPE, "PostalCode");
  public final static TypekeyPropertyInfoCache STATE_PROP = new TypekeyPropertyInfoCache(TYPE, "State");
  public final static ColumnPropertyInfoCache UPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public final static LinkPropertyInfoCache UPDATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "UpdateUser");
  public final static ColumnPropertyInfoCache VALIDUNTIL_PROP = new ColumnPropertyInfoCache(TYPE, "ValidUntil");
  
  /**
   * Each accessor pair below matches the like-named _PROP constant the stub reads and writes.
   */
  public java.lang.String getAddressBookUID();
  public void setAddressBookUID(java.lang.String value);
  
  public java.lang.String getAddressLine1();
  public void setAddressLine1(java.lang.String value);
  
  public java.lang.String getAddressLine2();
  public void setAddressLine2(java.lang.String value);
  
  public java.lang.String getAddressLine3();
  public void setAddressLine3(java.lang.String value);
  
  public AddressType getAddressType();
  public void setAddressType(AddressType value);
  
  public java.lang.String getDescription();
  public void setDescription(java.lang.String value);
  
  public GeocodeStatus getGeocodeStatus();
  public void setGeocodeStatus(GeocodeStatus value);
  
  /**
   * Numeric columns are exposed as BigDecimal, apart from LoadCommandID, which is an Integer.
   */
  public java.math.BigDecimal getHTMID();
  public void setHTMID(java.math.BigDecimal value);
  
  public java.math.BigDecimal getLatitude();
  public void setLatitude(java.math.BigDecimal value);
  
  /**
   * Only a getter is declared for LoadCommandID.
   */
  public java.lang.Integer getLoadCommandID();
  
  public java.math.BigDecimal getLongitude();
  public void setLongitude(java.math.BigDecimal value);
  
  public java.util.Date getValidUntil();
  public void setValidUntil(java.util.Date value);
  
}

/*
 * Declares the AddressCorrection entity contract: its TYPE reference, one property cache per
 * entity property keyed by name, and getter and setter signatures for the address and
 * corrected-address fields. The caches are static interface constants shared by every implementing
 * class, which reads and writes fields through them. The interface also extends the extraction,
 * overlap-table and versioning bean interfaces.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.archiving.OverlapTable;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.AddressCorrection;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.pl.system.typelist.tl.State;

import gw.entity.EntityName;

/**
 * The EntityName annotation names the same entity string that TYPE is built from below.
 */
@EntityName(name = "entity.AddressCorrection")
public interface AddressCorrectionStubI extends Extractable, OverlapTable, VersionableBean {

  /**
   * Declared before the property caches because each of them receives TYPE in its constructor, and
   * interface fields initialize in textual order.
   */
  EntityIntrinsicTypeReference<AddressCorrection> TYPE = new EntityIntrinsicTypeReference<AddressCorrection>("entity.AddressCorrection");

  /**
   * Address is a link to another bean, so it uses a link cache. Both getAddressID and getAddress
   * resolve through it.
   */
  LinkPropertyInfoCache ADDRESS_PROP = new LinkPropertyInfoCache( AddressCorrectionStubI.TYPE, "Address" );
  /**
   * Column caches cover plain stored values, each identified by its property name on the
   * AddressCorrection type.
   */
  ColumnPropertyInfoCache ADDRESSLINE1_PROP = new ColumnPropertyInfoCache( AddressCorrectionStubI.TYPE, "AddressLine1" );
  ColumnPropertyInfoCache ADDRESSLINE2_PROP = new ColumnPropertyInfoCache( AddressCorrectionStubI.TYPE, "AddressLine2" );
  /**
   * Admin, ArchivePartition, BeanVersion and ID have caches here but no getter or setter declared
   * in this interface.
   */
  ColumnPropertyInfoCache ADMIN_PROP = new ColumnPropertyInfoCache( AddressCorrectionStubI.TYPE, "Admin" );
  ColumnPropertyInfoCache ARCHIVEPARTITION_PROP = new ColumnPropertyInfoCache( AddressCorrectionStubI.TYPE, "ArchivePartition" );
  ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache( AddressCorrectionStubI.TYPE, "BeanVersion" );
  ColumnPropertyInfoCache CITY_PROP = new ColumnPropertyInfoCache( AddressCorrectionStubI.TYPE, "City" );
  ColumnPropertyInfoCache CORRECTEDADDRESSLINE1_PROP = new ColumnPropertyInfoCache( AddressCorrectionStubI.TYPE, "CorrectedAddressLine1" );
  ColumnPropertyInfoCache CORRECTEDADDRESSLINE2_PROP = new ColumnPropertyInfoCache( AddressCorrectionStubI.TYPE, "CorrectedAddressLine2" );
  ColumnPropertyInfoCache CORRECTEDCITY_PROP = new ColumnPropertyInfoCache( AddressCorrectionStubI.TYPE, "CorrectedCity" );
  ColumnPropertyInfoCache CORRECTEDCOUNTRY_PROP = new ColumnPropertyInfoCache( AddressCorrectionStubI.TYPE, "CorrectedCountry" );
  ColumnPropertyInfoCache CORRECTEDCOUNTY_PROP = new ColumnPropertyInfoCache( AddressCorrectionStubI.TYPE, "CorrectedCounty" );
  ColumnPropertyInfoCache CORRECTEDPOSTALCODE_PROP = new ColumnPropertyInfoCache( AddressCorrectionStubI.TYPE, "CorrectedPostalCode" );
  ColumnPropertyInfoCache CORRECTEDSTATE_PROP = new ColumnPropertyInfoCache( AddressCorrectionStubI.TYPE, "CorrectedState" );
  /**
   * Country and State are typekey properties, matching their typelist return types, while their
   * corrected equivalents are String columns.
   */
  TypekeyPropertyInfoCache COUNTRY_PROP = new TypekeyPropertyInfoCache( AddressCorrectionStubI.TYPE, "Country" );
  ColumnPropertyInfoCache COUNTY_PROP = new ColumnPropertyInfoCache( AddressCorrectionStubI.TYPE, "County" );
  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache( AddressCorrectionStubI.TYPE, "ID" );
  ColumnPropertyInfoCache POSTALCODE_PROP = new ColumnPropertyInfoCache( AddressCorrectionStubI.TYPE, "PostalCode" );
  TypekeyPropertyInfoCache STATE_PROP = new TypekeyPropertyInfoCache( AddressCorrectionStubI.TYPE, "State" );


  /**
   * The ID form returns the stored Key of the linked address rather than the AddressBase bean.
   */
  public Key getAddressID();
  public void setAddressID( Key value );

  public AddressBase getAddress();
  public void setAddress( AddressBase value );
  /**
   * AddressCorrectionStub implements this with mergeForeignKeyBean on the Address link, not with a
   * direct set.
   */
  public void mergeImportedAddress( AddressBase value );

  public String getAddressLine1();
  public void setAddressLine1( String value );

  public String getAddressLine2();
  public void setAddressLine2( String value );

  public String getCity();
  public void setCity( String value );

  public String getCorrectedAddressLine1();
  public void setCorrectedAddressLine1( String value );

  public String getCorrectedAddressLine2();
  public void setCorrectedAddressLine2( String value );

  public String getCorrectedCity();
  public void setCorrectedCity( String value );

  public String getCorrectedCountry();
  public void setCorrectedCountry( String value );

  public String getCorrectedCounty();
  public void setCorrectedCounty( String value );

  public String getCorrectedPostalCode();
  public void setCorrectedPostalCode( String value );

  public String getCorrectedState();
  public void setCorrectedState( String value );

  public Country getCountry();
  public void setCountry( Country value );

  public String getCounty();
  public void setCounty( String value );

  public String getPostalCode();
  public void setPostalCode( String value );

  public State getState();
  public void setState( State value );
}

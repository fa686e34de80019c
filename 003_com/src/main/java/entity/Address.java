package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Address entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Address extends Editable, com.elnovio.pl.domain.contact.AddressPublicMethods {
  EntityTypeReference<Address> TYPE = new EntityIntrinsicTypeReference<Address>("entity.Address");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ADDRESSBOOKUID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AddressBookUID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ADDRESSLINE1_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AddressLine1");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ADDRESSLINE2_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AddressLine2");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ADDRESSLINE3_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AddressLine3");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CITY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "City");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> COUNTRY_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Country");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> COUNTY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "County");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> GEOCODESTATUS_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "GeocodeStatus");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> POSTALCODE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PostalCode");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SPATIALPOINT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SpatialPoint");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "State");

  String getAddressLine1();

  String getAddressLine2();

  String getAddressLine3();

  String getCity();

  typekey.Country getCountry();

  String getCounty();

  typekey.GeocodeStatus getGeocodeStatus();

  String getPostalCode();

  gw.api.database.spatial.SpatialPoint getSpatialPoint();

  typekey.State getState();

  void setAddressLine1(String value);

  void setCity(String value);

  void setCountry(typekey.Country value);

  void setGeocodeStatus(typekey.GeocodeStatus value);

  void setPostalCode(String value);

  void setSpatialPoint(Object value);

  void setState(typekey.State value);
}

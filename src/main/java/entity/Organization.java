/*
 * Declares the Organization entity type as an interface with no state of its own. It holds a TYPE
 * reference, one property-info reference per named property, and accessors for the root group, the
 * zones-to-admin array, the carrier and master-admin flags and the name. Each *_PROP constant is
 * built from TYPE and a property name.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Organization entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Organization extends Retireable, com.elnovio.pl.domain.community.OrganizationPublicMethods {
  /**
   * Interface fields are implicitly public static final, and every *_PROP below is built from
   * TYPE, so TYPE must stay declared first.
   */
  EntityTypeReference<Organization> TYPE = new EntityIntrinsicTypeReference<Organization>("entity.Organization");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CARRIER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Carrier");
  /**
   * Contact and RootGroup use the link cache; the other properties use the column cache.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CONTACT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Contact");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MASTERADMIN_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MasterAdmin");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ROOTGROUP_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "RootGroup");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Type");

  /**
   * Adds to the array that getZonesToAdmin() returns; removeFromZonesToAdmin is its counterpart.
   */
  void addToZonesToAdmin(OrganizationZoneAdmin value);

  Group getRootGroup();

  OrganizationZoneAdmin[] getZonesToAdmin();

  boolean isCarrier();

  boolean isMasterAdmin();

  void removeFromZonesToAdmin(OrganizationZoneAdmin value);

  void setName(String value);

  void setRootGroup(Group value);
}

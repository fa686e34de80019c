package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The OrganizationZoneAdmin entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface OrganizationZoneAdmin extends Editable, com.elnovio.pl.domain.community.OrganizationZoneAdminPublicMethods {
  EntityTypeReference<OrganizationZoneAdmin> TYPE = new EntityIntrinsicTypeReference<OrganizationZoneAdmin>("entity.OrganizationZoneAdmin");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ORGANIZATION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Organization");

  typekey.Country getCountry();

  String getZoneCode();

  typekey.ZoneType getZoneType();

  void setCountry(typekey.Country value);

  void setOrganization(Organization value);

  void setZoneCode(String value);

  void setZoneType(typekey.ZoneType value);
}

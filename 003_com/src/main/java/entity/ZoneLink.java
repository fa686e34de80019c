package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ZoneLink entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ZoneLink extends Editable {
  EntityTypeReference<ZoneLink> TYPE = new EntityIntrinsicTypeReference<ZoneLink>("entity.ZoneLink");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ZONE1_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Zone1");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ZONE2_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Zone2");

  Object getZone1();

  Object getZone2();
}

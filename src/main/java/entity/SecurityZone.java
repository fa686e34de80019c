/*
 * Declares the SecurityZone entity interface: a type reference built from the name
 * "entity.SecurityZone", a cached column descriptor for its Name property, and an accessor that
 * returns the zone's groups as an array.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The SecurityZone entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface SecurityZone extends Editable {
  EntityTypeReference<SecurityZone> TYPE = new EntityIntrinsicTypeReference<SecurityZone>("entity.SecurityZone");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");

  Group[] getGroups();
}

/*
 * Declares the ZoneLink entity, an editable type that holds two zones, with a type reference and
 * link-property references built from it.
 */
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
  /**
   * Both property references take TYPE, so they must stay declared after it: interface fields
   * initialize in textual order.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ZONE1_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Zone1");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ZONE2_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Zone2");

  Zone getZone1();

  Zone getZone2();
}

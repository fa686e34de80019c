/*
 * Declares the GroupRegion type handle, link descriptors for its Group and Region references, and
 * a Region setter.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GroupRegion entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface GroupRegion extends Editable {
  EntityTypeReference<GroupRegion> TYPE = new EntityIntrinsicTypeReference<GroupRegion>("entity.GroupRegion");
  /**
   * Both link caches name TYPE in their initialisers, so TYPE must stay declared above them.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> GROUP_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Group");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> REGION_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Region");

  void setRegion(Region value);
}

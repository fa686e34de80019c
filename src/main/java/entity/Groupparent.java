package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Groupparent entity, the edge table of Group.Parent: a row for each group that has a parent (Owner, the group,
 * and ForeignEntity, its parent).
 */
@ExtendedType
@SimplePropertyProcessing
public interface Groupparent extends Versionable {
  EntityTypeReference<Groupparent> TYPE = new EntityIntrinsicTypeReference<Groupparent>("entity.Groupparent");

  Group getForeignEntity();

  Group getOwner();
}

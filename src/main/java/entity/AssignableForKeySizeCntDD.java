/*
 * Declares one size and count row of an AssignableForKeyDataDist, attached to its owner through
 * setAssignableForKeyDataDist. It mirrors ArraySizeCntDD but caches no property references.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The AssignableForKeySizeCntDD entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface AssignableForKeySizeCntDD extends Editable {
  EntityTypeReference<AssignableForKeySizeCntDD> TYPE = new EntityIntrinsicTypeReference<AssignableForKeySizeCntDD>("entity.AssignableForKeySizeCntDD");

  Integer getDistCount();

  Integer getDistSize();

  void setAssignableForKeyDataDist(AssignableForKeyDataDist value);

  void setDistCount(Integer value);

  void setDistSize(Integer value);
}

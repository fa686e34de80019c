package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The AssignableForKeyDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface AssignableForKeyDataDist extends Editable {
  EntityTypeReference<AssignableForKeyDataDist> TYPE = new EntityIntrinsicTypeReference<AssignableForKeyDataDist>("entity.AssignableForKeyDataDist");

  String getAssignableForKeyName();

  AssignableForKeySizeCntDD[] getAssignableForKeySizeCntDDs();
}

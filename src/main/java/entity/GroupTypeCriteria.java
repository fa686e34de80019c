package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GroupTypeCriteria entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface GroupTypeCriteria extends Editable {
  EntityTypeReference<GroupTypeCriteria> TYPE = new EntityIntrinsicTypeReference<GroupTypeCriteria>("entity.GroupTypeCriteria");
}

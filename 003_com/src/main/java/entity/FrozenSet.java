package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The FrozenSet entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface FrozenSet extends Editable {
  EntityTypeReference<FrozenSet> TYPE = new EntityIntrinsicTypeReference<FrozenSet>("entity.FrozenSet");

  void setDescription(String value);

  void setFreezeTimestamp(java.util.Date value);
}

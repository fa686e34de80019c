/*
 * Declares an entity interface that adds nothing to Bean except a type reference, so code can
 * refer to the entity by its registered name.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.type.EntityTypeReference;

@ExtendedType
@SimplePropertyProcessing
public interface OverlapTable extends Bean {
  public static final EntityTypeReference<OverlapTable> TYPE = new EntityIntrinsicTypeReference<OverlapTable>("entity.OverlapTable");
}

package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The NullableColumnDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface NullableColumnDataDist extends Editable {
  EntityTypeReference<NullableColumnDataDist> TYPE = new EntityIntrinsicTypeReference<NullableColumnDataDist>("entity.NullableColumnDataDist");

  String getNullableColName();
}

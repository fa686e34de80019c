package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DataDistQueryExec entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DataDistQueryExec extends Editable {
  EntityTypeReference<DataDistQueryExec> TYPE = new EntityIntrinsicTypeReference<DataDistQueryExec>("entity.DataDistQueryExec");
}

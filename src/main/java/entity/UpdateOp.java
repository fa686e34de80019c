package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UpdateOp entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UpdateOp extends Editable {
  EntityTypeReference<UpdateOp> TYPE = new EntityIntrinsicTypeReference<UpdateOp>("entity.UpdateOp");
}

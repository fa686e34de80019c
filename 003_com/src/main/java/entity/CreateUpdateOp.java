package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The CreateUpdateOp entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface CreateUpdateOp extends Editable {
  EntityTypeReference<CreateUpdateOp> TYPE = new EntityIntrinsicTypeReference<CreateUpdateOp>("entity.CreateUpdateOp");

  String getEntityTypeName();

  String getObjectUId();

  void setEntityTypeName(String value);

  void setObjectUId(String value);
}

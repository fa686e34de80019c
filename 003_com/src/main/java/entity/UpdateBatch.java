package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UpdateBatch entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UpdateBatch extends Editable {
  EntityTypeReference<UpdateBatch> TYPE = new EntityIntrinsicTypeReference<UpdateBatch>("entity.UpdateBatch");

  void addToCreateUpdateOps(CreateUpdateOp value);

  void addToDeleteUpdateOps(DeleteUpdateOp value);

  void addToFieldChangeUpdateOps(FieldChangeUpdateOp value);

  void addToValidationWarningsToIgnore(ValidationWarning value);

  UpdateOp[] getCreateUpdateOps();

  UpdateOp[] getDeleteUpdateOps();

  UpdateOp[] getFieldChangeUpdateOps();
}

package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WorkflowUserLog entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface WorkflowUserLog extends Editable {
  EntityTypeReference<WorkflowUserLog> TYPE = new EntityIntrinsicTypeReference<WorkflowUserLog>("entity.WorkflowUserLog");

  Integer getArgument();

  Object getuser();

  void setSortOrder(Integer value);
}

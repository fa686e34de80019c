package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WorkflowActionLog entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface WorkflowActionLog extends Editable {
  EntityTypeReference<WorkflowActionLog> TYPE = new EntityIntrinsicTypeReference<WorkflowActionLog>("entity.WorkflowActionLog");

  typekey.WorkflowActionType getAction();

  Integer getArgument();

  String getStepId();

  Workflow getWorkflow();

  void setSortOrder(Integer value);
}

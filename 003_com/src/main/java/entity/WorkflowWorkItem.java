package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WorkflowWorkItem entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface WorkflowWorkItem extends Editable {
  EntityTypeReference<WorkflowWorkItem> TYPE = new EntityIntrinsicTypeReference<WorkflowWorkItem>("entity.WorkflowWorkItem");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STATUS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Status");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> WORKFLOW_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Workflow");

  Object getCheckedOutBy();

  Object getNumRetries();

  String getStatus();

  Workflow getWorkflow();

  void initialize();

  void setPriority(Integer value);
}

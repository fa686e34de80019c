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
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATUS_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Status");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> WORKFLOW_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Workflow");

  String getCheckedOutBy();

  Integer getNumRetries();

  typekey.WorkItemStatusType getStatus();

  Workflow getWorkflow();

  void initialize();

  void setPriority(Integer value);
}

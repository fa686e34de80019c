package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WorkflowSearchCriteria entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface WorkflowSearchCriteria extends Editable, com.elnovio.pl.domain.workflow.WorkflowSearchCriteriaPublicMethods {
  EntityTypeReference<WorkflowSearchCriteria> TYPE = new EntityIntrinsicTypeReference<WorkflowSearchCriteria>("entity.WorkflowSearchCriteria");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> WORKFLOWTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Workflowtype");

  typekey.WorkflowActiveState getActiveState();

  String getCurrentStep();

  typekey.WorkflowHandler getHandler();

  int getProcessVersion();

  java.util.Date getStartDateFrom();

  java.util.Date getStartDateTo();

  typekey.WorkflowState getState();

  java.util.Date getUpdateDateFrom();

  java.util.Date getUpdateDateTo();

  typekey.Workflow getWorkflowtype();

  Boolean isCheckedOut();

  void setProcessVersion(Object value);

  void setStartDateFrom(java.util.Date value);

  void setStartDateTo(java.util.Date value);
}

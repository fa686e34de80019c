/*
 * Entity contract for "entity.WorkflowActionLog", a subtype bean that is also a WorkflowLogEntry;
 * it adds descriptors and accessors for an Action typekey and a StepId column on top of the
 * inherited log entry properties.
 */
package com.elnovio.pl.system.workflow.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.system.entity.SubtypeBean;
import com.elnovio.pl.system.workflow.WorkflowActionLog;
import com.elnovio.pl.system.workflow.WorkflowLogEntry;
import typekey.WorkflowActionType;

import gw.entity.EntityName;

@EntityName(name = "entity.WorkflowActionLog")
public interface WorkflowActionLogStubI extends SubtypeBean, WorkflowLogEntry {

  public static final EntityIntrinsicTypeReference<WorkflowActionLog> TYPE = new EntityIntrinsicTypeReference<WorkflowActionLog>("entity.WorkflowActionLog");

  /**
   * Action uses TypekeyPropertyInfoCache because its value is a WorkflowActionType typekey,
   * whereas StepId is a plain String column.
   */
  public static final TypekeyPropertyInfoCache ACTION_PROP = new TypekeyPropertyInfoCache(TYPE, "Action");

  public static final ColumnPropertyInfoCache STEPID_PROP = new ColumnPropertyInfoCache(TYPE, "StepId");

  public WorkflowActionType getAction();

  public void setAction(WorkflowActionType value);

  public String getStepId();

  public void setStepId(String value);

}

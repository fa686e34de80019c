/*
 * Declares the entity.WorkflowWorkItem type as a keyable bean that is also a WorkItem, and adds
 * key and object accessors for its Workflow link. It also publishes a type reference and one
 * property-info cache per stored property. Each cache is built from TYPE plus a property name, so
 * TYPE is declared first and is initialised before the caches. Implementers and queries read the
 * caches through get(), as the workflow accessors and the workflow search criteria do.
 */
package com.elnovio.pl.system.workflow.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.WorkflowWorkItem;

import gw.entity.EntityName;

@EntityName(name="entity.WorkflowWorkItem")
public interface WorkflowWorkItemStubI extends KeyableBean, WorkItem  {
  /**
   * Type reference named like the EntityName annotation above; every property cache below is keyed
   * to it.
   */
  public static final EntityIntrinsicTypeReference<WorkflowWorkItem> TYPE  = new EntityIntrinsicTypeReference<WorkflowWorkItem>("entity.WorkflowWorkItem");;

  /**
   * Column caches for scalar properties, each one found by the exact property name string passed
   * here.
   */
  public static final ColumnPropertyInfoCache CHECKEDOUTBY_PROP = new ColumnPropertyInfoCache(WorkflowWorkItemStubI.TYPE, "CheckedOutBy");
  public static final ColumnPropertyInfoCache CREATIONTIME_PROP = new ColumnPropertyInfoCache(WorkflowWorkItemStubI.TYPE, "CreationTime");
  public static final ColumnPropertyInfoCache EXCEPTION_PROP = new ColumnPropertyInfoCache(WorkflowWorkItemStubI.TYPE, "Exception");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(WorkflowWorkItemStubI.TYPE, "ID");
  public static final ColumnPropertyInfoCache LASTUPDATETIME_PROP = new ColumnPropertyInfoCache(WorkflowWorkItemStubI.TYPE, "LastUpdateTime");
  public static final ColumnPropertyInfoCache NUMRETRIES_PROP = new ColumnPropertyInfoCache(WorkflowWorkItemStubI.TYPE, "NumRetries");
  public static final ColumnPropertyInfoCache PRIORITY_PROP = new ColumnPropertyInfoCache(WorkflowWorkItemStubI.TYPE, "Priority");
  /**
   * Link caches for the two foreign-key properties; WORKFLOW_PROP is also the link that
   * WorkflowSearchCriteriaBaseImpl reverse-joins from Workflow to its work items.
   */
  public static final LinkPropertyInfoCache   PROCESSHISTORY_PROP = new LinkPropertyInfoCache(WorkflowWorkItemStubI.TYPE, "ProcessHistory");
  public static final LinkPropertyInfoCache   WORKFLOW_PROP = new LinkPropertyInfoCache(WorkflowWorkItemStubI.TYPE, "Workflow");
  /**
   * Typekey cache for the status value, named in lower case unlike the other properties; the
   * workflow search filters on it when matching checked-out items.
   */
  public static final TypekeyPropertyInfoCache STATUS_PROP = new TypekeyPropertyInfoCache(WorkflowWorkItemStubI.TYPE, "status");  
  

  
  
  /**
   * Key form of the Workflow link; in WorkflowWorkItemStub it reads the same property as
   * getWorkflow.
   */
  public Key getWorkflowID();

  
  public void setWorkflowID(Key value);
  
  
  public Workflow getWorkflow();
  
  public void setWorkflow(Workflow value);
  
  /**
   * Part of the merge mechanism: merges an imported Workflow foreign key bean.
   */
  public void mergeImportedWorkflow(Workflow value);
  
  


}

/*
 * Declares the contract for the entity type named "entity.WorkflowLogEntry": one shared type
 * reference, a property-info cache for each stored property, and typed getters and setters. Plain
 * columns use ColumnPropertyInfoCache, while Workflow uses LinkPropertyInfoCache. An implementing
 * class can therefore reach each property through these constants rather than through a bare
 * string. Through its parent interfaces the type also takes on the Extractable, SubtypeBean and
 * VersionableBean contracts.
 */
package com.elnovio.pl.system.workflow.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.system.entity.SubtypeBean;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.WorkflowLogEntry;

import gw.entity.EntityName;

import java.util.Date;

@EntityName(name="entity.WorkflowLogEntry")
public interface WorkflowLogEntryStubI extends Extractable, SubtypeBean, VersionableBean
{
  /**
   * Every cache below takes this reference as its owning type, so it must stay declared first; a
   * forward reference to it by simple name would not compile.
   */
  public static final EntityIntrinsicTypeReference<WorkflowLogEntry> TYPE =
      new EntityIntrinsicTypeReference<WorkflowLogEntry>( "entity.WorkflowLogEntry" );

  public static final ColumnPropertyInfoCache ARCHIVEPARTITION_PROP = new ColumnPropertyInfoCache( TYPE, "ArchivePartition" );

  public static final ColumnPropertyInfoCache ARGUMENT_PROP = new ColumnPropertyInfoCache( TYPE, "Argument" );

  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache( TYPE, "BeanVersion" );

  public static final ColumnPropertyInfoCache DISPLAYKEY_PROP = new ColumnPropertyInfoCache( TYPE, "DisplayKey" );

  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache( TYPE, "ID" );

  public static final ColumnPropertyInfoCache LOGDATE_PROP = new ColumnPropertyInfoCache( TYPE, "LogDate" );

  public static final ColumnPropertyInfoCache SORTORDER_PROP = new ColumnPropertyInfoCache( TYPE, "SortOrder" );

  /**
   * Workflow is a link to another entity rather than a plain column, which is why it has its own
   * cache type and is exposed both as a Key through getWorkflowID and as a Workflow object.
   */
  public static final LinkPropertyInfoCache WORKFLOW_PROP = new LinkPropertyInfoCache( TYPE, "Workflow" );

  public Integer getArgument();

  public void setArgument( Integer value );

  public String getDisplayKey();

  public void setDisplayKey( String value );

  public Date getLogDate();

  public void setLogDate( Date value );

  public Integer getSortOrder();

  public void setSortOrder( Integer value );

  public Key getWorkflowID();

  public Workflow getWorkflow();

  public void setWorkflow( Workflow value );

  public void mergeImportedWorkflow(Workflow value);
}

package com.elnovio.pl.system.workflow.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.entity.SubtypeBean;
import com.elnovio.pl.system.workflow.WorkflowLogEntry;
import com.elnovio.pl.system.workflow.WorkflowTextLog;

import gw.entity.EntityName;

/**
 * This delegate stub interface contains generated properties and methods
 * used by the Entity WorkflowTextLog.  Do not use the methods in this
 * file directly, instead refer to the public type definition of Entity WorkflowTextLog.
 * 
 * @exclude
 */
@EntityName(name="entity.WorkflowTextLog")
public interface WorkflowTextLogStubI extends SubtypeBean,WorkflowLogEntry
{
  /**
   * TYPE is declared before the caches that read it in their initializers, because interface
   * fields initialize from top to bottom.
   */
  static final EntityIntrinsicTypeReference<WorkflowTextLog> TYPE = new EntityIntrinsicTypeReference<WorkflowTextLog>("entity.WorkflowTextLog");  
  /**
   * Both names must match the property names in the WorkflowTextLog entity definition.
   */
  static final ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE,"Description");  
  static final ColumnPropertyInfoCache SUMMARY_PROP = new ColumnPropertyInfoCache(TYPE,"Summary");
  
  
  abstract public java.lang.String getDescription() ;
  abstract public void setDescription( java.lang.String value ) ;
  
  
  abstract public java.lang.String getSummary() ;
  abstract public void setSummary( java.lang.String value ) ;
  
  
}

/*
 * Declares the StandardWorkItem entity type, which joins KeyableBean with WorkItem, adds only the
 * QueueType and Target accessors and supplies property handles keyed by TYPE. The WorkItem methods
 * come from the WorkItem interface, and the stub sends them to a WorkItemImpl.
 */
package com.elnovio.pl.domain.workqueue.gen;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.workqueue.StandardWorkItem;

import gw.entity.EntityName;

@EntityName( name = "entity.StandardWorkItem" )
public interface StandardWorkItemStubI extends KeyableBean, com.elnovio.pl.domain.workqueue.WorkItem
{

  /**
   * Shares the entity name string with the annotation above and must come before the handles built
   * from it.
   */
  public static final EntityIntrinsicTypeReference<StandardWorkItem> TYPE = new EntityIntrinsicTypeReference<StandardWorkItem>( "entity.StandardWorkItem" );

  /**
   * The stub's own code references only QUEUETYPE_PROP and TARGET_PROP; it does not use the
   * remaining handles declared here.
   */
  public static final ColumnPropertyInfoCache CHECKEDOUTBY_PROP = new ColumnPropertyInfoCache( TYPE, "CheckedOutBy" );
  public static final ColumnPropertyInfoCache CREATIONTIME_PROP = new ColumnPropertyInfoCache( TYPE, "CreationTime" );
  public static final ColumnPropertyInfoCache EXCEPTION_PROP = new ColumnPropertyInfoCache( TYPE, "Exception" );
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache( TYPE, "ID" );
  public static final ColumnPropertyInfoCache LASTUPDATETIME_PROP = new ColumnPropertyInfoCache( TYPE, "LastUpdateTime" );
  public static final ColumnPropertyInfoCache NUMRETRIES_PROP = new ColumnPropertyInfoCache( TYPE, "NumRetries" );
  public static final ColumnPropertyInfoCache PRIORITY_PROP = new ColumnPropertyInfoCache( TYPE, "Priority" );
  public static final LinkPropertyInfoCache PROCESSHISTORY_PROP = new LinkPropertyInfoCache( TYPE, "ProcessHistory" );
  public static final TypekeyPropertyInfoCache QUEUETYPE_PROP = new TypekeyPropertyInfoCache( TYPE, "QueueType" );
  public static final ColumnPropertyInfoCache TARGET_PROP = new ColumnPropertyInfoCache( TYPE, "Target" );
  /**
   * The property name string is lowercase status, unlike the capitalized names above. It is passed
   * as written, so any rename must keep this string equal to the entity's exact property name.
   */
  public static final TypekeyPropertyInfoCache STATUS_PROP = new TypekeyPropertyInfoCache( TYPE, "status" );

  public com.elnovio.pl.system.typelist.tl.BatchProcessType getQueueType();

  public void setQueueType(com.elnovio.pl.system.typelist.tl.BatchProcessType value);

  public Integer getTarget();

  public void setTarget(Integer value);

}

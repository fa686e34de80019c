/*
 * Declares the accessor contract and the property handles for the InstrumentedWorkerTask entity.
 * TYPE names the entity, and every handle pairs TYPE with a property name, which the stub passes
 * to the proxy base on each access. Two of the handles are LinkPropertyInfoCache. Each link gets
 * five methods: a Key getter and setter, a bean getter and setter, and a merge for imported beans.
 */
package com.elnovio.pl.domain.workqueue.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.workqueue.InstrumentedWorkerTask;

import gw.entity.EntityName;

import java.util.Date;

/**
 * The annotation and TYPE carry the same entity name string.
 */
@EntityName( name = "entity.InstrumentedWorkerTask" )
public interface InstrumentedWorkerTaskStubI extends KeyableBean
{

  /**
   * Declared before the handles that reference it, because interface fields initialize in textual
   * order.
   */
  public static final EntityIntrinsicTypeReference<InstrumentedWorkerTask> TYPE = new EntityIntrinsicTypeReference<InstrumentedWorkerTask>( "entity.InstrumentedWorkerTask" );

  public static final ColumnPropertyInfoCache ENDTIME_PROP = new ColumnPropertyInfoCache( TYPE, "EndTime" );
  /**
   * ID_PROP has no accessor declared in this interface.
   */
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache( TYPE, "ID" );
  /**
   * In the stub, both the InstrumentedBatchJobID accessors and the InstrumentedBatchJob accessors
   * use this one link handle; they differ only in the flag and the cast they use.
   */
  public static final LinkPropertyInfoCache INSTRUMENTEDBATCHJOB_PROP = new LinkPropertyInfoCache( TYPE, "InstrumentedBatchJob" );
  /**
   * In the same way, this handle backs both the Key accessors and the InstrumentedWorker
   * accessors.
   */
  public static final LinkPropertyInfoCache INSTRUMENTEDWORKER_PROP = new LinkPropertyInfoCache( TYPE, "InstrumentedWorker" );
  public static final ColumnPropertyInfoCache ORPHANSADOPTED_PROP = new ColumnPropertyInfoCache( TYPE, "OrphansAdopted" );
  public static final ColumnPropertyInfoCache ORPHANSFAILED_PROP = new ColumnPropertyInfoCache( TYPE, "OrphansFailed" );
  public static final ColumnPropertyInfoCache PROFILERDATA_PROP = new ColumnPropertyInfoCache( TYPE, "ProfilerData" );
  public static final ColumnPropertyInfoCache RANTOCOMPLETION_PROP = new ColumnPropertyInfoCache( TYPE, "RanToCompletion" );
  public static final ColumnPropertyInfoCache STARTTIME_PROP = new ColumnPropertyInfoCache( TYPE, "StartTime" );
  public static final ColumnPropertyInfoCache WORKITEMSCHECKEDOUT_PROP = new ColumnPropertyInfoCache( TYPE, "WorkitemsCheckedOut" );
  public static final ColumnPropertyInfoCache WORKITEMSFAILED_PROP = new ColumnPropertyInfoCache( TYPE, "WorkitemsFailed" );
  public static final ColumnPropertyInfoCache WORKITEMSPROCESSED_PROP = new ColumnPropertyInfoCache( TYPE, "WorkitemsProcessed" );

  public Date getEndTime();

  public void setEndTime(Date value);

  public Key getInstrumentedBatchJobID();

  public void setInstrumentedBatchJobID(Key value);

  public com.elnovio.pl.system.batchprocessing.ProcessHistory getInstrumentedBatchJob();

  public void setInstrumentedBatchJob(com.elnovio.pl.system.batchprocessing.ProcessHistory value);

  /**
   * Lets a caller merge an imported ProcessHistory instead of assigning it; the stub routes this
   * call to mergeForeignKeyBean.
   */
  public void mergeImportedInstrumentedBatchJob(com.elnovio.pl.system.batchprocessing.ProcessHistory value);

  public Key getInstrumentedWorkerID();

  public void setInstrumentedWorkerID(Key value);

  public com.elnovio.pl.domain.workqueue.InstrumentedWorker getInstrumentedWorker();

  public void setInstrumentedWorker(com.elnovio.pl.domain.workqueue.InstrumentedWorker value);

  public void mergeImportedInstrumentedWorker(com.elnovio.pl.domain.workqueue.InstrumentedWorker value);

  public Integer getOrphansAdopted();

  public void setOrphansAdopted(Integer value);

  public Integer getOrphansFailed();

  public void setOrphansFailed(Integer value);

  public gw.lang.Blob getProfilerData();

  public void setProfilerData(gw.lang.Blob value);

  /**
   * The boxed Boolean return type allows null as well as true and false.
   */
  public Boolean isRanToCompletion();

  public void setRanToCompletion(Boolean value);

  public Date getStartTime();

  public void setStartTime(Date value);

  public Integer getWorkitemsCheckedOut();

  public void setWorkitemsCheckedOut(Integer value);

  public Integer getWorkitemsFailed();

  public void setWorkitemsFailed(Integer value);

  /**
   * The three work-item counters are boxed Integers, so callers that add or compare them must
   * handle null.
   */
  public Integer getWorkitemsProcessed();

  public void setWorkitemsProcessed(Integer value);

}

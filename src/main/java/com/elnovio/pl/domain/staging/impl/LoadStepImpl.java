/*
 * Adds two derived views to a load step: its load operations as an ordered query, and its run time
 * from the owner's start and end times.
 */
package com.elnovio.pl.domain.staging.impl;

import com.elnovio.pl.domain.staging.LoadStepPublicMethods;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.LoadOperation;
import entity.LoadStep;

import gw.api.database.IQueryBeanResult;
import gw.pl.util.StaticInt;

import java.util.Date;

public class LoadStepImpl extends AbstractVersionableBeanProxy implements LoadStepPublicMethods
{
  public LoadStepImpl( LoadStep owner )
  {
    super( owner );
  }

  protected LoadStep getOwner()
  {
    return (LoadStep) super.getOwner();
  }
  /**
   * Matches operations whose load-step reference equals the owner's ID, sorted by start time and,
   * for equal starts, latest end time first.
   */
  public IQueryBeanResult getOrderedOps() {
    Query q = new QueryImpl(LoadOperation.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(LoadOperation.LOADSTEP_PROP.get(),getOwner().getID(),false);

    IQueryBeanResult processor = q.getProcessor();

    processor.orderBy(LoadOperation.STARTTIME_PROP.get()).thenByDescending((LoadOperation.ENDTIME_PROP.get()));
    return processor;
  }

  /**
   * Returns end minus start in milliseconds, so times 1500 ms apart give 1500; a missing time
   * gives 0, not null.
   */
  public Integer getDuration()
  {
    Date startTime = getOwner().getStartTime();
    Date endTime = getOwner().getEndTime();
    if (startTime==null || endTime==null)
      return StaticInt.get(0);
    return StaticInt.get((int) ((endTime.getTime()-startTime.getTime())));
  }

}

/*
 * Gives a load callback two derived views: its result rows, newest first, and the milliseconds it
 * ran, taken from its own start and end times.
 */
package com.elnovio.pl.domain.staging.impl;

import com.elnovio.pl.domain.staging.LoadCallbackPublicMethods;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.LoadCallback;
import entity.LoadCallbackResult;

import gw.api.database.IQueryBeanResult;
import gw.pl.util.StaticInt;

import java.util.Date;

public class LoadCallbackImpl extends AbstractVersionableBeanProxy implements LoadCallbackPublicMethods
{
  public LoadCallbackImpl(LoadCallback owner)
  {
    super(owner);
  }

  protected LoadCallback getOwner()
  {
    return (LoadCallback) super.getOwner();
  }

  /**
   * Selects the LoadCallbackResult rows linked to this callback's ID. They are sorted by start
   * time descending, and ties are sorted by end time descending.
   */
  public IQueryBeanResult getOrderedResults()
  {
    Query q = new QueryImpl<LoadCallbackResult>(LoadCallbackResult.TYPE.get());
    q.getPrimaryTableObject()
        .getRestriction()
        .compareEquals(LoadCallbackResult.LOADCALLBACK_PROP.get(),
            getOwner().getID(), false);

    IQueryBeanResult processor = q.getProcessor();
    processor.orderByDescending(LoadCallbackResult.STARTTIME_PROP.get()).thenByDescending(
        LoadCallbackResult.ENDTIME_PROP.get());
    return processor;
  }

  public Integer getDuration()
  {
    // Gets the start and end times on the step and reports the duration in
    // milliseconds.
    Date startTime = getOwner().getStartTime();
    Date endTime = getOwner().getEndTime();

    if (startTime != null && endTime != null)
    {
      // Example: a start of 10:00:00.000 and an end of 10:00:02.500 give 2500. The long difference
      // is cast to int, so only spans below about 24.8 days keep their value.
      return StaticInt.get((int)(endTime.getTime() - startTime.getTime()));
    }
    else
    {
      // A callback missing either time, for instance one still running, reports zero.
      return StaticInt.get(0);
    }
  }
}

package com.elnovio.pl.system.staging.impl;

import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.staging.LoadCallback;
import com.elnovio.pl.system.staging.LoadCallbackResult;
import com.elnovio.pl.system.staging.gen.LoadCallbackStub;

import gw.api.database.IQueryBeanResult;

import java.util.Date;

/**
 * Represents an admin load process callback, be it for a step or
 * an operation, for both data and admin loaders.
 * <p>
 * PERMISSIONS    Not applicable
 * LOCALIZATION   Message key specified by ResultValue
 * FINDERS         get LoadCallbackResult rows using getOrderedResults
 */
public class LoadCallbackImpl extends LoadCallbackStub implements LoadCallback {

  /**
   * Gets all the callback result rows, ordered by execution descending
   */
  public IQueryBeanResult getOrderedResults(){
    // Only results whose LoadCallback link equals this callback's ID are returned.
    Query q = new QueryImpl(LoadCallbackResult.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(LoadCallbackResult.LOADCALLBACK_PROP.get(), getID(),false);
    IQueryBeanResult processor = q.getProcessor();
    // Newest start first; results sharing a start time come latest end time first.
    processor.orderByDescending(LoadCallbackResult.STARTTIME_PROP.get()).thenByDescending(LoadCallbackResult.ENDTIME_PROP.get());
    return processor;
  }


  /**
   * Elapsed milliseconds from start to end, or 0 when either time is missing. For example, start
   * 12:00:00.000 and end 12:00:02.250 give 2250.
   */
  public Integer getDuration(){
    Date startTime = getStartTime();
    Date endTime = getEndTime();
    if ((startTime != null) && (endTime != null)) {
      return StaticInt.get((int)(endTime.getTime() - startTime.getTime()));
    }
    else
    {
      return StaticInt.get(0);
    }
  }

}

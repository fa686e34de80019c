package com.elnovio.pl.system.staging.impl;

import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.staging.LoadOperation;
import com.elnovio.pl.system.staging.LoadStep;
import com.elnovio.pl.system.staging.gen.LoadStepStub;

import gw.api.database.IQueryBeanResult;

import java.util.Date;

/*
 * Represents an admin load step, be it for the data
 * or admin entities, for both data and admin loaders.
 * <p>
 * PERMISSIONS      Not Applicable
 * LOCALIZATION     Not Applicable
 * FINDERS          LoadDetails.getSteps();
 */

public class LoadStepImpl extends LoadStepStub implements LoadStep {

  public IQueryBeanResult getOrderedOps(){
    // Only operations whose LoadStep link equals this step's ID are returned.
    Query q = new QueryImpl(LoadOperation.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(LoadOperation.LOADSTEP_PROP.get(), this.getID(), false);
    IQueryBeanResult processor = q.getProcessor();
    // Earliest start first; operations starting together come latest end first.
    processor.orderBy(LoadOperation.STARTTIME_PROP.get()).thenByDescending(LoadOperation.ENDTIME_PROP.get());
    return processor;
  }

  public Integer getDuration(){
    Date startTime = getStartTime();
    Date endTime = getEndTime();
    if ((startTime != null) && (endTime != null)) {
      //Duration is measured by the difference in milliseconds
      return StaticInt.get((int)(endTime.getTime() - startTime.getTime()));
    }
    else
    {
      // A missing start or end time yields 0, the same value as a run too short to measure.
      return StaticInt.get(0);
    }
  }

}

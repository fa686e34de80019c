/*
 * Reports how long an insert-select load step ran, in milliseconds, from the step's own start and
 * end times.
 */
package com.elnovio.pl.domain.staging.impl;

import com.elnovio.pl.domain.staging.LoadInsertSelectPublicMethods;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.LoadInsertSelect;

import gw.pl.util.StaticInt;

import java.util.Date;

public class LoadInsertSelectImpl extends AbstractVersionableBeanProxy implements LoadInsertSelectPublicMethods
{
  public LoadInsertSelectImpl(LoadInsertSelect owner)
  {
    super(owner);
  }

  protected LoadInsertSelect getOwner()
  {
    return (LoadInsertSelect) super.getOwner();
  }

  public Integer getDuration()
  {
    // Gets the start and end times on the step and reports the duration in
    // milliseconds.
    Date startTime = getOwner().getStartTime();
    Date endTime = getOwner().getEndTime();

    if (startTime != null && endTime != null)
    {
      // Example: a 1500 ms gap between start and end gives 1500. If either time is missing the
      // result is 0.
      return StaticInt.get((int)(endTime.getTime() - startTime.getTime()));
    }
    else
    {
      return StaticInt.get(0);
    }
  }
}

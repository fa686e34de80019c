/*
 * Entity interface shared by work items, with a Finder, a profiling description and check-out and
 * check-in state changes.
 */
package com.elnovio.pl.domain.workqueue;

import com.elnovio.pl.domain.workqueue.gen.WorkItemStubI;

import gw.lang.PublishInGosu;

import java.util.Date;

@PublishInGosu
public interface WorkItem
  extends WorkItemStubI
{

  public static final WorkItemFinder Finder = new WorkItemFinder();

  /**
   * @return a description of what's being processed
   */
  String getProfilingDescription();

  boolean isCheckedOut();

  void checkOut(final Date checkOutTime, int priority);

  void checkIn(final Date checkInTime);
}

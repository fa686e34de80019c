/*
 * Internal contract for a statistics work item, which is also a WorkItem and a WorkItemSetItem. It
 * carries a Blob of data, a Boolean done flag and a long DBUpdateStatsID, each readable and
 * writable.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the DBStatisticsWorkItem entity, reached through DBStatisticsWorkItemInternalAccess.
 */
public interface DBStatisticsWorkItemInternal extends BeanInternal, WorkItem, WorkItemSetItem {
  long getDBUpdateStatsID();
  gw.lang.Blob getData();
  void setData(gw.lang.Blob value);
  void setDBUpdateStatsID(long value);
  /**
   * The flag is read as a boxed Boolean, so callers should allow for null before unboxing it.
   */
  Boolean isWorkDone();
  void setWorkDone(Boolean value);
}

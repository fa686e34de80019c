/*
 * Read-only accessors for one time slice of cache statistics, giving its averaged values and a CSV
 * rendering.
 */
package com.elnovio.pl.system.cache2;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

import java.util.Date;

@PublishInGosu
@EntityInterface( InterfaceVisibility.PUBLIC )
public interface CacheStatisticsRollupSnapshotData
{
  Date getSliceTimestamp();
  Long getAverageSpaceRetained();
  Long getAverageNumHits();
  Long getAverageNumMisses();
  Long getAverageNumMissesWhenCacheFull();
  String getCSVLine();
}

/*
 * Read-only, Gosu-exposed view of one rolled-up slice of cache statistics: a slice timestamp, four
 * averaged metrics as nullable Long values, and their CSV line.
 */
package com.elnovio.pl.system.cache2;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.text.SimpleDateFormat;
import java.util.Date;

@PublishInGosu
public interface CacheStatisticsRollupSnapshotData {
  /**
   * Interface fields are implicitly static and final, so this hours-and-minutes format is one
   * shared instance.
   */
  SimpleDateFormat DATE_FORMAT_FOR_CSV = new SimpleDateFormat("HH:mm");

  @Scriptable(ScriptabilityModifier.ALL)
  Date getSliceTimestamp();

  @Scriptable(ScriptabilityModifier.ALL)
  Long getAverageSpaceRetained();

  @Scriptable(ScriptabilityModifier.ALL)
  Long getAverageNumHits();

  @Scriptable(ScriptabilityModifier.ALL)
  Long getAverageNumMisses();

  @Scriptable(ScriptabilityModifier.ALL)
  Long getAverageNumMissesWhenCacheFull();

  @Scriptable(ScriptabilityModifier.ALL)
  String getCSVLine();
}

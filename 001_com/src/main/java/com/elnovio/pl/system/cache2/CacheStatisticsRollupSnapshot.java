/*
 * Gosu-published snapshot interface joining the generated stub and the data interface, with the
 * CSV line scriptable everywhere.
 */
package com.elnovio.pl.system.cache2;

import com.elnovio.pl.system.cache2.gen.CacheStatisticsRollupSnapshotStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface CacheStatisticsRollupSnapshot extends CacheStatisticsRollupSnapshotStubI, CacheStatisticsRollupSnapshotData
{
  @Override
  @Scriptable( ScriptabilityModifier.ALL )
  String getCSVLine();

}

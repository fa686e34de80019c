/*
 * Holds the statistics for one named spinlock read from a snapshot row: collisions, spins, spins
 * per collision, sleep time and backoffs. The nested instantiator builds each instance from the
 * row's columns, and every field is final, so an instance cannot change after it is built.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;

import java.math.BigDecimal;

public class DMVOSSpinlockStat {
  private final String _name;
  private final BigDecimal _collisions;
  private final BigDecimal _spins;
  private final BigDecimal _spinsPerCollision;
  private final BigDecimal _sleepTime;
  private final BigDecimal _backoffs;

  /**
   * Private, so only code inside this class, here the instantiator, can create instances.
   */
  private DMVOSSpinlockStat(String name, BigDecimal collisions, BigDecimal spins, BigDecimal spinsPerCollision, BigDecimal sleepTime, BigDecimal backoffs) {
    _name = name;
    _collisions = collisions;
    _spins = spins;
    _spinsPerCollision = spinsPerCollision;
    _sleepTime = sleepTime;
    _backoffs = backoffs;
  }

  public String getName() {
    return _name;
  }

  public BigDecimal getCollisions() {
    return _collisions;
  }

  public BigDecimal getSpins() {
    return _spins;
  }
  public BigDecimal getSpinsPerCollision() {
    return _spinsPerCollision;
  }
  public BigDecimal getSleepTime() {
    return _sleepTime;
  }
  public BigDecimal getBackoffs() {
    return _backoffs;
  }

  static final class DMVOSSpinlockStatInstantiator implements SnapshotData.Instantiator<DMVOSSpinlockStat> {

    @Override
    public DMVOSSpinlockStat reiffy(RowData row) {
      // Every numeric column is read as BigDecimal, so a null column value is passed through
      // rather than failing on unboxing; spins_per_collision is taken from the row, not computed
      // from spins and collisions.
      return new DMVOSSpinlockStat(
          row.getColumnValue(String.class, "name"),
          row.getColumnValue(BigDecimal.class, "collisions"),
          row.getColumnValue(BigDecimal.class, "spins"),
          row.getColumnValue(BigDecimal.class, "spins_per_collision"),
          row.getColumnValue(BigDecimal.class, "sleep_time"),
          row.getColumnValue(BigDecimal.class, "backoffs")
          );
    }
  }
}

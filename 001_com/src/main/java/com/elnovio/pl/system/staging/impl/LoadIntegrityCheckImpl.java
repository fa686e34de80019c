package com.elnovio.pl.system.staging.impl;

import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.staging.LoadIntegrityCheck;
import com.elnovio.pl.system.staging.gen.LoadIntegrityCheckStub;

import java.util.Date;

/**
 * Represents an admin load referential integrity check, for both
 * data and admin loaders.
 * <p>
 * PERMISSIONS    Not Applicable
 * LOCALIZATION   None
 * FINDERS        None
 */
public class LoadIntegrityCheckImpl extends LoadIntegrityCheckStub implements LoadIntegrityCheck {

  /**
   * Determines the duration of the Load Integrity Check runs in milliseconds.  A duration
   * of zero signals two possible things: either the operation is currently running or it
   * finished so quickly that it did not measurable execution time.  The caller can handle
   * this situation as it deems appropriate.
   *
   * @return The duration of the Load Integrity Check run in milliseconds (an Integer)
   */
  public Integer getDuration() {
    // Both times must be set or the result is 0. For example, start 09:00:00.000 and end
    // 09:00:00.750 give 750.
    Date startTime = getStartTime();
    Date endTime = getEndTime();
    if ((startTime != null) && (endTime != null)) {
      return StaticInt.get((int) (endTime.getTime() - startTime.getTime()));
    }
    else {
      return StaticInt.get(0);
    }
  }

  /**
   * Gets the associated staging table name using the load operation to which this Load Integrity Check run belongs
   *
   * @return The name of the associated staging table
   */
  public String getStagingTableName() {
    // Requires a linked load operation; with none, getLoadOperation() returns null and this call
    // throws.
    return getLoadOperation().getTableName();
  }
}

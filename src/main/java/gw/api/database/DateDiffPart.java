package gw.api.database;

import gw.lang.PublishInGosu;

/**
 * The unit in which a date-difference function measures the time between two dates.
 */
@PublishInGosu
public enum DateDiffPart {
  DAYS,
  HOURS,
  SECONDS,
  MILLISECONDS
}

package gw.api.database;

import gw.lang.PublishInGosu;

/**
 * The part of a date or timestamp a query extracts with a date-part function.
 */
@PublishInGosu
public enum DatePart {
  YEAR,
  MONTH,
  DAY_OF_MONTH,
  DAY_OF_WEEK,
  HOUR,
  MINUTE,
  SECOND
}

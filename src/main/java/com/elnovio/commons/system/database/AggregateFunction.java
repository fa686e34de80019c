/*
 * Adds in-memory combining of fetched values to an SQL function.
 */
package com.elnovio.commons.system.database;

import java.util.List;

public interface AggregateFunction extends SQLFunction {
  Object getAggregateValue(List<?> values);
}

/*
 * Sort directions; reverse turns ASCENDING into DESCENDING and both others into ASCENDING.
 */
package com.elnovio.pl.web.config.types;

public enum WidgetSortDirection {
  ASCENDING, DESCENDING, NULL;

   public WidgetSortDirection reverse() {
    return this == ASCENDING ? DESCENDING : ASCENDING;
  }
}

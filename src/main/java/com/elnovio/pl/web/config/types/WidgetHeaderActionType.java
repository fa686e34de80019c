/*
 * Header actions, each mapping the current sort direction to a new one: explicit sorts set it,
 * grouping actions and SORT_NONE clear it, and SORT_NEXT reverses it.
 */
package com.elnovio.pl.web.config.types;

import java.util.function.UnaryOperator;

public enum WidgetHeaderActionType {
  SORT_ASCENDING(currentSortDirection -> WidgetSortDirection.ASCENDING),
  SORT_DESCENDING(currentSortDirection -> WidgetSortDirection.DESCENDING),
  SORT_NONE(currentSortDirection -> WidgetSortDirection.NULL),
  SORT_NEXT(WidgetSortDirection::reverse),
  GROUP_GROUP(currentSortDirection -> WidgetSortDirection.NULL),
  GROUP_UNGROUP(currentSortDirection -> WidgetSortDirection.NULL);

  private final UnaryOperator<WidgetSortDirection> getDirection;

  WidgetHeaderActionType(UnaryOperator<WidgetSortDirection> getDirection) {
    this.getDirection = getDirection;
  }

  public WidgetSortDirection getSortDirectionForType(WidgetSortDirection sortDirection) {
    // A null direction is treated as NULL, so SORT_NEXT on null gives ASCENDING.
    return getDirection.apply(sortDirection != null ? sortDirection : WidgetSortDirection.NULL);
  }
}

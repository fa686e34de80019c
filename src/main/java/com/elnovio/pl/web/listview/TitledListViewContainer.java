package com.elnovio.pl.web.listview;

import java.util.Optional;

/**
 * Used for any widgets that may contain the single listview title, so that
 * the value can be passed up or down a container stack if needed.
 */
public interface TitledListViewContainer
{
  /**
   * Empty when no list view title is held at this level of the container stack.
   */
  Optional<String> getListViewTitle();
}

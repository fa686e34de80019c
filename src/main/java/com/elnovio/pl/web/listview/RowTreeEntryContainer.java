package com.elnovio.pl.web.listview;

/**
 * A widget that holds row tree entries: the row tree itself or one of its entries.
 */
public interface RowTreeEntryContainer {

  /**
   * @return the position of the given entry among the entries this container holds
   */
  int getEntryIndex(RowTreeEntryWidget entryWidget);
}

package com.elnovio.pl.perfdownload.platform.analyzer.html2;

/**
 * Get table cell information.
 */
@SuppressWarnings("UnusedDeclaration")
public interface HtmlTableColumnOperation<T>
{
  /**
   * Returns the contents to place in a table cell for a given row of the table.
   *
   * @param t Object representing the row of the table
   * @return The contents to place in the table cell for the Object
   */
  HtmlPrintableChunk getColumnValue(T t);

  /**
   * Indicates whether the table cell should be visually emphasized with highlighting.
   *
   * @param t Object representing the row of the table
   * @return true if the table cell should be highlighted
   */
  boolean shouldHighlight(T t);

  /**
   * Returns the tooltip to display for the table cell.
   *
   * @param t Object representing the row of the table
   * @return The tooltip to display for the table cell, or <code>null</code> for no tooltip.
   */
  String getColumnTooltip(T t);
}

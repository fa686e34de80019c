package com.elnovio.pl.web.print.context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A print context that writes comma separated values. The columns map display names to column
 * positions, in output order.
 */
public interface CsvPrintContext extends PrintContext
{
  LinkedHashMap getColumns();

  void addColumns( Map columns );

  /**
   * @return the positions of the columns to print, in output order
   */
  List<Integer> getSelectedColumns();
}

/*
 * Turns a custom data distribution request's columns and results into ordered forms: columns
 * sorted by their column order, and results placed in a grid indexed by row and column. Both
 * methods read the child arrays from the wrapped CustomDataDistRequest and sort them with the
 * inner comparators. The grid method reads the column array a second time only to size the grid's
 * second dimension.
 */
package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.CustomDDColumn;
import entity.CustomDDResult;
import entity.CustomDataDistRequest;

import java.util.Arrays;
import java.util.Comparator;

public class CustomDataDistRequestImpl extends AbstractKeyableBeanProxy implements CustomDataDistRequestInternalMethods {

  public CustomDataDistRequestImpl(CustomDataDistRequest owner) {
    super(owner);
  }

  @Override
  protected CustomDataDistRequest getOwner() {
    return (CustomDataDistRequest) super.getOwner();
  }

  public CustomDDColumn[] getCustomDDColumnsInColumnOrder() {

    final CustomDDColumn[] customDDColumns = getOwner().getCustomDDColumns();
    Arrays.sort(customDDColumns, new CustomDDColumnComparator());
    return customDDColumns;

  }

  public CustomDDResult[][] getCustomDDResultsRowsAndColumns() {

    // First, get an array of all CustomDDResults children.  Sort
    // in order by rowOrder, then columnOrder
    final CustomDDResult[] customDDResults = getOwner().getCustomDDResults();
    Arrays.sort(customDDResults, new CustomDDResultComparator());

    // Next, create a two dimensional array of CustomDDResults directly
    // reflecting rowOrder and Column order.

    // The last item after sorting holds the max rowOrder.
    // Row and column orders are 1-based.
    int numberOfRows = 0;
    // With no results the row count stays 0, and a grid with zero rows is returned.
    if (customDDResults.length > 0){
        numberOfRows = customDDResults[customDDResults.length - 1].getRowOrder();
    }
    int numberOfColumns = getOwner().getCustomDDColumns().length;
    // Rows come from the highest rowOrder and columns from the number of columns, so every result
    // needs rowOrder of at least 1 and columnOrder between 1 and the column count, or the store
    // below throws ArrayIndexOutOfBoundsException. Results at (1,1), (1,2) and (3,1) with two
    // columns give a 3x2 grid whose second row is all null.
    CustomDDResult[][] customDDResults2D = new CustomDDResult[numberOfRows][numberOfColumns];

    for (int rsltCtr = 0; rsltCtr < customDDResults.length; rsltCtr++) {

      CustomDDResult customDDResult = customDDResults[rsltCtr];
      int colnum = customDDResult.getColumnOrder();
      int rownum = customDDResult.getRowOrder();
      // A later result with the same row and column overwrites the earlier one in the grid.
      customDDResults2D[rownum - 1][colnum - 1] = customDDResult;
    }

    return customDDResults2D;
  }

  class CustomDDColumnComparator implements Comparator{

    public int compare(Object o1, Object o2) {
      final CustomDDColumn customDDColName1 = (CustomDDColumn) o1;
      final CustomDDColumn customDDColName2 = (CustomDDColumn) o2;
      return customDDColName1.getColumnOrder().compareTo(customDDColName2.getColumnOrder());
    }
  }

  class CustomDDResultComparator implements Comparator {

    public int compare(Object o1, Object o2) {

      // Sorts by rowOrder, then columnOrder.

      final CustomDDResult customDDResult1 = (CustomDDResult) o1;
      final CustomDDResult customDDResult2 = (CustomDDResult) o2;

      int row1 = customDDResult1.getRowOrder();
      int col1 = customDDResult1.getColumnOrder();
      int row2 = customDDResult2.getRowOrder();
      int col2 = customDDResult2.getColumnOrder();

      return (row1 > row2 ? 1 :
          (row1 < row2 ? -1 :
              (col1 > col2 ? 1 :
                  (col1 < col2 ? -1 : 0))));
    }
  }

}

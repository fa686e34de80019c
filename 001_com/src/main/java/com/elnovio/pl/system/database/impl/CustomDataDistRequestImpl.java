/*
 * Presents a custom data distribution request's columns in column order and its results as a grid.
 * Results are sorted by row and then by column. Each result is placed by its 1-based row and
 * column order into an array sized by the largest row order and the number of columns.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.CustomDDColumn;
import com.elnovio.pl.system.database.CustomDDResult;
import com.elnovio.pl.system.database.CustomDataDistRequest;
import com.elnovio.pl.system.database.gen.CustomDataDistRequestStub;

import java.util.Arrays;
import java.util.Comparator;

public class CustomDataDistRequestImpl extends CustomDataDistRequestStub implements CustomDataDistRequest {


  public CustomDDColumn[] getCustomDDColumnsInColumnOrder() {
    CustomDDColumn[] customDDColumns = getCustomDDColumns();
    // Sorts the array from getCustomDDColumns in place and returns that same array.
    Arrays.sort(customDDColumns, new CustomDDColumnComparator());
    return customDDColumns;
  }

  public  CustomDDResult[][] getCustomDDResultsRowsAndColumns() {
    CustomDDResult[] customDDResults = getCustomDDResults();
    Arrays.sort(customDDResults, new CustomDDResultComparator());
    // After sorting, the last result has the largest row order, which becomes the row count; no
    // results gives zero rows.
    int numberOfRows = customDDResults.length > 0
      ? customDDResults[customDDResults.length - 1].getRowOrder().intValue() : 0;
    int numberOfColumns = this.getCustomDDColumns().length;
    CustomDDResult[][] customDDResults2D = new CustomDDResult[numberOfRows][numberOfColumns];
    for (int rsltCtr=0; rsltCtr< customDDResults.length; rsltCtr++) {
      CustomDDResult customDDResult = customDDResults[rsltCtr];
      int colnum = customDDResult.getColumnOrder();
      int rownum = customDDResult.getRowOrder();
      // A result at row 2, column 1 lands in [1][0]; cells with no result stay null.
      customDDResults2D[rownum-1][colnum-1] = customDDResult;
    }

    return customDDResults2D;
  }

  class CustomDDColumnComparator implements Comparator {
     public int compare(Object o1, Object o2) {
         CustomDDColumn customDDColName1 = (CustomDDColumn) o1;
         CustomDDColumn customDDColName2 = (CustomDDColumn) o2;
         return customDDColName1.getColumnOrder().compareTo(customDDColName2.getColumnOrder());
     }
  }

  class CustomDDResultComparator implements Comparator {
       public int compare(Object o1, Object o2) {
           CustomDDResult customDDResult1 = (CustomDDResult) o1;
           CustomDDResult customDDResult2 = (CustomDDResult) o2;
           int r1 = customDDResult1.getRowOrder();
           int c1 = customDDResult1.getColumnOrder();
           int r2 = customDDResult2.getRowOrder();
           int c2 = customDDResult2.getColumnOrder();
           // Row order decides first and column order only breaks ties, so (1,3) sorts before
           // (2,1).
           return r1 > r2 ? 1 : r1 < r2 ? -1 : c1 > c2 ? 1 : c1 < c2 ? -1 : 0;
       }
    }
}

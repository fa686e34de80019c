/*
 * Parameter set entity that turns its rows into a two-dimensional array of pairs, with each row
 * sorted by pair name. It also deletes its whole tree of children: for every row, that row's pairs
 * first, then the rows themselves, so child records are gone before their parents.
 */
package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.upgrader.UpgradeDBParameterPair;
import com.elnovio.pl.system.upgrader.UpgradeDBParameterRow;
import com.elnovio.pl.system.upgrader.UpgradeDBParameterSet;
import com.elnovio.pl.system.upgrader.gen.UpgradeDBParameterSetStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class UpgradeDBParameterSetImpl  extends UpgradeDBParameterSetStub  implements UpgradeDBParameterSet

{
  /**
   * With zero rows this returns an empty 0x0 array. Otherwise each inner array is one row's pairs,
   * for example a row holding pairs named b and a comes back as [a, b].
   */
  public UpgradeDBParameterPair[][] getDBParamSetRows() {
	UpgradeDBParameterPair[][] pairs = new UpgradeDBParameterPair[0][0];
    UpgradeDBParameterRow[] parameterRows = getUpgradeDBParameterRows();
    if(parameterRows.length == 0) return pairs;
    
    // This sizing is replaced inside the loop. After the loop, row holds the last row's array, and
    // its length is only a hint for toArray.
    UpgradeDBParameterPair[] row = new UpgradeDBParameterPair[parameterRows[0].getUpgradeDBParameterPairs().length];
    ArrayList pairsList = new ArrayList();
    PairComparator pairComparator = new PairComparator();
    for(int i=0; i<parameterRows.length; i++) {
      UpgradeDBParameterRow parameterRow = parameterRows[i];
      row = parameterRow.getUpgradeDBParameterPairs();
      // Sorts the row's pair array in place by name through PairComparator.
      Arrays.sort(row, (Comparator) pairComparator);
      pairsList.add(row);

    }
    // The list size matches the outer length, so toArray fills the given array and swaps in each
    // stored row array. Rows of differing lengths therefore keep their own lengths.
    pairs = (UpgradeDBParameterPair[][]) pairsList.toArray(new UpgradeDBParameterPair[pairsList.size()][row.length]);
    return pairs;
  }

  /**
   * Rows must delete their pairs before the rows are removed by ParameterSetID.
   */
  public void deleteAllChildren() {
    // delete all ParameterRows and all their Pairs.
    UpgradeDBParameterRow[] parameterRows = getUpgradeDBParameterRows();
    for(int j=0; j<parameterRows.length; j++) {
      parameterRows[j].deleteAllChildren();
    }
    // find Db
    Database db = DatabaseDependencies.getDatabase();
    DBTable dbTable = db.getDataModel().getDBTable(UpgradeDBParameterRow.TYPE.get());
    db.update("delete from "+dbTable.getName()+" where "+"ParameterSetID"+" = "+getID().getValue());
  }

  /**
   * Orders pairs by name.
   */
  private class PairComparator implements Comparator {
    // compares based on Name
	public int compare(Object o1, Object o2) {
      // Uses String.compareTo, which is case-sensitive by UTF-16 code unit, so B sorts before a. A
      // null name throws NullPointerException.
      return ((UpgradeDBParameterPair)o1).getName().compareTo(((UpgradeDBParameterPair)o2).getName());
	}
  }
}

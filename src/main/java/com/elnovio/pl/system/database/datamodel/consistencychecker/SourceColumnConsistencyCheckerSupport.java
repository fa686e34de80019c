package com.elnovio.pl.system.database.datamodel.consistencychecker;

import com.elnovio.pl.system.database.datamodel.SourceColumn;

import gw.datatype.IConstrainedDataType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Generates the consistency check pieces for one source column.
 */
public class SourceColumnConsistencyCheckerSupport {
  private SourceColumn _column;

  public SourceColumnConsistencyCheckerSupport(SourceColumn column) {
    _column = column;
  }

  /**
   * Returns the SQL predicates that are true for a row whose value in this column breaks the
   * constraints of the column's data type. The column's data type supplies them; the list is empty
   * when the type has none.
   */
  public List<String> getADTPredicates() {
    List<String> predicates = new ArrayList<String>();
    IConstrainedDataType constrainedDataType = _column.getDataType().asConstrainedDataType();
    if (constrainedDataType != null) {
      String predicate = constrainedDataType.getConsistencyCheckerPredicates(_column.getName());
      if (StringUtils.isNotBlank(predicate)) {
        predicates.add(predicate);
      }
    }
    return predicates;
  }
}

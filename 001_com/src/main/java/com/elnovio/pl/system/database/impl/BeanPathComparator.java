/*
 * Orders objects by a list of OrderByColumn sort paths, trying each column in turn until one
 * separates the pair. Nulls and non-KeyableBean objects sort ahead of KeyableBeans before any
 * column is read.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.util.ArgCheck;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BeanPathComparator implements Comparator {
  
  /**
   * Never empty; earlier columns take priority and later ones only break ties.
   */
  private List _obColumns;

  public BeanPathComparator(OrderByColumn obColumn) {
    ArgCheck.nonNull(obColumn, "obColumn");
    _obColumns = Collections.singletonList(obColumn);
  }
  
  public BeanPathComparator(List obColumns) {
    ArgCheck.nonNull(obColumns, "obColumns");
    // With no columns the loop in compare would never run, and every pair would compare equal.
    ArgCheck.satisfiesCriteria(obColumns.size() > 0, "Must specify one or more OrderByColumns");
    _obColumns = obColumns;
  }

  public int compare(Object o1, Object o2) {
    if (o1 == null && o2 == null)
      return 0;
    if (o1 == null)
      return -1;
    if (o2 == null)
      return 1;
    // Two non-KeyableBean objects count as equal, and either one sorts before any KeyableBean.
    if (!(o1 instanceof KeyableBean))
      return (o2 instanceof KeyableBean) ? -1 : 0;
    if (!(o2 instanceof KeyableBean))
      return 1;
    int res = 0;
    for( Iterator it = _obColumns.iterator(); it.hasNext() && res == 0; ) {
      OrderByColumn obColumn = (OrderByColumn)it.next();
      res = this.compareOneColumn( obColumn, o1, o2 );
    }
    return res;
  }

  private int compareOneColumn( OrderByColumn obColumn, Object o1, Object o2 ) {
    int retValue;
    Object o1Value = null;
    Object o2Value = null;

    IType rootBeanType = obColumn.getSortColumn().getRootType();

    // An object outside the column's root type gets a null value, so it sorts like a missing
    // value.
    if ( rootBeanType.isAssignableFrom(TypeSystem.getFromObject(o1)) )
      o1Value = obColumn.getSortColumn().getLeafFieldValue((Bean)o1);
    if ( rootBeanType.isAssignableFrom(TypeSystem.getFromObject(o2)) )
      o2Value = obColumn.getSortColumn().getLeafFieldValue((Bean)o2);

    // Nulls come first here, and the descending flip below then moves them last.
    if (o1Value == null && o2Value == null)
      retValue = 0;
    else if (o1Value == null)
      retValue = -1;
    else if (o2Value == null)
      retValue = 1;
    else {
      // Values that are not both Comparable are compared by their text, so 10 sorts before 9.
      if (o1Value instanceof Comparable && o2Value instanceof Comparable)
        retValue = ((Comparable) o1Value).compareTo(o2Value);
      else
        retValue = o1Value.toString().compareTo(o2Value.toString());
    }

    // direction 1 means descending
    return (obColumn.getDirection() == 1) ? -1 * retValue : retValue;
  }

}

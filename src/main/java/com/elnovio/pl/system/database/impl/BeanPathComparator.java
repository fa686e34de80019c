/*
 * Orders objects by a list of OrderByColumn values, trying columns in list order. Null objects
 * sort first, then objects that are not KeyableBean, then KeyableBeans. Each column reads a leaf
 * field value only from objects assignable to its root type and compares those values.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.OrderByColumn;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ArgCheck;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BeanPathComparator  implements Comparator
{
  private List _obColumns;

  @SuppressWarnings({"ConstantConditions"})
  public BeanPathComparator(OrderByColumn obColumn)
  {
    ArgCheck.nonNull(obColumn,"obColumn");
    _obColumns = Collections.singletonList(obColumn);
  }

  @SuppressWarnings({"ConstantConditions"})
  public  BeanPathComparator(List obColumns) {
    ArgCheck.nonNull(obColumns,"obColumns");
    // An empty list would make every pair compare equal, so at least one column is required.
    ArgCheck.satisfiesCriteria(obColumns.size() > 0, "Must specify one or more OrderByColumns");
    _obColumns = obColumns;
  }

  @Override
  public int compare(Object o1, Object o2) {
    if ((o1 == null) && (o2 == null)) return 0;
    
    if (o1 == null) return -1;
    if (o2 == null) return 1;

    // Two objects that are not KeyableBean compare as equal; either one sorts before a KeyableBean.
    if (!(o1 instanceof KeyableBean)) return (o2 instanceof KeyableBean) ? -1 : 0;
    if (!(o2 instanceof KeyableBean)) return 1;

    int res = 0;
    // The loop stops at the first nonzero result, so later columns only break ties; with columns
    // lastName then firstName, firstName is read only when last names match.
    for (Iterator it = _obColumns.iterator(); it.hasNext() && res == 0;) {
      OrderByColumn column = (OrderByColumn) it.next();
      res = compareOneColumn(column, o1, o2);
    }

    return res;

  }

  private int compareOneColumn(OrderByColumn obColumn, Object o1, Object o2) {
    Object o1Value = null;
    Object o2Value = null;

    // only objects assignable to the sort column's root type yield a value; others compare as null
    IEntityType rootBeanType =  obColumn.getSortColumn().getRootType();
    if (TypeUtil.isNominallyOrStructurallyAssignable(rootBeanType, TypeSystem.getFromObject(o1))) {
      o1Value = obColumn.getSortColumn().getLeafFieldValue((Bean)o1);
    }
    if (TypeUtil.isNominallyOrStructurallyAssignable(rootBeanType, TypeSystem.getFromObject(o2))) {
      o2Value = obColumn.getSortColumn().getLeafFieldValue((Bean) o2);
    }

    
    int retValue = 0;
        
    // Null values sort first here, before the direction flip below, so a descending column puts
    // them last.
    if (o1Value == null && o2Value == null)
      retValue = 0;
    else if (o1Value == null)
      retValue = -1;
    else if (o2Value == null)
      retValue = 1;
    else if ((o1Value instanceof Comparable && o2Value instanceof Comparable)) {
      retValue = ((Comparable) o1Value).compareTo(o2Value);
    } else {
      // If either value is not Comparable, their toString forms are compared instead.
      retValue = o1Value.toString().compareTo(o2Value.toString());
    }

    // direction 1 is descending
    if (obColumn.getDirection() == 1)
      retValue = retValue * -1;

    return retValue;
  }

}

/*
 * Abstract accessor layer for an array-distribution record that links to a TableDataDist and owns
 * an array of ArraySizeCntDD entries. Each getter and setter passes a property descriptor, taken
 * from the matching constant in ArrayDataDistStubI, to field-access methods inherited from
 * AbstractKeyableBeanProxy, so the stub keeps no fields of its own. Scalar columns (names, sizes,
 * the non-null count) go through the ForCodegen accessors. The TableDataDist link and the
 * size/count array go through getFieldValue, setFieldValue and the array helpers.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.ArraySizeCntDD;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

abstract public class ArrayDataDistStub extends AbstractKeyableBeanProxy
      implements ArrayDataDistStubI
{
  /**
   * Casts whatever the inherited accessor returns to String. A value of any other type would throw
   * ClassCastException here, while a null passes through the cast unchanged.
   */
  @Override public java.lang.String getArrayEntityName()
  {
    return (java.lang.String) getFieldValueForCodegen(ArrayDataDistStubI.ARRAYENTITYNAME_PROP.get());
  }

  @Override public void setArrayEntityName(java.lang.String value)
  {
    setFieldValueForCodegen(ArrayDataDistStubI.ARRAYENTITYNAME_PROP.get(), value);
  }

  @Override public java.lang.String getArrayEntityTableName()
  {
    return (java.lang.String) getFieldValueForCodegen(ArrayDataDistStubI.ARRAYENTITYTABLENAME_PROP.get());
  }

  @Override public void setArrayEntityTableName(java.lang.String value)
  {
    setFieldValueForCodegen(ArrayDataDistStubI.ARRAYENTITYTABLENAME_PROP.get(), value);
  }

  @Override public java.lang.String getArrayName()
  {
    return (java.lang.String) getFieldValueForCodegen(ArrayDataDistStubI.ARRAYNAME_PROP.get());
  }

  @Override public void setArrayName(java.lang.String value)
  {
    setFieldValueForCodegen(ArrayDataDistStubI.ARRAYNAME_PROP.get(), value);
  }

  /**
   * The array property is read with plain getFieldValue rather than the ForCodegen variant used
   * for scalar columns, then cast to ArraySizeCntDD[]. Membership changes go through
   * addToArraySizeCntDDs and the two removeFrom overloads below, which use the same descriptor.
   */
  @Override public ArraySizeCntDD[] getArraySizeCntDDs()
  {
    return (ArraySizeCntDD[]) getFieldValue(ArrayDataDistStubI.ARRAYSIZECNTDDS_PROP.get());
  }

  @Override public void addToArraySizeCntDDs(ArraySizeCntDD element)
  {
    addArrayElement(ArrayDataDistStubI.ARRAYSIZECNTDDS_PROP.get(), element);
  }

  /**
   * Key-based overload: it first resolves the key to a bean through the bundle's loadBean. It then
   * hands that bean to the same removeArrayElement call the element overload uses, so both
   * overloads act on one array property.
   */
  @Override public void removeFromArraySizeCntDDs(Key elementID)
  {
    removeArrayElement(ArrayDataDistStubI.ARRAYSIZECNTDDS_PROP.get(), getBundle().loadBean(elementID));
  }
    
  @Override public void removeFromArraySizeCntDDs(ArraySizeCntDD element)
  {
    removeArrayElement(ArrayDataDistStubI.ARRAYSIZECNTDDS_PROP.get(), element);
  }

  /**
   * The four size statistics (max, mean, median, min) are BigDecimal, while NumNonNull is Integer.
   * Each getter casts whatever its descriptor returns, so a getter's type and its setter's type
   * must change together.
   */
  @Override public java.math.BigDecimal getMaxSize()
  {
    return (java.math.BigDecimal) getFieldValueForCodegen(ArrayDataDistStubI.MAXSIZE_PROP.get());
  }

  @Override public void setMaxSize(java.math.BigDecimal value)
  {
    setFieldValueForCodegen(ArrayDataDistStubI.MAXSIZE_PROP.get(), value);
  }

  @Override public java.math.BigDecimal getMeanSize()
  {
    return (java.math.BigDecimal) getFieldValueForCodegen(ArrayDataDistStubI.MEANSIZE_PROP.get());
  }

  @Override public void setMeanSize(java.math.BigDecimal value)
  {
    setFieldValueForCodegen(ArrayDataDistStubI.MEANSIZE_PROP.get(), value);
  }

  @Override public java.math.BigDecimal getMedianSize()
  {
    return (java.math.BigDecimal) getFieldValueForCodegen(ArrayDataDistStubI.MEDIANSIZE_PROP.get());
  }

  @Override public void setMedianSize(java.math.BigDecimal value)
  {
    setFieldValueForCodegen(ArrayDataDistStubI.MEDIANSIZE_PROP.get(), value);
  }

  @Override public java.math.BigDecimal getMinSize()
  {
    return (java.math.BigDecimal) getFieldValueForCodegen(ArrayDataDistStubI.MINSIZE_PROP.get());
  }

  @Override public void setMinSize(java.math.BigDecimal value)
  {
    setFieldValueForCodegen(ArrayDataDistStubI.MINSIZE_PROP.get(), value);
  }

  @Override public java.lang.Integer getNumNonNull()
  {
    return (java.lang.Integer) getFieldValueForCodegen(ArrayDataDistStubI.NUMNONNULL_PROP.get());
  }

  @Override public void setNumNonNull(java.lang.Integer value)
  {
    setFieldValueForCodegen(ArrayDataDistStubI.NUMNONNULL_PROP.get(), value);
  }

  /**
   * The TableDataDist link has two readers on one descriptor. This one calls getFieldValue without
   * a flag and casts to Key, while getTableDataDist passes true and casts to the TableDataDist
   * entity, so the same link yields either its key or the bean.
   */
  @Override public Key getTableDataDistID()
  {
    return (Key) getFieldValue(ArrayDataDistStubI.TABLEDATADIST_PROP.get());
  }

  @Override public TableDataDist getTableDataDist()
  {
    return (TableDataDist) getFieldValue(ArrayDataDistStubI.TABLEDATADIST_PROP.get(), true);
  }

  /**
   * Writes the link with the same true flag that getTableDataDist reads with.
   */
  @Override public void setTableDataDist(TableDataDist value)
  {
    setFieldValue(ArrayDataDistStubI.TABLEDATADIST_PROP.get(), value, true);
  }


  /**
   * Instead of setting the link directly, hands the incoming TableDataDist to the inherited
   * mergeForeignKeyBean under the same link descriptor that the get and set methods use.
   */
  @Override public void mergeImportedTableDataDist(TableDataDist value)
  {
    mergeForeignKeyBean(ArrayDataDistStubI.TABLEDATADIST_PROP.get(), value);
  }
}

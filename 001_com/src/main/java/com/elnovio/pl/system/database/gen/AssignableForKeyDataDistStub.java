/*
 * Abstract accessor layer for a per-key distribution record linked to a TableDataDist, carrying a
 * name, mean and median sizes, a non-null count and an array of AssignableForKeySizeCntDD entries.
 * Every method forwards a descriptor from AssignableForKeyDataDistStubI to inherited
 * AbstractKeyableBeanProxy calls, so the stub holds no state itself. Scalar columns use the
 * ForCodegen accessors; the link and the array use getFieldValue, setFieldValue and the array
 * helpers.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.AssignableForKeySizeCntDD;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

abstract public class AssignableForKeyDataDistStub extends AbstractKeyableBeanProxy
      implements AssignableForKeyDataDistStubI
{
  @Override public java.lang.String getAssignableForKeyName()
  {
    return (java.lang.String) getFieldValueForCodegen(AssignableForKeyDataDistStubI.ASSIGNABLEFORKEYNAME_PROP.get());
  }

  @Override public void setAssignableForKeyName(java.lang.String value)
  {
    setFieldValueForCodegen(AssignableForKeyDataDistStubI.ASSIGNABLEFORKEYNAME_PROP.get(), value);
  }

  /**
   * The array is read with plain getFieldValue and cast to AssignableForKeySizeCntDD[]. Additions
   * and removals go through the methods below on the same descriptor.
   */
  @Override public AssignableForKeySizeCntDD[] getAssignableForKeySizeCntDDs()
  {
    return (AssignableForKeySizeCntDD[]) getFieldValue(AssignableForKeyDataDistStubI.ASSIGNABLEFORKEYSIZECNTDDS_PROP.get());
  }

  @Override public void addToAssignableForKeySizeCntDDs(AssignableForKeySizeCntDD element)
  {
    addArrayElement(AssignableForKeyDataDistStubI.ASSIGNABLEFORKEYSIZECNTDDS_PROP.get(), element);
  }

  /**
   * Loads the bean for the key from the bundle, then passes it to removeArrayElement along the
   * same path as the element overload that follows.
   */
  @Override public void removeFromAssignableForKeySizeCntDDs(Key elementID)
  {
    removeArrayElement(AssignableForKeyDataDistStubI.ASSIGNABLEFORKEYSIZECNTDDS_PROP.get(), getBundle().loadBean(elementID));
  }
    
  @Override public void removeFromAssignableForKeySizeCntDDs(AssignableForKeySizeCntDD element)
  {
    removeArrayElement(AssignableForKeyDataDistStubI.ASSIGNABLEFORKEYSIZECNTDDS_PROP.get(), element);
  }

  /**
   * Mean and median are BigDecimal, and each getter casts what its descriptor returns, so a
   * getter's type and its setter's type must change together.
   */
  @Override public java.math.BigDecimal getMeanSize()
  {
    return (java.math.BigDecimal) getFieldValueForCodegen(AssignableForKeyDataDistStubI.MEANSIZE_PROP.get());
  }

  @Override public void setMeanSize(java.math.BigDecimal value)
  {
    setFieldValueForCodegen(AssignableForKeyDataDistStubI.MEANSIZE_PROP.get(), value);
  }

  @Override public java.math.BigDecimal getMedianSize()
  {
    return (java.math.BigDecimal) getFieldValueForCodegen(AssignableForKeyDataDistStubI.MEDIANSIZE_PROP.get());
  }

  @Override public void setMedianSize(java.math.BigDecimal value)
  {
    setFieldValueForCodegen(AssignableForKeyDataDistStubI.MEDIANSIZE_PROP.get(), value);
  }

  @Override public java.lang.Integer getNumNonNull()
  {
    return (java.lang.Integer) getFieldValueForCodegen(AssignableForKeyDataDistStubI.NUMNONNULL_PROP.get());
  }

  @Override public void setNumNonNull(java.lang.Integer value)
  {
    setFieldValueForCodegen(AssignableForKeyDataDistStubI.NUMNONNULL_PROP.get(), value);
  }

  /**
   * Shares its descriptor with getTableDataDist. This reader uses no flag and a Key cast;
   * getTableDataDist uses true and a TableDataDist cast.
   */
  @Override public Key getTableDataDistID()
  {
    return (Key) getFieldValue(AssignableForKeyDataDistStubI.TABLEDATADIST_PROP.get());
  }

  @Override public TableDataDist getTableDataDist()
  {
    return (TableDataDist) getFieldValue(AssignableForKeyDataDistStubI.TABLEDATADIST_PROP.get(), true);
  }

  @Override public void setTableDataDist(TableDataDist value)
  {
    setFieldValue(AssignableForKeyDataDistStubI.TABLEDATADIST_PROP.get(), value, true);
  }


  /**
   * Routes the incoming bean through mergeForeignKeyBean on the link descriptor rather than
   * through setFieldValue.
   */
  @Override public void mergeImportedTableDataDist(TableDataDist value)
  {
    mergeForeignKeyBean(AssignableForKeyDataDistStubI.TABLEDATADIST_PROP.get(), value);
  }
}

/*
 * Abstract accessor layer for one size/count entry of an ArrayDataDist: a link back to its
 * ArrayDataDist plus two Integer columns, DistCount and DistSize. Every accessor forwards to
 * field-access methods inherited from AbstractKeyableBeanProxy, using descriptors from
 * ArraySizeCntDDStubI.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.ArrayDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

abstract public class ArraySizeCntDDStub extends AbstractKeyableBeanProxy
      implements ArraySizeCntDDStubI
{
  /**
   * Reads the parent link as a Key through getFieldValue with no flag. getArrayDataDist reads the
   * same descriptor with true and casts to the ArrayDataDist bean.
   */
  @Override public Key getArrayDataDistID()
  {
    return (Key) getFieldValue(ArraySizeCntDDStubI.ARRAYDATADIST_PROP.get());
  }

  @Override public ArrayDataDist getArrayDataDist()
  {
    return (ArrayDataDist) getFieldValue(ArraySizeCntDDStubI.ARRAYDATADIST_PROP.get(), true);
  }

  @Override public void setArrayDataDist(ArrayDataDist value)
  {
    setFieldValue(ArraySizeCntDDStubI.ARRAYDATADIST_PROP.get(), value, true);
  }


  /**
   * Passes the parent bean to mergeForeignKeyBean on the link descriptor rather than through
   * setFieldValue.
   */
  @Override public void mergeImportedArrayDataDist(ArrayDataDist value)
  {
    mergeForeignKeyBean(ArraySizeCntDDStubI.ARRAYDATADIST_PROP.get(), value);
  }

  @Override public java.lang.Integer getDistCount()
  {
    return (java.lang.Integer) getFieldValueForCodegen(ArraySizeCntDDStubI.DISTCOUNT_PROP.get());
  }

  @Override public void setDistCount(java.lang.Integer value)
  {
    setFieldValueForCodegen(ArraySizeCntDDStubI.DISTCOUNT_PROP.get(), value);
  }

  @Override public java.lang.Integer getDistSize()
  {
    return (java.lang.Integer) getFieldValueForCodegen(ArraySizeCntDDStubI.DISTSIZE_PROP.get());
  }

  @Override public void setDistSize(java.lang.Integer value)
  {
    setFieldValueForCodegen(ArraySizeCntDDStubI.DISTSIZE_PROP.get(), value);
  }
}

/*
 * Abstract accessor layer for one size/count entry of an AssignableForKeyDataDist: a link back to
 * that parent plus two Integer columns, DistCount and DistSize. All of them are read and written
 * by passing descriptors from AssignableForKeySizeCntDDStubI to inherited AbstractKeyableBeanProxy
 * methods.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.AssignableForKeyDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

abstract public class AssignableForKeySizeCntDDStub extends AbstractKeyableBeanProxy
      implements AssignableForKeySizeCntDDStubI
{
  /**
   * Reads the parent link as a Key without the flag. getAssignableForKeyDataDist reads the same
   * descriptor with true and casts to the bean.
   */
  @Override public Key getAssignableForKeyDataDistID()
  {
    return (Key) getFieldValue(AssignableForKeySizeCntDDStubI.ASSIGNABLEFORKEYDATADIST_PROP.get());
  }

  @Override public AssignableForKeyDataDist getAssignableForKeyDataDist()
  {
    return (AssignableForKeyDataDist) getFieldValue(AssignableForKeySizeCntDDStubI.ASSIGNABLEFORKEYDATADIST_PROP.get(), true);
  }

  @Override public void setAssignableForKeyDataDist(AssignableForKeyDataDist value)
  {
    setFieldValue(AssignableForKeySizeCntDDStubI.ASSIGNABLEFORKEYDATADIST_PROP.get(), value, true);
  }


  /**
   * Passes the parent bean to mergeForeignKeyBean on the link descriptor instead of setting it
   * through setFieldValue.
   */
  @Override public void mergeImportedAssignableForKeyDataDist(AssignableForKeyDataDist value)
  {
    mergeForeignKeyBean(AssignableForKeySizeCntDDStubI.ASSIGNABLEFORKEYDATADIST_PROP.get(), value);
  }

  /**
   * DistCount and DistSize are both Integer. Each getter casts whatever the ForCodegen accessor
   * returns for its own descriptor.
   */
  @Override public java.lang.Integer getDistCount()
  {
    return (java.lang.Integer) getFieldValueForCodegen(AssignableForKeySizeCntDDStubI.DISTCOUNT_PROP.get());
  }

  @Override public void setDistCount(java.lang.Integer value)
  {
    setFieldValueForCodegen(AssignableForKeySizeCntDDStubI.DISTCOUNT_PROP.get(), value);
  }

  @Override public java.lang.Integer getDistSize()
  {
    return (java.lang.Integer) getFieldValueForCodegen(AssignableForKeySizeCntDDStubI.DISTSIZE_PROP.get());
  }

  @Override public void setDistSize(java.lang.Integer value)
  {
    setFieldValueForCodegen(AssignableForKeySizeCntDDStubI.DISTSIZE_PROP.get(), value);
  }
}

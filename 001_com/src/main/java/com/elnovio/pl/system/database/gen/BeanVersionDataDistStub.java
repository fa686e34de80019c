/*
 * Abstract accessor layer for a per-version count record linked to a TableDataDist, with
 * BeanVersion and BeanCount as Integer columns. Each accessor passes a descriptor from
 * BeanVersionDataDistStubI to field-access methods inherited from AbstractKeyableBeanProxy.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

    abstract public class BeanVersionDataDistStub extends AbstractKeyableBeanProxy
  implements BeanVersionDataDistStubI
  {
    public java.lang.Integer getBeanCount()
    {
      return (java.lang.Integer) getFieldValueForCodegen(BeanVersionDataDistStubI.BEANCOUNT_PROP.get());
    }

    public void setBeanCount(java.lang.Integer value)
    {
      setFieldValueForCodegen(BeanVersionDataDistStubI.BEANCOUNT_PROP.get(), value);
    }

    public java.lang.Integer getBeanVersion()
    {
      return (java.lang.Integer) getFieldValueForCodegen(BeanVersionDataDistStubI.BEANVERSION_PROP.get());
    }

    public void setBeanVersion(java.lang.Integer value)
    {
      setFieldValueForCodegen(BeanVersionDataDistStubI.BEANVERSION_PROP.get(), value);
    }

    /**
     * Reads the link as a Key with no flag. getTableDataDist reads the same descriptor with true
     * and casts to the TableDataDist bean.
     */
    public Key getTableDataDistID()
    {
      return (Key) getFieldValue(BeanVersionDataDistStubI.TABLEDATADIST_PROP.get());
    }

    public TableDataDist getTableDataDist()
    {
      return (TableDataDist) getFieldValue(BeanVersionDataDistStubI.TABLEDATADIST_PROP.get(), true);
    }

    public void setTableDataDist(TableDataDist value)
    {
      setFieldValue(BeanVersionDataDistStubI.TABLEDATADIST_PROP.get(), value, true);
    }


    /**
     * Hands the bean to mergeForeignKeyBean on the link descriptor rather than to setFieldValue.
     */
    public void mergeImportedTableDataDist(TableDataDist value)
    {
      mergeForeignKeyBean(BeanVersionDataDistStubI.TABLEDATADIST_PROP.get(), value);
    }
  }

/*
 * Implements the EncryptedColumnRegistryEntry accessors by forwarding the TableName and ColumnName
 * strings to AbstractEntityBeanProxy. Unlike the keyable stubs here, it has no link, array or Key
 * accessors.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.pl.system.entity.proxy.AbstractEntityBeanProxy;

/**
 * Internal entity used to track columns that contain encrypted data.
 */
public abstract class EncryptedColumnRegistryEntryStub extends AbstractEntityBeanProxy implements EncryptedColumnRegistryEntryStubI {
  public EncryptedColumnRegistryEntryStub() {
    
  }

  public String getColumnName() {
    return (String)getFieldValueForCodegen(COLUMNNAME_PROP.get());
  }

  public void setColumnName(String value) {
    setFieldValueForCodegen(COLUMNNAME_PROP.get(), value);
  }

  public String getTableName() {
    return (String)getFieldValueForCodegen(TABLENAME_PROP.get());
  }

  public void setTableName(String value) {
    setFieldValueForCodegen(TABLENAME_PROP.get(), value);
  }
}

/*
 * Typed access to the entity's two string columns, IdName and TableName: each getter casts what
 * getFieldValueForCodegen returns for that column's cached property, and each setter passes the
 * value to setFieldValueForCodegen under the same property, so all storage lives in
 * AbstractEntityBeanProxy.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.pl.system.entity.proxy.AbstractEntityBeanProxy;

/**
 * Bean proxy stub class for entity 'TableRegistryEntry'.
 *
 */
@SuppressWarnings("serial")
public abstract class TableRegistryEntryStub
    extends AbstractEntityBeanProxy
    implements TableRegistryEntryStubI {

  
  // Simple properties
  @Override
  public String getIdName() {
      // The cast throws ClassCastException if the stored value is not a String.
      return (String) getFieldValueForCodegen(IDNAME_PROP.get());
    }
          
   @Override
   public void setIdName(final String value) {
      setFieldValueForCodegen(IDNAME_PROP.get(), value);
    }
          
  @Override
  public String getTableName() {
      return (String) getFieldValueForCodegen(TABLENAME_PROP.get());
    }
          
   @Override
   public void setTableName(final String value) {
      setFieldValueForCodegen(TABLENAME_PROP.get(), value);
    }
    
}

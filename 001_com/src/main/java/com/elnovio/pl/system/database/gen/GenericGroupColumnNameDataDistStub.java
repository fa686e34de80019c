/*
 * Implements the GenericGroupColumnNameDataDist accessors on AbstractKeyableBeanProxy. ColumnName
 * is a plain column handled by the codegen field accessors. The GenericGroupDataDist link is
 * exposed as a Key, as the linked bean, through a setter and through an import merge. All the
 * constants it reads come from GenericGroupColumnNameDataDistStubI.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.GenericGroupDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

public abstract class GenericGroupColumnNameDataDistStub extends AbstractKeyableBeanProxy implements GenericGroupColumnNameDataDistStubI {
  public GenericGroupColumnNameDataDistStub() {
    
  }

  public String getColumnName() {
    return (String)getFieldValueForCodegen(COLUMNNAME_PROP.get());
  }

  public void setColumnName(String value) {
    setFieldValueForCodegen(COLUMNNAME_PROP.get(), value);
  }

  /**
   * Reads the link without the true argument and casts to Key, giving only the parent's key rather
   * than the bean.
   */
  public Key getGenericGroupDataDistID() {
    return (Key)getFieldValue(GENERICGROUPDATADIST_PROP.get());
  }

  public GenericGroupDataDist getGenericGroupDataDist() {
    return (GenericGroupDataDist)getFieldValue(GENERICGROUPDATADIST_PROP.get(), true);
  }

  public void setGenericGroupDataDist(GenericGroupDataDist value) {
    setFieldValue(GENERICGROUPDATADIST_PROP.get(), value, true);
  }

  public void mergeImportedGenericGroupDataDist(GenericGroupDataDist value) {
    mergeForeignKeyBean(GENERICGROUPDATADIST_PROP.get(), value);
  }
}

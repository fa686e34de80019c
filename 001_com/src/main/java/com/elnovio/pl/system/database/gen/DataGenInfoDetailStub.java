/*
 * Typed accessors for a detail bean that points to one DataGenInfo and carries a description,
 * display order and indent count. Each accessor fetches its property handle from the static caches
 * in DataGenInfoDetailStubI, passes it to the field read or write methods inherited from
 * AbstractKeyableBeanProxy, and casts the result to the declared type.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.DataGenInfo;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

public abstract class DataGenInfoDetailStub
  extends AbstractKeyableBeanProxy
  implements DataGenInfoDetailStubI
{
  /**
   * Reads the same DataGenInfo property as getDataGenInfo, but without the true flag, and casts
   * the result to Key instead of DataGenInfo.
   */
  public Key getDataGenInfoID() {
    return (Key) getFieldValue( DataGenInfoDetailStubI.DATAGENINFO_PROP.get() );
  }

  public DataGenInfo getDataGenInfo() {
    return (DataGenInfo) getFieldValue( DataGenInfoDetailStubI.DATAGENINFO_PROP.get(), true );
  }

  public void setDataGenInfo( DataGenInfo value ) {
    setFieldValue( DataGenInfoDetailStubI.DATAGENINFO_PROP.get(), value, true );
  }

  public String getDescription() {
    return (String) getFieldValueForCodegen( DataGenInfoDetailStubI.DESCRIPTION_PROP.get() );
  }

  public void setDescription( String value ) {
    setFieldValueForCodegen( DataGenInfoDetailStubI.DESCRIPTION_PROP.get(), value );
  }

  public Integer getDisplayOrder() {
    return (Integer) getFieldValueForCodegen( DataGenInfoDetailStubI.DISPLAYORDER_PROP.get() );
  }

  public void setDisplayOrder( Integer value ) {
    setFieldValueForCodegen( DataGenInfoDetailStubI.DISPLAYORDER_PROP.get(), value );
  }

  public Integer getNumIndents() {
    return (Integer) getFieldValueForCodegen( DataGenInfoDetailStubI.NUMINDENTS_PROP.get() );
  }

  public void setNumIndents( Integer value ) {
    setFieldValueForCodegen( DataGenInfoDetailStubI.NUMINDENTS_PROP.get(), value );
  }
}

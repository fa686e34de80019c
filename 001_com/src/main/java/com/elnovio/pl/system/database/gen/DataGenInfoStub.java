/*
 * Typed accessors for a DataGenInfo bean: action and status typekeys, a build version, a
 * description and a perform date, plus an array of DataGenInfoDetail children. Scalar and typekey
 * properties go through getFieldValueForCodegen and setFieldValueForCodegen. The Details array is
 * read with getFieldValue and changed only through addArrayElement and removeArrayElement. Every
 * call is keyed by a handle taken from DataGenInfoStubI.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.datagen.tl.DataGenActionType;
import com.elnovio.pl.domain.datagen.tl.DataGenStatusType;
import com.elnovio.pl.system.database.DataGenInfoDetail;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import java.util.Date;

public abstract class DataGenInfoStub
  extends AbstractKeyableBeanProxy
  implements DataGenInfoStubI
{
  public DataGenActionType getAction() {
    return (DataGenActionType) getFieldValueForCodegen( DataGenInfoStubI.ACTION_PROP.get() );
  }

  public void setAction( DataGenActionType value ) {
    setFieldValueForCodegen( DataGenInfoStubI.ACTION_PROP.get(), value );
  }

  public String getBuildVersion() {
    return (String) getFieldValueForCodegen( DataGenInfoStubI.BUILDVERSION_PROP.get() );
  }

  public void setBuildVersion( String value ) {
    setFieldValueForCodegen( DataGenInfoStubI.BUILDVERSION_PROP.get(), value );
  }

  public String getDescription() {
    return (String) getFieldValueForCodegen( DataGenInfoStubI.DESCRIPTION_PROP.get() );
  }

  public void setDescription( String value ) {
    setFieldValueForCodegen( DataGenInfoStubI.DESCRIPTION_PROP.get(), value );
  }

  /**
   * Casts the array property value to DataGenInfoDetail[]. There is no setter for the whole array,
   * so callers change its contents through the add and remove methods below.
   */
  public DataGenInfoDetail[] getDetails() {
    return (DataGenInfoDetail[]) ((DataGenInfoDetail[])getFieldValue( DataGenInfoStubI.DETAILS_PROP.get() ));
  }

  public void addToDetails( DataGenInfoDetail element ) {
    addArrayElement( DataGenInfoStubI.DETAILS_PROP.get(), element );
  }

  /**
   * Resolves the key to a bean through this bean's bundle before removing it, so this overload
   * ends in the same removeArrayElement call as the one that takes the element. If the bundle
   * lookup fails, nothing is removed.
   */
  public void removeFromDetails( Key elementID ) {
    removeArrayElement( DataGenInfoStubI.DETAILS_PROP.get(), getBundle().loadBean( elementID ) );
  }

  public void removeFromDetails( DataGenInfoDetail element ) {
    removeArrayElement( DataGenInfoStubI.DETAILS_PROP.get(), element );
  }

  public Date getPerformDate() {
    return (Date) getFieldValueForCodegen( DataGenInfoStubI.PERFORMDATE_PROP.get() );
  }

  public void setPerformDate( Date value ) {
    setFieldValueForCodegen( DataGenInfoStubI.PERFORMDATE_PROP.get(), value );
  }

  public DataGenStatusType getStatus() {
    return (DataGenStatusType) getFieldValueForCodegen( DataGenInfoStubI.STATUS_PROP.get() );
  }

  public void setStatus( DataGenStatusType value ) {
    setFieldValueForCodegen( DataGenInfoStubI.STATUS_PROP.get(), value );
  }
}

package com.elnovio.pl.domain.contact.gen;

import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

/**
 * The base class for all {@link TmpContactAddressLink} subtypes. Contains the database
 * implementation of all accessor methods and properties.
 */
public abstract class TmpContactAddressLinkStub
  extends AbstractKeyableBeanProxy
  implements TmpContactAddressLinkStubI
{
  /**
   * TempAddressID getter method
   */
  public Integer getTempAddressID()
  {
    // This is a boxed Integer, so an unset TempAddressID reads back as null, and unboxing it
    // throws NullPointerException.
    return ((Integer) getFieldValueForCodegen(TEMPADDRESSID_PROP.get()));
  }
  
  /**
   * TempAddressID setter method
   */
  public void setTempAddressID(Integer value)
  {
    setFieldValueForCodegen(TEMPADDRESSID_PROP.get(), value);
  }
}

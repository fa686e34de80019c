package com.elnovio.pl.system.custom.gen;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

/**
 * Accessors for SingleString, whose one String property is Value.
 */
@SuppressWarnings("serial")
public abstract class SingleStringStub
    extends AbstractVersionableBeanProxy
    implements SingleStringStubI
{
  /**
   * @return The value of the "Value" property
   */
  public String getValue()
  {
    return (String) getFieldValueForCodegen(SingleStringStubI.VALUE_PROP.get());
  }

  /**
   * @param value New value for "Value"
   */
  public void setValue(
      String value)
  {
    setFieldValueForCodegen(SingleStringStubI.VALUE_PROP.get(), value);
  }
}

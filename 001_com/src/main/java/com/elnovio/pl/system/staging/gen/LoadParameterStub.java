/*
 * Backs the LoadParameter entity, a name and value pair of strings tied to one load command, and
 * maps each accessor onto the property caches of LoadParameterStubI.
 */
package com.elnovio.pl.system.staging.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

public abstract class LoadParameterStub extends AbstractKeyableBeanProxy implements LoadParameterStubI {

  /**
   * Reading the link without the flag yields the command's Key. getLoadCommand passes true to get
   * the LoadCommand entity, and setLoadCommand stores it with the same flag.
   */
  public Key getLoadCommandID() {
    return (Key) getFieldValue(LOADCOMMAND_PROP.get());
  }

  public com.elnovio.pl.system.staging.LoadCommand getLoadCommand() {
    return (com.elnovio.pl.system.staging.LoadCommand) getFieldValue(LOADCOMMAND_PROP.get(), true);
  }

  public void setLoadCommand(com.elnovio.pl.system.staging.LoadCommand value) {
    setFieldValue(LOADCOMMAND_PROP.get(), value, true);
  }

  public String getParameterName() {
    return (java.lang.String) getFieldValueForCodegen(PARAMETERNAME_PROP.get());
  }

  public void setParameterName(String value) {
    setFieldValueForCodegen(PARAMETERNAME_PROP.get(), value);
  }

  public String getParameterValue() {
    return (java.lang.String) getFieldValueForCodegen(PARAMETERVALUE_PROP.get());
  }

  public void setParameterValue(String value) {
    setFieldValueForCodegen(PARAMETERVALUE_PROP.get(), value);
  }
}

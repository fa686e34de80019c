/*
 * Implements the TmpSearchColumns accessors on a plain bean proxy by passing each *_PROP reference
 * to the generic field methods and casting the result; VarCharValue uses the codegen variants, ID
 * and IntValue the plain ones.
 */
package com.elnovio.pl.domain.temp.gen;

import com.elnovio.pl.system.entity.proxy.BeanProxy;

public abstract class TmpSearchColumnsStub
  extends BeanProxy
  implements TmpSearchColumnsInternalStubI
{
  public Long getID() {
    return (Long) getFieldValue(ID_PROP.get());
  }

  public void setID(Long value) {
    setFieldValue(ID_PROP.get(), value);
  }

  public String getVarCharValue() {
    return (String) getFieldValueForCodegen(VARCHARVALUE_PROP.get());
  }

  public void setVarCharValue(String value) {
    setFieldValueForCodegen(VARCHARVALUE_PROP.get(), value);
  }

  public Integer getIntValue() {
    return (Integer) getFieldValue(INTVALUE_PROP.get());
  }

  public void setIntValue(Integer value) {
    setFieldValue(INTVALUE_PROP.get(), value);
  }
}

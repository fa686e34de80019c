/*
 * Abstract base implementing the State and TextColumn accessors by routing each through the bean's
 * field accessors, keyed by the property caches declared in CustomPickerSearchCriteriaStubI.
 */
package com.elnovio.pl.system.custom.gen;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.typelist.tl.State;

public abstract class CustomPickerSearchCriteriaStub extends AbstractVersionableBeanProxy implements CustomPickerSearchCriteriaStubI {

  public State getState() {
    // A null stored value casts to null.
    return (State)getFieldValueForCodegen(STATE_PROP.get());
  }

  public void setState(State value) {
    setFieldValueForCodegen(STATE_PROP.get(), value);
  }

  public String getTextColumn() {
    return (String)getFieldValueForCodegen(TEXTCOLUMN_PROP.get());
  }

  public void setTextColumn(String value) {
    setFieldValueForCodegen(TEXTCOLUMN_PROP.get(), value);
  }

}

package com.elnovio.pl.system.parameter;

import com.elnovio.pl.system.parameter.gen.ParameterStubI;

import gw.lang.PublishInGosu;

/**
 * A Parameter is a System Admin setting that allows custom configuration of the application.
 * 
 */
@PublishInGosu
public interface Parameter extends ParameterStubI {
  
  /**
   * Sets a Parameter's value to the new value - casting it to the appropriate type
   * @param newValue
   */
  void setValue(Object newValue);
  
  /**
   * Gets a Parameter's current value
   * @return the value
   */
  Object getValue();
  
  
}

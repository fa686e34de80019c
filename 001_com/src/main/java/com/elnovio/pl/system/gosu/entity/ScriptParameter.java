package com.elnovio.pl.system.gosu.entity;

import com.elnovio.pl.system.gosu.entity.gen.ScriptParameterStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Used to define script parameters at runtime.
 */
@PublishInGosu
public interface ScriptParameter extends ScriptParameterStubI
{
  /**
   * @return The name of an accessor e.g. stringValue. This method is hidden since return values change depending on the type
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  String getAccessorName();
}

/*
 * Declares the contract behind entity.EventAware, published to Gosu: events are added by name or
 * as BeanEvent objects, read back as an array, and produced as lists for insert, update and
 * remove.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.pl.system.entity.gen.EventAwareBeanStubI;

import gw.entity.EntityName;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

@PublishInGosu
@EntityName(name = "entity.EventAware")
public interface EventAwareBean extends EventAwareBeanStubI {
  @Scriptable(ScriptabilityModifier.ALL)
  public void addEvent(String event);

  /**
   * Gosu sees only the String overload above; this one and every later member are hidden from
   * scripts.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void addEvent(BeanEvent beanEvent);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public BeanEvent[] getEvents();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public List generateInsertEvents();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public List generateUpdateEvents();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public List generateRemoveEvents();
}

package com.elnovio.commons.entity;

import gw.entity.EntityName;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * This public interface is implemented by all objects with IDs
 * and which implement Entity.
 */
@PublishInGosu
@EntityName(name = "entity.KeyableBean")
public interface KeyableBean extends Keyable, Bean {

  /**
   * Exposed to Gosu, whereas isTemporary below is hidden.
   */
  @Scriptable( ScriptabilityModifier.ALL )
  boolean isNew();

  /**
   * @return true if the KeyableInstance is new and not tied to a persistent row
   *          yet.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  public boolean isTemporary();

  /**
   * Hidden from Gosu. It takes the target entity type explicitly.
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  public KeyableBean downcast(IEntityType type);

  @Scriptable( ScriptabilityModifier.ALL )
  public void remove();

  /**
   * Returns a KeyableBean, unlike remove, which returns nothing.
   */
  @Scriptable( ScriptabilityModifier.ALL )
  public KeyableBean refresh();
}

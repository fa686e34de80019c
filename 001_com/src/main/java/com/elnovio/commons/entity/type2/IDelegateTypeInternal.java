/*
 * An entity type with delegate details: an adapter type name and the entity types implementing it,
 * both marked HIDDEN for scripting while the interface itself is published to Gosu.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Collection;

@PublishInGosu
public interface IDelegateTypeInternal extends IEntityTypeInternal
{
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String getAdapterTypeName();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Collection<IEntityType> getImplementingTypes();

}

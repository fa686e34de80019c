/*
 * Describes an array-valued entity property: whether it is owned, its backing link property, the
 * methods that add and remove elements, and its element entity type.
 */
package gw.entity;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IMethodInfo;

@PublishInGosu
public interface IArrayPropertyInfo extends IEntityPropertyInfo
{
  @Scriptable( ScriptabilityModifier.ALL )
  boolean isOwned();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  ILinkPropertyInfo getAssociatedProperty(); // link column on child entity

  @Scriptable( ScriptabilityModifier.HIDDEN )
  IMethodInfo getArrayAddMethod();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  IMethodInfo getArrayRemoveMethod();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  IEntityType getComponentEntityType();

  boolean isCollection();
}

/*
 * A link property routed through a join table type, exposing that join table's entity type, its
 * link to the foreign entity, its owner link and its array property.
 */
package gw.entity;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface IEdgeLinkPropertyInfo extends ILinkPropertyInfo
{
  @Scriptable( ScriptabilityModifier.HIDDEN )
  IEntityType getJoinTableType();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  ILinkPropertyInfo getForeignEntityLinkProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  ILinkPropertyInfo getOwnerLinkProperty();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  IArrayPropertyInfo getArrayProperty();

}

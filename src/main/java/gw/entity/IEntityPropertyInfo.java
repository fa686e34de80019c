/*
 * Common view of a property of an entity type: its owning type, column name and ref, plus
 * accessors that return the link, typekey, column or array form of the same property. The matching
 * isLink, isTypekey, isColumn and isArray checks come from the queryable supertype.
 */
package gw.entity;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface IEntityPropertyInfo extends IQueryablePropertyInfo, IQueryColumn
{
  @Scriptable
  IEntityType getOwnersType();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  ILinkPropertyInfo asLink();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  ITypekeyPropertyInfo asTypekey();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  IColumnPropertyInfo asColumn();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  IArrayPropInfoInternal asArray();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  IEntityPropertyInfo getRef();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  IEntityPropertyInfo createRef();

  public String getColumnName();

  @Scriptable( ScriptabilityModifier.HIDDEN )
  boolean isHidden_Entity();
}
